/*
 * Turns arbitrary text into a form that can sit between quotes in JavaScript source. It walks the
 * text one char at a time and appends either the char or its escape sequence to a single builder.
 */
package text;

/**
 * Escapes text for use inside a JavaScript string literal (single or double quoted).
 */
public class JsEscaper {

    /**
     * Backslashes, quotes, line breaks (including U+2028/U+2029, which end a line in JavaScript)
     * and other control characters become escape sequences; "</" becomes "<\/" so the text
     * cannot close a script tag. null gives an empty string.
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The 16 extra chars leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '/':
                    // Only a slash right after '<' is escaped. Example: "a</b" becomes "a<\/b"
                    // while "a/b" is left as it is.
                    if (i > 0 && text.charAt(i - 1) == '<') {
                        sb.append("\\/");
                    } else {
                        sb.append(c);
                    }
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
