// Stand-in for the Yahoo! JAPAN YConnect SDK's string helper.
package yconnect.util;

public class StringUtil {
    /** Joins the values with single spaces, as OAuth scope and prompt lists are written; null gives null. */
    public static String join(String[] values) {
        if (values == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (String v : values) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(v);
        }
        return b.toString();
    }
}
