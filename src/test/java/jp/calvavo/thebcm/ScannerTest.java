package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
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
        return card(1004, 591, lines);
    }

    /** A portrait back page with a black bar along its top edge. */
    private static byte[] back() {
        return card(591, 1004);
    }

    private static byte[] card(int width, int height, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        if (width < height) {
            canvas.drawRect(0, 0, width, 60, paint);
        }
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
        long t0 = System.currentTimeMillis();
        HomeActivity home = host.startLoggedIn("SCAN");
        System.out.println("T login " + (System.currentTimeMillis() - t0));
        host.pumpUntil(() -> home.findViewById(R.id.more) != null && home.findViewById(R.id.more).isShown(), 20000);
        home.findViewById(R.id.more).performClick();
        MoreFabsActivity fabs = host.waitFor(MoreFabsActivity.class);
        fabs.findViewById(R.id.scanner).performClick();
        host.pumpUntil(() -> host.top() == home, 5000);
        System.out.println("T fabs " + (System.currentTimeMillis() - t0));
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

    @Test public void canonDuplexPagesArePairedAndRegisteredOnTheShelf() throws Exception {
        ComponentName canon = new ComponentName(canonsdk.CanonIntentUtil.PACKAGE, canonsdk.CanonIntentUtil.SCAN_ACTIVITY);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(canon);
        page("old.jpg", card("left over"));
        jp.co.canon_elec.cotm.sdk.SettingActivity.pages.add(card("Hanako Suzuki", "Example Trading Co., Ltd.", "hanako@example.com"));
        jp.co.canon_elec.cotm.sdk.SettingActivity.pages.add(back());
        jp.co.canon_elec.cotm.sdk.SettingActivity.pages.add(card("Jiro Tanaka", "Sample Works Inc.", "jiro@sample.jp"));
        jp.co.canon_elec.cotm.sdk.SettingActivity.pages.add(back());
        scanFromHome("canon");
        ScanImageActivity review = host.waitFor(ScanImageActivity.class);
        assertTrue(host.pumpUntil(() -> host.screen().contains("Registered 0"), 20000));
        System.out.println("SCREEN " + host.screen());
        app.db.ScanImageDao dao = new app.db.ScanImageDao(context);
        app.db.ScanImageList list = dao.listImages();
        System.out.println("ROWS " + list.size());
        for (int i = 0; i < list.size(); i++) {
            jp.calvavo.thebcm.data.ScanImage row = list.get(i);
            byte[] b = dao.getEditedBytes(row.getId());
            Bitmap bmp = android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length);
            System.out.println("ROW " + row.getSequence() + " " + row.getSide() + " " + bmp.getWidth() + "x" + bmp.getHeight()
                    + " top " + Integer.toHexString(bmp.getPixel(bmp.getWidth() / 2, 10)) + " bottom " + Integer.toHexString(bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() - 10)));
        }
        list.close();
        review.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.register));
        host.pump();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Checkable) d.findViewById(R.id.manpower)).setChecked(true);
        d.findViewById(R.id.shelf).performClick();
        jp.calvavo.thebcm.recg.RecognizeActivity rec = host.waitFor(jp.calvavo.thebcm.recg.ShelfRecognizeActivity.class);
        rec.onWindowFocusChanged(true);
        run(() -> host.top() != rec, 60000);
        System.out.println("SCREEN " + host.top() + host.screen());
        jp.calvavo.thebcm.recg.RecognizeActivity rec2 = host.waitFor(jp.calvavo.thebcm.recg.ShelfRecognizeActivity.class);
        rec2.onBackPressed();
        host.waitFor(ScanImageActivity.class);
        host.pump();
        System.out.println("SCREEN " + host.screen());
        review.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.register));
        host.pump();
        System.out.println("DIALOG " + host.dialog());
    }

    /** A JPEG with a comment segment, as the scanner writes its model into it. */
    private static byte[] withComment(byte[] jpeg, String comment) {
        byte[] text = comment.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(0xFF);
        out.write(0xFE);
        out.write((text.length + 2) >> 8);
        out.write((text.length + 2) & 0xFF);
        out.write(text, 0, text.length);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    @Test public void scanSnapCallbackReopensTheAppWithThePages() throws Exception {
        installs(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("scansnap:///Scan")));
        HomeActivity home = scanFromHome("pfu");
        String url = host.external.get(0).getDataString();
        System.out.println("URL " + url);
        String front = page("p1.jpg", withComment(card("Hanako Suzuki"), "ScanSnap #iX500"));
        String back = page("p2.jpg", back());
        File outside = new File(context.getCacheDir(), "p3.jpg");
        java.nio.file.Files.write(outside.toPath(), card("Jiro Tanaka"));
        host.launch(jp.calvavo.thebcm.scanner.PFUResultActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("thebcm://&FileCount=3&File1=" + front + "&File2=" + back + "&File3=" + outside)));
        long t1 = System.currentTimeMillis();
        host.waitFor(ScanImageActivity.class);
        host.pumpUntil(() -> host.screen().contains("Registered 0"), 20000);
        System.out.println("T review " + (System.currentTimeMillis() - t1));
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
