/*
 * Reads a whole stream into a string in a chosen charset.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end in the given charset and closes it.
     */
    public static String readToString(InputStream in, String charsetName) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charsetName);
        } finally {
            // Closes the stream even when reading or decoding throws.
            in.close();
        }
    }
}
