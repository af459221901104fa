package jp.calvavo.thebcm;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class I10DebugTest {
    @Test public void t() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        System.out.println("EPSON " + new Intent("com.epson.documentscan.scan").resolveActivity(c.getPackageManager()));
        System.out.println("CANON " + canonsdk.CanonIntentUtil.createScanIntent(new Intent()).resolveActivity(c.getPackageManager()));
        scanner.ScannerCapabilities s = new scanner.ScannerCapabilities(); s.initialize(c);
        System.out.println("CAP " + s.isEpsonAvailable() + s.isCanonAvailable() + s.isPfuAvailable());
    }
}
