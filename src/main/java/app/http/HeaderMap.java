/*
 * Renders its pairs as "name: value" lines in HashMap order, joined by newlines with none at the
 * end.
 */
package app.http;

import java.util.HashMap;

public class HeaderMap extends HashMap<String, String>{
    public String toLineString(){
        String header = "";
        String eol = "";
        for (String key : keySet()){
            header += eol + key + ": " + get(key);
            eol = "\n";
        }
        return header;
    }
}
