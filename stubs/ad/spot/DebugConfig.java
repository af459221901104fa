// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

/** Test mode and debug logging, switched by the system properties ad.spot.test and ad.spot.debug. */
final class DebugConfig {
    private DebugConfig() {
    }

    static Boolean isTestMode() {
        return Boolean.getBoolean("ad.spot.test");
    }

    static boolean isEnabled() {
        return Boolean.getBoolean("ad.spot.debug");
    }
}
