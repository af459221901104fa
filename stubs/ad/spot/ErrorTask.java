// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Hands an error to the spot's listener (test mode). */
final class ErrorTask implements Runnable {
    private final DefaultSpotListener listener;
    private final AdError error;

    ErrorTask(DefaultSpotListener listener, AdError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        this.listener.parent.listener.onError(error);
    }
}
