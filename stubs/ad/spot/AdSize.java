// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

import org.json.JSONException;
import org.json.JSONObject;

/** Size of an icon ad in dp. */
final class AdSize {
    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("width", width);
        json.put("height", height);
        return json;
    }
}
