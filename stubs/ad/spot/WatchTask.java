// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Waits for a spot load; one that is still running after the spot's time-out (30 s when none is
 * set) is cancelled and reported as a RESPONSE error.
 */
final class WatchTask implements Runnable {
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final AdSpotBase spot;
    private final Future<?> load;
    private final AdSpotBase parent;

    WatchTask(AdSpotBase spot, Future<?> load, AdSpotBase parent) {
        this.spot = spot;
        this.load = load;
        this.parent = parent;
    }

    @Override
    public void run() {
        int timeout = spot.getShowTimeOut() > 0 ? spot.getShowTimeOut() : DEFAULT_TIMEOUT_MS;
        try {
            load.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            load.cancel(true);
            parent.changeStatus(SpotStatus.STOP);
            parent.defaultListener.onError(AdError.RESPONSE);
        } catch (InterruptedException e) {
            load.cancel(true);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            SdkLog.logException(e.getCause());
            parent.changeStatus(SpotStatus.STOP);
            parent.defaultListener.onError(AdError.RESPONSE);
        }
    }
}
