package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.db.AppPreferences;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.home.MoreFabsActivity;
import jp.calvavo.thebcm.scanner.ScanImageActivity;
import jp.calvavo.thebcm.scanner.ScannerLauncher;

/** Issue 9: scanners, the scanned-page review and registering the pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {
    private AppHost host;
    private Context context;

    @Before public void setUp() throws Exception {
        host = new AppHost();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After public void tearDown() {
        host.close();
    }

    /** A card drawn as the scanner would deliver it: landscape, white, dark text, JPEG. */
    private static byte[] card(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(1004, 591, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 120 + i * 90, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Writes a page into the scan directory, as the scanner app does. */
    private static String page(String name, byte[] jpeg) throws Exception {
        File dir = new File(ScannerLauncher.SCAN_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file.getAbsolutePath();
    }

    private static void result(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(activity, requestCode, resultCode, data);
    }

    private void installs(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Scan";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Home, MoreFabs, the scanner button. */
    private HomeActivity scanFromHome(String scanner) {
        new AppPreferences(context).setScanner(scanner);
        HomeActivity home = host.startLoggedIn("SCAN");
        host.pumpUntil(() -> home.findViewById(R.id.more) != null && home.findViewById(R.id.more).isShown(), 20000);
        home.findViewById(R.id.more).performClick();
        MoreFabsActivity fabs = host.waitFor(MoreFabsActivity.class);
        fabs.findViewById(R.id.scanner).performClick();
        host.pumpUntil(() -> host.top() == home, 5000);
        return home;
    }

    @Test public void epsonResultOpensTheReview() throws Exception {
        installs(new Intent("com.epson.documentscan.scan"));
        HomeActivity home = scanFromHome("epson");
        assertEquals(1, host.external.size());
        Intent scan = host.external.get(0);
        assertEquals("com.epson.documentscan.scan", scan.getAction());
        ArrayList<String> files = new ArrayList<>();
        files.add(page("src0001.jpg", card("Hanako Suzuki", "Example Trading Co., Ltd.", "hanako@example.com")));
        files.add(page("src0002.jpg", card("Jiro Tanaka", "Sample Works Inc.", "jiro@sample.jp")));
        result(home, 3001, Activity.RESULT_OK, new Intent().putStringArrayListExtra("FILE_NAME", files));
        ScanImageActivity review = host.waitFor(ScanImageActivity.class);
        host.pumpUntil(() -> host.screen().contains("Registered"), 20000);
        System.out.println("SCREEN " + host.screen());
        review.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.register));
        host.pump();
        System.out.println("DIALOG " + host.dialog());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.individual).performClick();
        jp.calvavo.thebcm.recg.IndividualRecognizeActivity rec = host.waitFor(jp.calvavo.thebcm.recg.IndividualRecognizeActivity.class);
        rec.onWindowFocusChanged(true);
        register("すずき");
        assertTrue(host.pumpUntil(() -> host.screen().contains("Registered 1"), 20000));
        System.out.println("SCREEN " + host.screen());
        register("たなか");
        host.waitFor(HomeActivity.class);
        run(() -> host.screen().contains("Tanaka"), 20000);
        System.out.println("SCREEN " + host.screen());
    }

    /** The edit screen of a recognized card: enters the reading and registers it. */
    private void register(String reading) {
        jp.calvavo.thebcm.recg.RecognizeActivity rec = host.waitFor(jp.calvavo.thebcm.recg.IndividualRecognizeActivity.class);
        rec.onWindowFocusChanged(true);
        run(() -> host.top() instanceof jp.calvavo.thebcm.edit.EditCardActivity, 60000);
        Activity edit = host.top();
        System.out.println("EDIT " + host.screen());
        ((android.widget.EditText) edit.findViewById(R.id.lnamer)).setText(reading);
        edit.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.upload));
        ok();
        host.pumpUntil(() -> host.top() != edit, 20000);
    }

    private void ok() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.pump();
    }

    /** Runs the app with the clock moving, so delayed steps (animations, time-outs) happen. */
    private boolean run(java.util.function.BooleanSupplier cond, long ms) {
        return host.pumpUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return cond.getAsBoolean();
        }, ms);
    }
}
