/*
 * Runs a TaskCallback on an AsyncTask, calling onStart on the calling thread and run on the
 * background thread, then reporting on the main thread. An exception from run is held and passed
 * to onError; a cancelled task clears its running flag but calls neither outcome.
 */
package app.common;

import android.os.AsyncTask;

public class AsyncTaskRunner extends BackgroundTask {

    @Override
    public void execute(TaskCallback callback) {
        setRunning(true);
        callback.onStart();
        // AsyncTask must be created and executed on the main thread, so execute must be called
        // there.
        new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute; AsyncTask makes that
            // write visible on the main thread.
            private Exception error = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    callback.run();
                } catch (Exception ex) {
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void value) {
                setRunning(false);
                if (!AsyncTaskRunner.this.isCancelled()) {
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(error);
                    }
                }
            }

        }.execute();
    }
}
