// Test stand-in for the Canon scan app's screen that the Canon helper opens: writes the pages a
// test hands it into the save directory of the intent and returns their paths as that app would.
package jp.co.canon_elec.cotm.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import canonsdk.CanonIntentUtil;

/**
 * Finishes inside onCreate without showing anything, so the launching helper receives the result
 * straight away.
 */
public class SettingActivity extends Activity {
    /** The pages the next scan delivers. */
    public static final List<byte[]> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dir = CanonIntentUtil.getSaveDirectory(getIntent());
        String[] files = new String[pages.size()];
        try {
            for (int i = 0; i < files.length; i++) {
                // Names are 1-based and zero-padded to three digits: index 0 becomes scan_001.jpg
                // and index 11 becomes scan_012.jpg.
                File file = new File(dir, String.format("scan_%03d.jpg", i + 1));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(pages.get(i));
                }
                files[i] = file.getAbsolutePath();
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException, so a failed write is rethrown unchecked and no
            // result is set.
            throw new IllegalStateException(e);
        }
        // An empty pages list still returns RESULT_OK with an empty array; pages is static and not
        // cleared here, so the same pages come back on every launch.
        setResult(RESULT_OK, new Intent().putExtra(CanonIntentUtil.EXTRA_RESULT_FILES, files));
        finish();
    }
}
