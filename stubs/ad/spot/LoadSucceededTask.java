// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Tells the spot's listener (read when the task runs) that the load succeeded. */
final class LoadSucceededTask implements Runnable {
    private final DefaultSpotListener listener;

    LoadSucceededTask(DefaultSpotListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.parent.listener.onLoadSucceeded();
    }
}
