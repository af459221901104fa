/*
 * Sample BatchActivity whose setup and per-card hooks each sleep one second and do nothing else.
 * It never takes over an error.
 */
package jp.calvavo.thebcm.batch;

import batch.BatchActivity;

import jp.calvavo.thebcm.data.SyncDataCard;

/**
 * Batchの実装サンプルです。
 */
public class DummyBatchActivity extends BatchActivity {

    @Override
    protected void syncCard(SyncDataCard syncDataCard) throws InterruptedException {
        Thread.sleep(1000);
    }

    @Override
    protected void initSync(int size) throws InterruptedException {
        Thread.sleep(1000);
    }

    @Override
    protected boolean onSyncError(Exception e, Runnable finishError) {
        // Always false, so error handling stays with the base class.
        return false;
    }
}
