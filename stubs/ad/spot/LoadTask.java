// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/**
 * Loads the spot from the ad network. The network is outside this build and not reachable, so
 * the load ends with no answer: the spot goes back to STOP and its default listener hears a
 * RESPONSE error.
 */
final class LoadTask implements Runnable {
    private final AdSpotBase spot;
    private final AdSpotBase parent;

    LoadTask(AdSpotBase spot, AdSpotBase parent) {
        this.spot = spot;
        this.parent = parent;
    }

    @Override
    public void run() {
        spot.loading.set(true);
        SdkLog.logDebug("Spot load", "pid=" + spot.getPublisherId() + " mid=" + spot.getMediaId() + " sid=" + spot.getSpotId());
        parent.changeStatus(SpotStatus.STOP);
        parent.defaultListener.onError(AdError.RESPONSE);
    }
}
