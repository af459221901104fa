/*
 * Runs a search box that is inflated into the activity's search_box_frame and works in one of two
 * modes. In standalone mode it is an overlay that opens and closes, keeps its open state across
 * recreation, and closes on back, on a tap on its background or after a submit. In collaboration
 * mode it is always shown and only dismisses the keyboard after a submit. init must run first,
 * because every other method uses the activity, root view, mode and listener it stores. Queries
 * come either from the keyboard's search action or from speech recognition, whose result the host
 * forwards to handleActivityResult. setShown keeps the visible flag, the view visibility and the
 * keyboard in step, and reports each change to the listener.
 */
package jp.calvavo.thebcm.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.UserStatus;

public class SearchBoxHandler {
	/**
	 * Tags the speech recognition launch so handleActivityResult can pick out its own result among
	 * those the host activity forwards.
	 */
	private static final int VOICE_REQUEST_CODE = 1001;

	/**
	 * Host callbacks; onShown and onHidden fire on every setShown call, including the one made
	 * inside init.
	 */
	public interface SearchBoxListener {
		public void onBackRequested();
		public void onQuerySubmitted(String query);
		public void onDetailRequested();
		public void onShown();
		public void onHidden();
	}
	
	public static enum SearchMode {
		STANDALONE,
		COLLABORATION,
	}

	private Activity activity;
	private SearchBoxListener listener;
	private SearchMode mode;
	/**
	 * Mirrors the last value passed to setShown; saveState persists it and handleBackPressed reads
	 * it.
	 */
	private boolean visible = false;
	/**
	 * The inflated box, set in init; every method that touches views depends on it, so none of
	 * them works before init.
	 */
	private View rootView;

	public SearchBoxHandler() {
	}

	/**
	 * Starts free-form recognition through the host activity, so the result arrives in the
	 * activity's onActivityResult and not here.
	 */
	private void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		activity.startActivityForResult(intent, VOICE_REQUEST_CODE);
	}
	
	/**
	 * The listener hears the query first. Standalone mode then clears the field and hides the box,
	 * which also fires onHidden. Collaboration mode leaves the text in place and only dismisses
	 * the keyboard.
	 */
	private void submitQuery(String query) {
		listener.onQuerySubmitted(query);
		if (mode == SearchMode.STANDALONE) {
			EditText queryView = (EditText)rootView.findViewById(R.id.query);
			queryView.setText("");
			setShown(false);
		} else {
			InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns true only when an open standalone box was closed; on false the host should run its
	 * own back handling.
	 */
	public boolean handleBackPressed() {
		if (visible && mode == SearchMode.STANDALONE) {
			setShown(false);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Any result carrying the voice request code is claimed with true, even a cancelled one. Only
	 * an OK result with data fills the field and submits.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				StringBuffer sb = new StringBuffer();
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first match is used; with no matches an empty string is shown and
				// submitted, whereas the keyboard path ignores empty text.
				if (matches != null && matches.size() >= 1) {
					sb.append(matches.get(0));
				}
				EditText queryView = (EditText)rootView.findViewById(R.id.query);
				queryView.setText(sb.toString());
				submitQuery(sb.toString());
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Call once, after the host has set a layout containing search_box_frame. The box is inflated
	 * without a parent and then added to that frame. setShown runs here before the click and text
	 * listeners are attached.
	 */
	public void init(Activity activity, Bundle savedInstanceState, SearchMode mode, final SearchBoxListener listener) {
		this.activity = activity;
		this.mode = mode;
		this.listener = listener;
		this.rootView = activity.getLayoutInflater().inflate(R.layout.search_box, null);
		FrameLayout frame = (FrameLayout)activity.findViewById(R.id.search_box_frame);
		frame.addView(rootView);
		if (mode == SearchMode.STANDALONE) {
			rootView.setBackgroundColor(activity.getResources().getColor(R.color.dark_back));
			// A clickable root with its own listener means a tap on the dimmed background, outside
			// the child controls that handle their own clicks, closes the box.
			rootView.setClickable(true);
			rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setShown(false);
				}
			});
			// A fresh start defaults to hidden; the key must match the one written by saveState.
			boolean state = false;
			if (savedInstanceState != null) {
				state = savedInstanceState.getBoolean("SearchHandlerShow", false);
			}
			setShown(state);
		} else {
			setShown(true);
		}

		final EditText queryView = (EditText)rootView.findViewById(R.id.query);

		View backView = rootView.findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener always gets onBackRequested; in standalone mode the box hides
				// first, so onHidden arrives before it.
				if (SearchBoxHandler.this.mode == SearchMode.STANDALONE) {
					setShown(false);
				}
				listener.onBackRequested();
			}
		});

		final View clearView = rootView.findViewById(R.id.clear);
		// Starts hidden because the field starts empty; the text watcher below then swaps it with
		// the voice button.
		clearView.setVisibility(View.GONE);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				queryView.setText("");
			}
		});
		
		final View voiceButton = rootView.findViewById(R.id.voice);
		voiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startVoiceSearch();
			}
		});
		
		final View lineView = rootView.findViewById(R.id.line);
		final View detailView = rootView.findViewById(R.id.detail);
		detailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onDetailRequested();
			}
		});
		
		// Both stay hidden until updateDetailVisibility receives a qualifying status.
		lineView.setVisibility(View.GONE);
		detailView.setVisibility(View.GONE);
		
		// Show the clear button while there is text, the voice button otherwise
		queryView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable value) {
				if (value.length() >= 1) {
					clearView.setVisibility(View.VISIBLE);
					voiceButton.setVisibility(View.GONE);
				} else {
					clearView.setVisibility(View.GONE);
					voiceButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The search action is consumed even when the field is empty, but nothing is
				// submitted then; other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = queryView.getText().toString();
					if (text.length() >= 1) {
						submitQuery(text);
					}
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	/**
	 * Call from the host's onSaveInstanceState so init can reopen a standalone box after
	 * recreation.
	 */
	public void saveState(Bundle outState) {
		outState.putBoolean("SearchHandlerShow", visible);
	}

	/**
	 * Puts the cursor after the new text; query must not be null because its length is read.
	 */
	public void setQuery(String query) {
		EditText queryView = (EditText)rootView.findViewById(R.id.query);
		queryView.setText(query);
		queryView.setSelection(query.length());
	}
	
	/**
	 * The line and detail views are shown only when max count is at least 1000. For example, 999
	 * hides them and 1000 shows them. Without a status (not fetched yet) they stay hidden.
	 */
	public void updateDetailVisibility(UserStatus stats) {
		View lineView = rootView.findViewById(R.id.line);
		View detailView = rootView.findViewById(R.id.detail);
		int visibility;
		if (stats != null && stats.getMax_count() >= 1000) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		lineView.setVisibility(visibility);
		detailView.setVisibility(visibility);
	}

	public void setShown(boolean value) {
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (value) {
			rootView.setVisibility(View.VISIBLE);
			visible = true;
			if (mode == SearchMode.STANDALONE) {
				// Looks the field up in the whole activity rather than in rootView; it is
				// reachable there because init added rootView to the frame.
				EditText queryView = (EditText)activity.findViewById(R.id.query);
				queryView.requestFocus();
				manager.showSoftInput(queryView, 0);
			}
			listener.onShown();
		} else {
			rootView.setVisibility(View.GONE);
			visible = false;
			// Hiding dismisses the keyboard in both modes; showing only raises it in standalone
			// mode.
			manager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			listener.onHidden();
		}
	}
}
