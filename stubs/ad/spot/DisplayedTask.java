// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Tells the spot's listener (read when the task runs) that the ad is shown. */
final class DisplayedTask implements Runnable {
    private final DefaultSpotListener listener;

    DisplayedTask(DefaultSpotListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.parent.listener.onDisplayed();
    }
}
