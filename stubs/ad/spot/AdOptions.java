// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

import org.json.JSONException;
import org.json.JSONObject;

/** Options of a native ad request: how many ads to fetch. */
final class AdOptions {
    private final int adCount;

    AdOptions(int adCount) {
        this.adCount = adCount;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("adCount", adCount);
        return json;
    }
}
