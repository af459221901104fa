// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Tells a listener that the spot's ad is shown, and records when. */
final class ShowEventTask implements Runnable {
    private final AdSpotBase spot;
    private final AdListener listener;

    ShowEventTask(AdSpotBase spot, AdListener listener) {
        this.spot = spot;
        this.listener = listener;
    }

    @Override
    public void run() {
        spot.setDisplayDate(new java.util.Date());
        listener.onDisplayed();
    }
}
