// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Tells the spot's listener that no ad is left to show after an error. */
final class NoSpotTask implements Runnable {
    private final DefaultSpotListener listener;
    private final AdError error;

    NoSpotTask(DefaultSpotListener listener, AdError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        SdkLog.logDebug("No spot", String.valueOf(error));
        this.listener.parent.listener.onLoadFailed();
    }
}
