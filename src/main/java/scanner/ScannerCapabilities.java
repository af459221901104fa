/*
 * Checks whether the scanner chosen in the app's settings can be used by asking the package
 * manager whether some installed activity answers that scanner's intent. initialize must be called
 * before any check, since every check reads the stored context; keeping the application context
 * means the object holds no activity.
 */
package scanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.db.AppPreferences;

import canonsdk.CanonIntentUtil;

/**
 * Tells which scanner apps can be started: a scanner is available when some installed app answers
 * the intent ScannerLauncher sends for it (Epson DocumentScan action, Canon scan screen, PFU
 * scansnap: URI). Brother and the dummy scanner need no app.
 */
public class ScannerCapabilities {

    private Context context;

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    private boolean resolves(Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Asks the PackageManager: Intent.resolveActivity returns an explicit component unchecked.
        return pm.resolveActivity(intent, 0) != null;
    }

    public boolean isEpsonAvailable() {
        return resolves(new Intent("com.epson.documentscan.scan"));
    }

    public boolean isCanonAvailable() {
        return resolves(CanonIntentUtil.createScanIntent(new Intent()));
    }

    public boolean isPfuAvailable() {
        return resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("scansnap:///Scan")));
    }

    /**
     * Whether the scanner chosen in the settings can still be used ("no" is no scanner).
     */
    public boolean isConnected() {
        // A new AppPreferences is read on every call, so a scanner changed in the settings takes
        // effect at the next check.
        String scanner = new AppPreferences(context).getScanner();
        if ("epson".equals(scanner)) {
            return isEpsonAvailable();
        } else if ("canon".equals(scanner)) {
            return isCanonAvailable();
        } else if ("pfu".equals(scanner)) {
            return isPfuAvailable();
        } else {
            // The two values that need no external app count as usable; any other value, including
            // null or "no", gives false.
            return "brother".equals(scanner) || "dummy".equals(scanner);
        }
    }
}
