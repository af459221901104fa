/*
 * Loads typefaces through FontsContractCompat.getFontSync in a blocking or a non-blocking way and
 * delivers the outcome to a HandlerCallback posted on its handler. loadSync calls the library
 * without a callback and reports the result itself, while loadAsync hands the callback to the
 * library and returns either at once or after scheduling the fetch on an executor.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/**
 * Loads a font through androidx.core's provider client (which caches typefaces) and reports it
 * through the HandlerCallback.
 */
final class FontLoader {
    /** No time limit for a fetch that nobody waits for. */
    private static final int NO_TIMEOUT = -1;

    private FontLoader() {
    }

    /**
     * Waits up to timeout ms; returns the typeface, or null when it failed or timed out. Either is
     * reported through the callback (the library reports only an unlimited wait).
     */
    static Typeface loadSync(Context context, FontRequest request, HandlerCallback callback, int style, int timeout) {
        // No callback or handler goes to the library here, so the reporting below is the only
        // report the callback gets.
        Typeface typeface = FontsContractCompat.getFontSync(context, request, null, null, true, timeout, style);
        if (typeface != null) {
            callback.callbackSuccessAsync(typeface, callback.getHandler());
        } else {
            // A null result is reported as a load error, whether the fetch failed or ran out of
            // time; the two cannot be told apart here.
            callback.callbackFailAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR,
                    callback.getHandler());
        }
        return typeface;
    }

    /**
     * Returns a cached typeface at once, else null and the result comes later through the callback.
     * The fetch runs on the executor, or on the library's font thread when it is null.
     */
    static Typeface loadAsync(final Context context, final FontRequest request, final int style, Executor executor,
                              final HandlerCallback callback) {
        if (executor == null) {
            // With false as the flag, this call returns only what the library already has and
            // leaves the rest to the callback.
            return FontsContractCompat.getFontSync(context, request, callback, callback.getHandler(), false, NO_TIMEOUT, style);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking fetch runs on the executor; its result reaches the caller only
                // through the callback.
                FontsContractCompat.getFontSync(context, request, callback, callback.getHandler(), true, NO_TIMEOUT, style);
            }
        });
        // The executor path always returns null, even when the typeface is cached.
        return null;
    }
}
