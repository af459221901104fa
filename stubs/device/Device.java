// Stand-in for the Brother scanner SDK (an opened device). A scan copies the page images the run
// supplied into the request's folder and reports each one to the callback.
package device;

import options.DuplexMode;

import scan.FileImageCallback;
import scan.ScanRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copies each page file this device was built with into the callback's output folder as
 * brother_<id>_<n>.jpg, numbered from 1, and reports the start, the page count and each written
 * path; with no pages it returns NoDocument before any callback, a failed copy ends with ErrorJob,
 * and duplex adds only FlipOnShortEdge.
 */
public class Device {

    public static class ScanOptions {
        public Collection<DuplexMode> duplexModes = new ArrayList<>();

        @Override
        public String toString() {
            return "ScanOptions{duplexModes=" + duplexModes + "}";
        }
    }

    public static class ScanCapabilities {
        public ScanOptions options = new ScanOptions();
    }

    public static class Capabilities {
        public ScanCapabilities scan = new ScanCapabilities();
    }

    private final DeviceInfo info;
    private final Capabilities capabilities = new Capabilities();
    private final List<File> pages;

    Device(DeviceInfo info, boolean duplex, List<File> pages) {
        this.info = info;
        this.pages = pages;
        if (duplex) {
            capabilities.scan.options.duplexModes.add(DuplexMode.FlipOnShortEdge);
        }
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public JobResult.Status startScan(ScanRequest request) {
        FileImageCallback callback = request.getCallback();
        if (pages.isEmpty()) {
            return JobResult.Status.NoDocument;
        }
        callback.onScanStarted();
        callback.onImageCount(pages.size());
        File dir = callback.getOutputFolder();
        dir.mkdirs();
        int page = 1;
        for (File source : pages) {
            File target = new File(dir, "brother_" + info.getId() + "_" + page + ".jpg");
            try {
                copy(source, target);
            } catch (IOException e) {
                return JobResult.Status.ErrorJob;
            }
            callback.onImageReadToFile(target.getAbsolutePath(), page);
            page++;
        }
        return JobResult.Status.SuccessJob;
    }

    private static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
