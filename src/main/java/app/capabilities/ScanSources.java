/*
 * Scan source lists: a document scanner offers auto and feeder, an MFC adds the flatbed.
 */
package app.capabilities;

import java.util.List;

import scan.ScanSource;

import static app.capabilities.ConstantLists.list;

/**
 * Paper sources per scanner type: a document scanner only feeds, an MFC also has the flatbed.
 */
final class ScanSources {
    static final List<ScanSource> DOCUMENT_SCANNER = list(ScanSource.AUTO, ScanSource.ADF);
    static final List<ScanSource> MFC = list(ScanSource.AUTO, ScanSource.FB, ScanSource.ADF);

    private ScanSources() {
    }
}
