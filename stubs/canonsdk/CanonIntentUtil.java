// Stand-in for the Canon CaptureOnTouch SDK helper: builds the intent that opens the Canon scan
// app and reads the files and settings its result intent carries.
package canonsdk;

import android.content.ComponentName;
import android.content.Intent;

public final class CanonIntentUtil {

    public static final String PACKAGE = "jp.co.canon_elec.cotm";
    public static final String SCAN_ACTIVITY = "jp.co.canon_elec.cotm.sdk.SettingActivity";
    public static final String EXTRA_SAVE_DIRECTORY = "jp.co.canon_elec.cotm.sdk.saveDirectory";
    public static final String EXTRA_RESULT_FILES = "jp.co.canon_elec.cotm.sdk.resultFiles";
    public static final String EXTRA_SCAN_OPTIONS = "jp.co.canon_elec.cotm.sdk.SettingActivity.setParam";

    private CanonIntentUtil() {
    }

    public static void setSaveDirectory(Intent intent, String directory) {
        intent.putExtra(EXTRA_SAVE_DIRECTORY, directory);
    }

    public static String getSaveDirectory(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_SAVE_DIRECTORY);
    }

    /** Returns the given intent aimed at the Canon scan screen. */
    public static Intent createScanIntent(Intent intent) {
        intent.setComponent(new ComponentName(PACKAGE, SCAN_ACTIVITY));
        return intent;
    }

    /** The scanned files of a result intent; empty when it carries none. */
    public static String[] getResultFiles(Intent intent) {
        String[] files = intent == null ? null : intent.getStringArrayExtra(EXTRA_RESULT_FILES);
        return files != null ? files : new String[0];
    }

    public static CanonScanOptions getScanOptions(Intent intent) {
        return new CanonScanOptions(intent == null ? null : intent.getStringExtra(EXTRA_SCAN_OPTIONS));
    }
}
