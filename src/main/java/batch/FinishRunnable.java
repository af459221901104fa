/*
 * Closes the batch activity with the callback's success count as read when run executes.
 */
package batch;

class FinishRunnable implements Runnable {
    final SyncCallback callback;

    FinishRunnable(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.finishWithCount(callback.successCount);
    }
}
