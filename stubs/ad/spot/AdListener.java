// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/**
 * Listener of a spot's events; override what is needed, the rest are ignored.
 */
abstract class AdListener {
    public void onLoadSucceeded() {
    }

    public void onLoadFailed() {
    }

    public void onStarted() {
    }

    public void onDisplayed() {
    }

    public void onRefreshed() {
    }

    public void onError(AdError error) {
    }

    public void onDetached() {
    }

    public void onFocusGained() {
    }
}
