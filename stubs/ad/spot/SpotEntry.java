// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** One ad delivered for a spot (the spot's load result holds a list of them). */
final class SpotEntry {
    final String adId;

    SpotEntry(String adId) {
        this.adId = adId;
    }
}
