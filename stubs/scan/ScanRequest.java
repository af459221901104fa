// Stand-in for the Brother scanner SDK (a scan job: settings, context and page callback).
package scan;

import android.content.Context;

public class ScanRequest {

    private final ScanParameters parameters;
    private final Context context;
    private final FileImageCallback callback;

    public ScanRequest(ScanParameters parameters, Context context, FileImageCallback callback) {
        this.parameters = parameters;
        this.context = context;
        this.callback = callback;
    }

    public ScanParameters getParameters() {
        return parameters;
    }

    public FileImageCallback getCallback() {
        return callback;
    }
}
