// Stand-in for a type of the i-mobile ad SDK (ad spot handling), not served on Maven Central.
package ad.spot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads a locally cached ad resource as UTF-8 text; null when it cannot be read. */
final class ResourceReader {
    private ResourceReader() {
    }

    static Object read(String localPath) {
        try {
            return new String(Files.readAllBytes(new File(localPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SdkLog.logException(e);
            return null;
        }
    }
}
