/*
 * Runs a contextual action mode for a multi-card selection. beginSelection copies the selection,
 * starts the action mode on the first call or refreshes it on later calls, and titles it with the
 * count, ending it when the selection is empty. The delete and correct items open confirmation
 * dialogs built once in setUp, and their OK buttons hand the selected list to the listener. setUp
 * must run before beginSelection, and the menu items do nothing until setUserStatus supplies a
 * status.
 */
package jp.calvavo.thebcm.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;

public class CardListActionModeHelper {

	public interface ActionListener {
		void onSelectionStart();
		void onSelectionEnd();
		void onDeleteSelected(ArrayList<SyncDataCard> cards);
		void onCorrectSelected(ArrayList<SyncDataCard> cards);
	}

	private Activity activity;
	private ActionMode actionMode;
	private ActionListener listener;
	private AlertDialog deleteDialog;
	private AlertDialog correctDialog;
	private UserStatus userStatus = null;
	/**
	 * The listener receives this same list instance, so a later beginSelection changes what it
	 * holds.
	 */
	private ArrayList<SyncDataCard> selectedCards = new ArrayList<>();
	/**
	 * True when any selected card has a nonzero correct status; the manpower item is then hidden.
	 */
	private boolean hasCorrectedCards = false;

	@BindString(R.string.message_batch_delete_1)
	String messageBatchDelete1;
	@BindString(R.string.message_batch_delete_2)
	String messageBatchDelete2;
	@BindString(R.string.message_batch_correct_1)
	String messageBatchCorrect1;
	@BindString(R.string.message_batch_correct_2)
	String messageBatchCorrect2;
	@BindString(R.string.side_correct_count)
	String messageCorrectCount;

	private void showBatchCorrectDialog() {
		// Example: for 3 cards, the message is the first text, 3 and the second text, then a blank
		// line and the label followed by the user's correct count.
		correctDialog.setMessage(messageBatchCorrect1 + selectedCards.size() + messageBatchCorrect2 + "\n\n" +
			messageCorrectCount + ": " + userStatus.getCorrectCount());
		correctDialog.show();
	}

	private void showBatchDeleteDialog() {
		int numCards = selectedCards.size();
		deleteDialog.setMessage(messageBatchDelete1 + numCards + messageBatchDelete2);
		deleteDialog.show();
	}

	/**
	 * Pass startActionMode true for the first selection. Later calls reuse actionMode, which
	 * onCreateActionMode set, so they need an earlier start.
	 */
	public void beginSelection(Toolbar bar, boolean startActionMode, List<SyncDataCard> cards) {
		selectedCards.clear();
		hasCorrectedCards = false;
		for (SyncDataCard card : cards) {
			selectedCards.add(card);
			if (card.getSyncData().getCorrect_status() != 0) {
				hasCorrectedCards = true;
			}
		}

		if (startActionMode) {
			bar.startActionMode(new ActionMode.Callback() {
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					if (userStatus != null) {
						if (item.getItemId() == R.id.delete) {
							showBatchDeleteDialog();
						} else if (item.getItemId() == R.id.manpower) {
							showBatchCorrectDialog();
						}
					}
					return false;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					activity.getMenuInflater().inflate(R.menu.checked, menu);
					actionMode = mode;
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					listener.onSelectionEnd();
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// The manpower item is offered only when no selected card has already been
					// corrected.
					menu.findItem(R.id.manpower).setVisible(! hasCorrectedCards);
					return false;
				}
			});
			listener.onSelectionStart();
		} else {
			// Invalidating runs onPrepareActionMode again, so the manpower item's visibility
			// follows the new selection.
			actionMode.invalidate();
		}

		if (selectedCards.size() == 0) {
			// Finishing the mode runs onDestroyActionMode, which tells the listener the selection
			// ended.
			actionMode.finish();
		} else {
			actionMode.setTitle("" + selectedCards.size());
		}
	}

	public void setUp(Activity activity, ActionListener listener) {
		this.activity = activity;
		this.listener = listener;

		// Fills the @BindString message fields from the activity's resources.
		ButterKnife.bind(this, activity);

		AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(activity);
		deleteDialogBuilder.setTitle(R.string.title_detail_confirm_delete);
		deleteDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the shared selection list as it is when OK is pressed.
				listener.onDeleteSelected(selectedCards);
			}
		});
		deleteDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		deleteDialog = deleteDialogBuilder.create();

		AlertDialog.Builder correctDialogBuilder = new AlertDialog.Builder(activity);
		correctDialogBuilder.setTitle(R.string.title_detail_confirm_correct);
		correctDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCorrectSelected(selectedCards);
			}
		});
		correctDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		correctDialog = correctDialogBuilder.create();
	}

	public void setUserStatus(UserStatus status) {
		userStatus = status;
	}

}
