// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** State of one ad item. */
enum AdState {
    NONE, LODING, DISPLAYABLE, DISPLAYED, EXPIRED, ERROR, SCRIPT_ERROR
}
