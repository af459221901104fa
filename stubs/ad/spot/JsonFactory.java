// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the message the spot hands to the ad view. */
final class JsonFactory {
    private JsonFactory() {
    }

    /** {"status":"failed","result":{}}; the caller fills "result" and sets the status. */
    static JSONObject createBaseResponse() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "failed");
            json.put("result", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
