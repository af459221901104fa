// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** How the ad view shows the spot's ads (sent to it as "showType"). */
enum AdCallback {
    BANNER, INTERSTITIAL
}
