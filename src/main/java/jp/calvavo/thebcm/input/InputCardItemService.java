/*
 * Serves the list and use requests queued by InputCardItemClient, working on a Bundle in and a
 * Bundle out. A list request returns the cached cards whose type matches. A use request records
 * the text for its type and reloads the cache. The repository is opened on the first request and
 * closed in onDestroy.
 */
package jp.calvavo.thebcm.input;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import app.db.InputCardRepository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.data.InputCardItem;
import jp.calvavo.thebcm.recg.QueuedTaskService;

public class InputCardItemService extends QueuedTaskService<Bundle, Bundle> {
    private InputCardRepository database;
    /**
     * Every card from listCards, cached. It is null until the first list or use request, and
     * reloaded after each recorded use.
     */
    private List<InputCardItem> items = null;

    public class LocalBinder extends Binder {
        public InputCardItemService getService() {
            return InputCardItemService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder hands back this instance, so the client calls the service directly in the
        // same process.
        return new LocalBinder();
    }

    @Override
    public Bundle process(Bundle request) throws SQLException {
        if (database == null) {
            database = new InputCardRepository(this);
        }

        // The operation defaults to list and the type to 0. Both are echoed in the response.
        int operation = request.getInt("operation", InputCardItemClient.OPERATION_LIST);
        int type = request.getInt("type", 0);
        String text = request.getString("text");

        Bundle response = new Bundle();
        response.putInt("operation", operation);
        response.putInt("type", type);

        if (operation == InputCardItemClient.OPERATION_LIST) {
            if (items == null) {
                items = database.listCards();
            }

            ArrayList<InputCardItem> list = new ArrayList<InputCardItem>();
            // If the cache holds cards of types 1, 2 and 1, a request for type 1 returns two
            // items.
            for (InputCardItem item : items) {
                if (item.getType() == type) {
                    list.add(item);
                }
            }

            response.putParcelableArrayList("list", list);

        } else if (operation == InputCardItemClient.OPERATION_USE) {
            database.recordUsage(type, text);

            // Reloading after the write means the next list request sees the recorded use.
            items = database.listCards();
        }

        return response;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (database != null) {
            database.close();
        }
    }
}
