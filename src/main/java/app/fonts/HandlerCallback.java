/*
 * Adapts a FontProvider.FontRequestCallback to the ResourcesCompat.FontCallback the library takes
 * and carries the handler its results are posted on.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

/**
 * Pairs a request callback with the handler its results are posted to (null: the main thread).
 */
final class HandlerCallback extends ResourcesCompat.FontCallback {
    /**
     * Receives every forwarded result; success and failure each map to one method.
     */
    private final FontProvider.FontRequestCallback callback;
    private final Handler handler;

    HandlerCallback(FontProvider.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    Handler getHandler() {
        // Read by FontLoader when it asks for results to be posted.
        return handler;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        callback.onTypefaceRetrieved(typeface);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        callback.onRequestFailed(reason);
    }
}
