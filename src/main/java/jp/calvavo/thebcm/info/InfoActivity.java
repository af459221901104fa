/*
 * Shows an information list built from two server requests and opens a row's URL when a link row
 * is tapped. onCreate sets up the toolbar and the progress display, then loadItems builds both
 * requests from the preferences' HTTP session and passes a callback to the background runner. The
 * callback's run fetches the counts result and then the items result, and ListBuilder merges them;
 * onSuccess hands the merged list to showItems, which hides progress and attaches the adapter.
 * onDestroy cancels both requests and the runner, and a RESULT_OK return from another screen
 * reloads the list.
 */
package jp.calvavo.thebcm.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import api.request.NoticeRequest;
import api.request.PreAnnounceRequest;
import api.request.RequestContext;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;
import app.db.AppPreferences;

import api.exception.ApiException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.ForbiddenException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.ResponseException;

import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;

import error.ErrorHandler;

import adapter.ItemAdapter;
import adapter.ListBuilder;

import item.LinkItem;
import item.ListItem;

import org.json.JSONException;

import upload.UploadException;

public class InfoActivity extends AppCompatActivity {

    /**
     * Runs the load off the UI thread and owns the progress display; its isRunning check keeps
     * onActivityResult from starting a second load over a running one.
     */
    private BackgroundTask loader = new AsyncTaskRunner();
    private ErrorHandler errorHandler = new ErrorHandler();
    /**
     * Created in onCreate before the first loadItems call; loadItems asks it for the HTTP session,
     * so loading cannot happen before this is set.
     */
    private AppPreferences handler;

    /**
     * Held as fields so onDestroy can cancel requests in flight; both stay null until the first
     * loadItems.
     */
    private PreAnnounceRequest pendingCounts;
    private NoticeRequest pendingItems;

    /**
     * Set in onCreate and used by run on the background path to merge the two results.
     */
    private ListBuilder listBuilder = null;

    /**
     * Each call replaces both request fields with new objects, so onDestroy cancels only the most
     * recent pair.
     */
    private void loadItems() {
        RequestContext context = handler.createHttpSession();
        pendingCounts = new PreAnnounceRequest(context.getAddress(), context.getUserAgent());
        pendingItems = new NoticeRequest(context.getAddress(), context.getUserAgent());
        loader.execute(new BackgroundTask.TaskCallback() {
            // Written by run on the background path and read by onSuccess, which passes it to
            // showItems.
            private List<ListItem> items;

            @Override
            public void onStart() {
                loader.setProgressVisible(true);
            }

            @Override
            public void onError(Exception e) {
                // Shows the failure through the shared ErrorHandler; any result that handler later
                // receives comes back through onActivityResult.
                errorHandler.showError(InfoActivity.this, e);
            }

            @Override
            public void onSuccess() {
                showItems(items);
            }

            @Override
            public void run() throws ApiException, ConflictException, ConnectionException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, ServerErrorException, UnauthorizedException, ResponseException, ParseException, JSONException, UploadException {
                // The two requests run one after the other; if the first throws, the second is
                // never sent and items stays unset.
                List ncObjects = pendingCounts.execute();
                List objects = pendingItems.execute();

                // items keeps the builder's order, which the click listener in showItems relies on
                // when it indexes the list by row position.
                items = listBuilder.build(ncObjects, objects);
            }
        });
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Runs from onSuccess, so the progress display is hidden only once a load has succeeded.
     */
    private void showItems(final List<ListItem> items) {
        loader.setProgressVisible(false);

        ListView listView = findViewById(R.id.list);
        ItemAdapter adapter = new ItemAdapter(InfoActivity.this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                // The click position indexes the same list given to the adapter, so tapping the
                // third row reads items.get(2).
                ListItem item = items.get(location);
                // Only link rows with a non-empty URL open anything; other row kinds and link rows
                // with a null or empty URL ignore the tap.
                if (item instanceof LinkItem) {
                    LinkItem linkItem = (LinkItem) item;
                    if (!Utils.isNullOrEmpty(linkItem.getUrl())) {
                        openUrl(linkItem.getUrl());
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ErrorHandler sees every returned result first, whatever the request code.
        errorHandler.handleActivityResult(requestCode, resultCode, data);

        // Reloads when the returning screen (the error screen's retry) reports RESULT_OK and no
        // load is running.
        if (resultCode == RESULT_OK && !loader.isRunning()) {
            loadItems();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        loader.showProgress(this);
        listBuilder = new ListBuilder(this);

        handler = new AppPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where the activity is destroyed before loadItems has
        // created the requests.
        if (pendingItems != null) {
            pendingItems.cancel();
        }
        if (pendingCounts != null) {
            pendingCounts.cancel();
        }
        loader.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; any other item returns false so it is left to
        // other handlers.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return false;
        }
    }

}
