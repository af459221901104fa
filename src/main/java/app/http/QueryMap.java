/*
 * Joins its pairs as key=value separated by &, in HashMap order. Keys and values go in unescaped,
 * and an empty map gives an empty string.
 */
package app.http;

import java.util.HashMap;

public class QueryMap extends HashMap<String, String> {
    public String toQueryString(){
        String query = "";
        String delim = "";
        for (String key : keySet()){
            query += delim + key + "=" + get(key);
            delim = "&";
        }
        return query;
    }
}
