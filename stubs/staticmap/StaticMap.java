// Stand-in for a static map image service (a map renderer that can't be had here): it draws no
// map, only a plain placeholder of the requested size, one solid pale-green area.
package staticmap;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class StaticMap {

    private StaticMap() {
    }

    /** The map image around an address; null for an empty address. */
    public static Bitmap load(String address, int width, int height) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0xcf, 0xe8, 0xc8));
        return bitmap;
    }
}
