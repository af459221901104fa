// Stand-in for the Brother scanner SDK (scan settings).
package scan;

import options.DocumentType;
import options.DuplexMode;
import options.Resolution;

public class ScanParameters {
    public DuplexMode duplexMode;
    public Resolution resolution;
    public DocumentType documentType;
}
