/*
 * Thin static entry points over the androidx font-provider support. fetchFonts turns
 * already-fetched FontInfo entries into a Typeface through TypefaceCompat. fetchFamily queries a
 * provider for a FontRequest, and requestFont wraps the caller's callback with a handler and loads
 * the font either synchronously or asynchronously. FontFetchResult and FontInfo are immutable
 * holders that carry query results between these calls.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;

public class FontProvider {
    /**
     * Always asks for Typeface.NORMAL. The FontInfo array is converted to the androidx form by
     * FontQuery before the call.
     */
    public static Typeface fetchFonts(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts) {
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, FontQuery.toCompat(fonts), Typeface.NORMAL);
    }

    /**
     * A failed package lookup during the query reaches the caller as NameNotFoundException.
     */
    public static FontFetchResult fetchFamily(
            Context context,
            CancellationSignal signal,
            FontRequest request
    ) throws PackageManager.NameNotFoundException {
        return FontQuery.query(context, request, signal);
    }

    public static Typeface requestFont(
            Context context,
            FontRequest request,
            int style,
            boolean blockingFetch,
            int timeout,
            Handler handler,
            FontRequestCallback callback
    ) {
        // The callback and handler are wrapped once, so both loaders report through the same
        // object.
        HandlerCallback handlerCallback = new HandlerCallback(callback, handler);
        // The timeout is passed only to the blocking load; the asynchronous load never receives
        // it.
        return blockingFetch
                ? FontLoader.loadSync(context, request, handlerCallback, style, timeout)
                : FontLoader.loadAsync(context, request, style, null, handlerCallback);
    }

    
    public static class FontFetchResult {
        private final FontInfo[] fonts;
        private final int statusCode;

        @Deprecated
        public FontFetchResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        static FontFetchResult create(int statusCode, FontInfo[] fonts) {
            return new FontFetchResult(statusCode, fonts);
        }

        public FontInfo[] getFonts() {
            return this.fonts;
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }

    
    public static class FontInfo {
        private final boolean italic;
        private final int resultCode;
        private final int ttcIndex;
        private final Uri uri;
        private final int weight;

        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // A null uri throws NullPointerException here, so every FontInfo holds a uri.
            this.uri = Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return this.resultCode;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public Uri getUri() {
            return this.uri;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }
    }

    
    /**
     * Subclasses override what they need; the defaults ignore the result.
     */
    public static class FontRequestCallback {
        public void onRequestFailed(int reason) {
        }

        public void onTypefaceRetrieved(Typeface typeface) {
        }
    }
}
