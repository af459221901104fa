// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Why an ad could not be loaded: no usable answer, or the spot is not authorised. */
enum AdError {
    RESPONSE, AUTHORITY
}
