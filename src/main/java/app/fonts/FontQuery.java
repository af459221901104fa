/*
 * Converts between this package's font types and androidx.core's: query fetches fonts from the
 * provider and copies the answer into FontProvider types, and toCompat copies FontProvider font
 * info back for calls that need the library types.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/**
 * Asks the font provider through androidx.core and turns its answer into this package's types.
 */
final class FontQuery {
    private FontQuery() {
    }

    static FontProvider.FontFetchResult query(Context context, FontRequest request, CancellationSignal signal)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException from the fetch is passed to the caller.
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, signal, request);
        FontsContractCompat.FontInfo[] compat = result.getFonts();
        // Stays null, not an empty array, when the result carries no fonts.
        FontProvider.FontInfo[] fonts = null;
        if (compat != null) {
            fonts = new FontProvider.FontInfo[compat.length];
            for (int i = 0; i < compat.length; i++) {
                FontsContractCompat.FontInfo f = compat[i];
                // Uri, TTC index, weight, italic flag and result code are copied one by one.
                fonts[i] = FontProvider.FontInfo.create(f.getUri(), f.getTtcIndex(), f.getWeight(), f.isItalic(), f.getResultCode());
            }
        }
        return FontProvider.FontFetchResult.create(result.getStatusCode(), fonts);
    }

    static FontsContractCompat.FontInfo[] toCompat(FontProvider.FontInfo[] fonts) {
        // fonts must not be null: its length is read before anything else.
        FontsContractCompat.FontInfo[] compat = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            FontProvider.FontInfo f = fonts[i];
            compat[i] = new FontsContractCompat.FontInfo(f.getUri(), f.getTtcIndex(), f.getWeight(), f.isItalic(), f.getResultCode());
        }
        return compat;
    }
}
