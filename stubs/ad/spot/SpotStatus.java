// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** State of an ad spot. */
enum SpotStatus {
    NONE, STOP, PAUSE, START, LODING, ERROR
}
