// Stand-in for the Brother scanner SDK (receives scanned pages written as files to a folder).
package scan;

import java.io.File;

public abstract class FileImageCallback {

    private final File outputFolder;

    public FileImageCallback(File outputFolder) {
        this.outputFolder = outputFolder;
    }

    public File getOutputFolder() {
        return outputFolder;
    }

    public abstract void onScanStarted();

    public abstract void onImageCount(int imageCount);

    public abstract void onImageReadToFile(String path, int pageNumber);
}
