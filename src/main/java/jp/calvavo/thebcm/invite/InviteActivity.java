/*
 * Lists the user's Google contacts page by page and opens a mail composer to invite whichever
 * contact is tapped. onCreate wires the list to an InviteAdapter that shares the contacts list,
 * then calls fetchAccessToken, whose success calls loadContacts. loadContacts first fetches a new
 * token if the current one has expired; otherwise it requests the page starting at startIndex.
 * Scrolling to the footer row sets loading and requests the next page, and each page appends
 * contacts not seen before and updates the adapter's footer state. Request errors go to the error
 * handler with finish as the follow-up, and a retry result restarts from the token fetch.
 */
package jp.calvavo.thebcm.invite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import api.request.ContactsRequest;
import api.request.TokenRequest;

import api.exception.ApiException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.NotFoundException;
import api.exception.ResponseException;
import api.exception.ForbiddenException;
import api.exception.UnauthorizedException;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;
import app.db.AppPreferences;
import error.ErrorHandler;
import app.error.NoContactsException;
import upload.UploadException;
import app.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.GoogleAccessToken;
import jp.calvavo.thebcm.data.GoogleContact;
import jp.calvavo.thebcm.data.GoogleContactsList;

import org.json.JSONException;

public class InviteActivity extends AppCompatActivity {

	@BindView(R.id.list)
	ListView listView;

	private AppPreferences appPreferences;
	private InviteAdapter adapter;
	private BackgroundTask taskRunner = new AsyncTaskRunner();
	private ErrorHandler errorHandler = new ErrorHandler();
	/**
	 * Each holds the most recent request so cancelRequests can cancel it; each is null until its
	 * first task starts.
	 */
	private TokenRequest tokenRequest = null;
	private ContactsRequest contactsRequest = null;

	/**
	 * Null until the first token request succeeds, and loadContacts reads it without a null check,
	 * so loadContacts must not run before that.
	 */
	private GoogleAccessToken accessToken = null;
	/**
	 * The adapter holds this same list instance, so contacts added here appear after
	 * notifyDataSetChanged.
	 */
	private List<GoogleContact> contacts = new ArrayList<>();
	/**
	 * Ids already present in contacts, used to skip a contact that turns up again on a later page.
	 */
	private Set<String> contactIds = new HashSet<>();

	/**
	 * One-based position of the next page to request, advanced by the page size after each
	 * success.
	 */
	private int startIndex = 1;
	/**
	 * Set by the scroll listener before a page load and cleared when the page arrives, so only one
	 * page is requested at a time.
	 */
	private boolean loading = false;
	/**
	 * Once set, the scroll listener never starts another page load.
	 */
	private boolean reachedLimit = false;

	private void sendInviteMail(GoogleContact contact) {
		try {
			// The asset is a format template, and its specifier receives the contact's name. On
			// IOException, or with no app for mail, no mail is opened and nothing is shown.
			InputStream is = getAssets().open("invite.txt");
			String template = StreamUtils.readToString(is, "UTF-8");
			String body = String.format(template, contact.getName());
			// ACTION_SENDTO with a mailto URI addresses the message to the contact's email and
			// offers only apps that handle mailto.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+ contact.getEmail()));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_invite_mail));
			intent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(intent);
		} catch (IOException | ActivityNotFoundException e) {}
	}

	/**
	 * Exchanges the stored refresh token for an access token, then continues to loadContacts; an
	 * error ends the activity through the error handler.
	 */
	private void fetchAccessToken() {
		taskRunner.execute(new BackgroundTask.TaskCallback() {

			@Override
			public void onError(Exception e) {
				errorHandler.showError(InviteActivity.this, e, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}

			@Override
			public void onStart() {
				tokenRequest = new TokenRequest(appPreferences.getGoogleRefreshToken());
			}

			@Override
			public void onSuccess() {
				loadContacts();
			}

			@Override
			public void run() throws ApiException, ForbiddenException, ServerErrorException, ConflictException, UnauthorizedException,
					NotFoundException, BadRequestException, CardException, ConnectionException, LicenseException,
					ResponseException, ParseException, JSONException, UploadException {
				// The token is kept for the expiry check in loadContacts.
				accessToken = tokenRequest.execute();
			}

		});
	}

	private void loadContacts() {
		// Expiry is compared with epoch milliseconds. An expired token is refreshed, and that
		// refresh calls loadContacts again, so the page request is retried instead of dropped.
		if (accessToken.getExpire() < System.currentTimeMillis()) {
			fetchAccessToken();
			return;
		}
		taskRunner.execute(new BackgroundTask.TaskCallback() {

			private GoogleContactsList contactsList = null;

			@Override
			public void onError(Exception e) {
				errorHandler.showError(InviteActivity.this, e, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}

			@Override
			public void onStart() {
				// The request uses startIndex as it is when the task starts, before onSuccess
				// advances it.
				contactsRequest = new ContactsRequest(accessToken.getAccessToken(), startIndex);
			}

			@Override
			public void onSuccess() {
				// Skips ids already shown, so overlapping pages add no duplicate rows.
				for (GoogleContact contact : contactsList.getList()) {
					if (!contactIds.contains(contact.getId())) {
						contacts.add(contact);
						contactIds.add(contact.getId());
					}
				}
				// Example: with 25 items per page, startIndex goes from 1 to 26; if totalResults
				// is 20, then 26 > 20 and the loading footer is removed.
				startIndex += contactsList.getItemsPerPage();
				if (startIndex > contactsList.getTotalResults()) {
					adapter.setLoading(false);
				} else if (startIndex > 1000) {
					adapter.setLoading(false);
					adapter.setLimitReached(true);
					reachedLimit = true;
				}
				adapter.notifyDataSetChanged();
				// Cleared only on success; on an error the activity finishes instead.
				loading = false;
			}

			@Override
			public void run() throws ApiException, ForbiddenException, ServerErrorException, ConflictException, UnauthorizedException,
					NotFoundException, BadRequestException, CardException, ConnectionException, LicenseException,
					ResponseException, ParseException, NoContactsException, JSONException, UploadException {
				contactsList = contactsRequest.execute();
				// An empty first result is reported as NoContactsException, while an empty later
				// page is not an error.
				if (contactsList.getList().size() == 0 && contacts.size() == 0) {
					throw new NoContactsException();
				}
			}

		});
	}

	/**
	 * Back and the toolbar home button both come here: outstanding requests are cancelled and the
	 * activity closes.
	 */
	private void cancelRequests() {
		if (tokenRequest != null) {
			tokenRequest.cancel();
		}
		if (contactsRequest != null) {
			contactsRequest.cancel();
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		errorHandler.handleActivityResult(requestCode, resultCode, data);
		// A retry restarts at the token fetch, which loads the page at the current startIndex.
		if (requestCode == ErrorHandler.REQUEST_RETRY) {
			fetchAccessToken();
		}
	}

	@Override
	public void onBackPressed() {
		cancelRequests();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		ButterKnife.bind(this);

		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		adapter = new InviteAdapter(this, contacts);
		listView.setAdapter(adapter);
		Utils.noOp(listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer row sits at position contacts.size(), so this fires when the footer
				// is visible. Requiring at least one contact keeps it from firing before the first
				// page has set accessToken.
				if (listView.getLastVisiblePosition() >= contacts.size()
					&& contacts.size() >= 1
					&& !loading && !reachedLimit) {
					loading = true;
					loadContacts();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				// Taps on the footer row, whose index equals contacts.size(), are ignored.
				if (index < contacts.size()) {
					sendInviteMail(contacts.get(index));
				}
			}
		});

		appPreferences = new AppPreferences(this);
		taskRunner.onStop();
		fetchAccessToken();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops task work that is still pending once the activity is destroyed.
		taskRunner.cancel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			cancelRequests();
			return true;
		}
		return false;
	}

}
