/*
 * Keeps a call count in private shared preferences so it survives restarts, and reports whether
 * the stored count is a positive multiple of the interval.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

public class InterstitialCounter {
    private final int interval;
    private SharedPreferences prefs;

    private static interface This {
        final static String INTERSTITIAL_COUNTER_KEY = "n";
    }

    public InterstitialCounter(Context context, int interval) {
        this.prefs = context.getSharedPreferences(
                "interstitialPer.xml",
                Context.MODE_PRIVATE
        );
        this.interval = interval;
    }

    public boolean shouldShow() {
        int cnt = prefs.getInt(This.INTERSTITIAL_COUNTER_KEY, 0);
        // A count of 0 never qualifies; with interval 10, counts 10, 20 and so on do.
        return (cnt % interval == 0 && cnt > 0);
    }

    public void increment() {
        int cnt = prefs.getInt(This.INTERSTITIAL_COUNTER_KEY, 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(This.INTERSTITIAL_COUNTER_KEY, cnt + 1);
        // commit writes synchronously before returning.
        e.commit();
    }

}
