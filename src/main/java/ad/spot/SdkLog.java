/*
 * Static logging helpers: errors always go to the debug log, while debug messages and stack traces
 * are emitted only when DebugConfig reports debugging enabled.
 */
package ad.spot;

import android.util.Log;

final class SdkLog {
  static void logError(String screen, String data) {
    Log.d("i-mobile SDK ADS ERROR", "[ErrorLog]" + screen + " Message:" + data);
  }

  static void logException(Throwable tr) {
    if (DebugConfig.isEnabled() && tr != null) {
      tr.printStackTrace();
    }
  }

  static void logDebug(String screen, String data) {
    if (DebugConfig.isEnabled()) {
      Log.d("i-mobile SDK ADS DEBUG", "[ForceLog]" + screen + " Message:" + data);
    }
  }
}
