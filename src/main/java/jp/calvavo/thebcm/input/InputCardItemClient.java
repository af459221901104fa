/*
 * Connects an activity to InputCardItemService through a local binding and turns its queue of
 * Bundle requests into typed calls. start starts the service and binds to it. Once connected, the
 * client registers serviceCallback, keeps the session id it gets back, and calls onLoading, the
 * earliest point the load methods can be used. Each request carries an "operation" code. List
 * responses are unpacked from the "list" parcelable array and passed to onLoaded, while use
 * requests produce no callback. stop does anything only if a connection was made.
 */
package jp.calvavo.thebcm.input;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.data.InputCardItem;
import jp.calvavo.thebcm.recg.QueuedTaskService;

public class InputCardItemClient {
    public interface LoadCallback {
        void onLoading();
        void onError(Exception e);
        void onLoaded(List<InputCardItem> list);
    }

    private Context context;
    /**
     * Returned by registerCallback. It is sent with every enqueue and passed to unregisterCallback
     * in stop.
     */
    private String sessionId;
    /**
     * Set only in onServiceConnected and null until then.
     */
    private InputCardItemService service;
    private LoadCallback callback = null;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            InputCardItemService.LocalBinder binder = (InputCardItemService.LocalBinder)service;
            InputCardItemClient.this.service = binder.getService();

            // Registration happens before onLoading, so a request enqueued there already has a
            // session id.
            sessionId = InputCardItemClient.this.service.registerCallback(serviceCallback);
            callback.onLoading();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private QueuedTaskService.ResultCallback<Bundle> serviceCallback = new QueuedTaskService.ResultCallback<Bundle>() {
        @Override
        public void onSuccess(Bundle response) {
            // A response without an operation code is treated as a list response.
            int operation = response.getInt("operation", OPERATION_LIST);

            if (operation == OPERATION_LIST) {
                ArrayList<InputCardItem> list = response.getParcelableArrayList("list");
                callback.onLoaded(list);
            }
        }

        @Override
        public void onError(Exception e) {
            callback.onError(e);
        }
    };

    /**
     * Shared with InputCardItemService, which reads the code from the request and echoes it in the
     * response.
     */
    static final public int OPERATION_LIST = 1;
    static final public int OPERATION_USE = 2;

    public InputCardItemClient() {
        super();
    }

    /**
     * Sends no "type", so the service filters by its default type 0.
     */
    public void loadItems() {
        Bundle request = new Bundle();
        request.putInt("operation", OPERATION_LIST);

        service.enqueue(sessionId, request);
    }

    public void loadItemsByType(int type) {
        Bundle request = new Bundle();
        request.putInt("operation", OPERATION_LIST);
        request.putInt("type", type);

        service.enqueue(sessionId, request);
    }

    public void start(Context context, LoadCallback cb) {
        this.context = context;
        this.callback = cb;

        Intent intent = new Intent(context, InputCardItemService.class);
        // bindService is called with flags 0, which does not create the service. startService is
        // what brings it up.
        context.startService(intent);
        context.bindService(intent, connection, 0);
    }

    public void stop() {
        // Without a connection there is nothing to unregister or unbind.
        if (service != null) {
            service.unregisterCallback(sessionId);
            context.unbindService(connection);
        }
    }

    /**
     * Needs a live connection, like the load methods. Before the service is bound the use is not
     * recorded.
     */
    public void saveItem(int type, String text) {
        if (service == null) {
            return;
        }
        Bundle request = new Bundle();
        request.putInt("operation", OPERATION_USE);
        request.putInt("type", type);
        request.putString("text", text);

        service.enqueue(sessionId, request);
    }
}
