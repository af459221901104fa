// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

import java.util.List;

/** Tells a listener how the spot load ended: succeeded when it delivered ads, else failed. */
final class LoadedEventTask implements Runnable {
    private final AdSpotBase spot;
    private final AdListener listener;
    private final List<SpotEntry> entries;

    LoadedEventTask(AdSpotBase spot, AdListener listener, List<SpotEntry> entries) {
        this.spot = spot;
        this.listener = listener;
        this.entries = entries;
    }

    @Override
    public void run() {
        if (entries != null && !entries.isEmpty()) {
            listener.onLoadSucceeded();
        } else {
            listener.onLoadFailed();
        }
    }
}
