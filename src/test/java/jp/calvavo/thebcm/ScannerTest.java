/*
 * Drives the app's scan flow end to end under Robolectric, with native graphics so that pages are
 * real JPEG bitmaps. Each test picks a scanner kind in the preferences, then opens it from Home
 * through the more button. It feeds pages back the way that scanner delivers them: an activity
 * result, a fake SDK page queue, a callback URL, or a fake network device. Then it drives the
 * review screen and checks what was stored through ScanImageDao and what Home shows. The helpers
 * share one AppHost, which owns the running activities, the recorded outgoing intents, the fake
 * card server and the looper pumping.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.db.AppPreferences;
import app.db.ScanImageDao;
import app.db.ScanImageList;
import device.DeviceInfo;
import jp.calvavo.thebcm.data.ScanImage;
import jp.calvavo.thebcm.edit.EditCardActivity;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.home.MoreFabsActivity;
import jp.calvavo.thebcm.recg.IndividualRecognizeActivity;
import jp.calvavo.thebcm.recg.RecognizeActivity;
import jp.calvavo.thebcm.recg.ShelfRecognizeActivity;
import jp.calvavo.thebcm.scanner.BrotherScannerActivity;
import jp.calvavo.thebcm.scanner.PFUResultActivity;
import jp.calvavo.thebcm.scanner.ScanImageActivity;
import jp.calvavo.thebcm.scanner.ScannerLauncher;
import jp.calvavo.thebcm.setting.ScannerSettingActivity;
import jp.co.canon_elec.cotm.sdk.SettingActivity;
import sdk.SdkContext;

/**
 * Each scanner from Home's scanner button, the review of the scanned pages, registering
 * them one by one or on the shelf, and clearing the stored pages. Pages are cards drawn on a
 * bitmap; the card server's OCR reads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {
    /**
     * Built fresh for every test and closed in tearDown, so no activity or server state carries
     * between tests.
     */
    private AppHost host;
    private Context context;

    @Before public void setUp() throws Exception {
        host = new AppHost();
        // Application context, shared by the preferences, the DAO and string lookups.
        context = RuntimeEnvironment.getApplication();
        // Storage is granted up front so the scanner button goes straight to scanning;
        // deniedStorageLeadsToTheAppSettings takes it away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fake SDK device list and SettingActivity.pages are static, so they are emptied here
        // or pages and devices from one test would leak into the next.
        SdkContext.clearDevices();
        SettingActivity.pages.clear();
    }

    @After public void tearDown() {
        host.close();
    }

    /**
     * Pages returned as a file-name list in an activity result are reviewed, then registered one
     * at a time through recognize and edit screens.
     */
    @Test public void epsonPagesRegisteredOneByOneAppearInHome() throws Exception {
        installs(new Intent("com.epson.documentscan.scan"));
        HomeActivity home = scanFromHome("epson");
        // The last recorded outgoing intent is the one the scanner button sent to the other app.
        Intent scan = host.external.get(host.external.size() - 1);
        assertEquals("com.epson.documentscan.scan", scan.getAction());
        assertEquals(ScannerLauncher.SCAN_DIR, scan.getStringExtra("FOLDER_NAME"));
        ArrayList<String> files = new ArrayList<>();
        files.add(page("src0001.jpg", card("Hanako Suzuki", "Example Trading Co., Ltd.", "hanako@example.com")));
        files.add(page("src0002.jpg", card("Jiro Tanaka", "Sample Works Inc.", "jiro@sample.jp")));
        // Simulates the scanner app returning two single-sided pages to Home.
        result(home, 3001, new Intent().putStringArrayListExtra("FILE_NAME", files));
        ScanImageActivity review = review("Unregistered 2\nRegistered 0");
        // Two single-sided pages give two "Front" labels and no "Back".
        assertEquals(2, count(host.screen(), "Front"));
        // The review's loader thread is captured now, while the review is open, so the end of the
        // test can check that it stops once the review closes.
        Thread loader = ReflectionHelpers.getField(ReflectionHelpers.getField(review, "bitmapLoader"), "worker");

        registerDialog(review).findViewById(R.id.individual).performClick();
        String first = registerOnEditScreen("すずき");
        assertTrue(first, first.contains("Register card (1/2)") && first.contains("hanako@example.com"));
        // The review screen itself: the next page may already be on top of it.
        assertTrue(host.pumpUntil(() -> DetailTest.texts(review.getWindow().getDecorView()).contains("Unregistered 1\nRegistered 1"), 20000));
        String second = registerOnEditScreen("たなか");
        assertTrue(second, second.contains("(2/2)") && second.contains("Tanaka"));
        // After the second card is registered, nothing is left to review and Home comes back.
        host.waitFor(HomeActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("SuzukiHanako")
                && host.screen().contains("TanakaJiro"), 20000));
        // Registering every page leaves no stored sequences behind.
        assertEquals(0, sequences());
        // The closed review's page loader ends with it.
        loader.join(5000);
        assertFalse(loader.isAlive());
    }

    /**
     * Pages come from the SDK page queue as front/back pairs, and the shelf route is used with
     * manual correction turned on.
     */
    @Test public void canonDuplexPagesArePairedAndRegisteredOnTheShelfWithCorrection() throws Exception {
        // The SDK's scan activity must resolve, or the launcher has nothing to start for this
        // scanner kind.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(canonsdk.CanonIntentUtil.PACKAGE, canonsdk.CanonIntentUtil.SCAN_ACTIVITY));
        // A stale page in the scan folder from before; the test expects it to be gone before the
        // new pages are stored.
        page("left-over.jpg", card("Old Page"));
        // Four pages in queue order, front, back, front, back, which the review pairs into two
        // cards.
        SettingActivity.pages.add(card("Hanako Suzuki", "Example Trading Co., Ltd.", "hanako@example.com"));
        SettingActivity.pages.add(back());
        SettingActivity.pages.add(card("Jiro Tanaka", "Sample Works Inc."));
        SettingActivity.pages.add(back());
        scanFromHome("canon");
        ScanImageActivity review = review("Unregistered 2\nRegistered 0");
        assertTrue(host.screen().contains("Front | Back | Front | Back"));
        // The left-over page went before the scan; portrait backs were turned (bar now at the bottom).
        List<Bitmap> pages = storedPages();
        assertEquals(4, pages.size());
        Bitmap back = pages.get(1);
        // Red channel near the top centre is white (above 200) and near the bottom is dark (below
        // 60). The margins allow for JPEG blur around the drawn bar.
        assertTrue(Color.red(back.getPixel(back.getWidth() / 2, 10)) > 200);
        assertTrue(Color.red(back.getPixel(back.getWidth() / 2, back.getHeight() - 10)) < 60);

        Dialog dialog = registerDialog(review);
        // The corrections counter drops from 5 to 4 after one registration with correction
        // checked.
        assertTrue(host.dialog().contains("Corrections left 5"));
        ((Checkable) dialog.findViewById(R.id.manpower)).setChecked(true);
        dialog.findViewById(R.id.shelf).performClick();
        RecognizeActivity shelf = host.waitFor(ShelfRecognizeActivity.class);
        shelf.onWindowFocusChanged(true);
        // The shelf screen runs with the clock moving until it is no longer on top, up to 60 s.
        run(() -> host.top() != shelf, 60000);
        // The next card starts by itself; the user leaves it for later.
        host.waitFor(ShelfRecognizeActivity.class).onBackPressed();
        host.waitFor(ScanImageActivity.class);
        assertTrue(host.pumpUntil(() -> host.screen().contains("Unregistered 1\nRegistered 1"), 20000));
        registerDialog(review);
        assertTrue(host.dialog(), host.dialog().contains("Corrections left 4"));
        ShadowDialog.getLatestDialog().dismiss();

        // Leaving the review with a page still unregistered asks for confirmation, which ok()
        // accepts.
        review.onBackPressed();
        ok();
        host.waitFor(HomeActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("SuzukiHanako"), 20000));
        // The page left unregistered is discarded too.
        assertEquals(0, sequences());
    }

    /**
     * Pages come back through a custom URL callback that reopens the app at its result activity.
     */
    @Test public void scanSnapCallbackReopensTheAppWithItsPages() throws Exception {
        // Makes the scanner app's URL scheme resolve, so the launcher can hand the scan request to
        // it.
        installs(new Intent(Intent.ACTION_VIEW, Uri.parse("scansnap:///Scan")));
        scanFromHome("pfu");
        String url = host.external.get(host.external.size() - 1).getDataString();
        // The request URL must name the scan folder as its output and the app's own scheme as its
        // callback.
        assertTrue(url, url.startsWith("scansnap:///Scan&") && url.contains("&OutPath=" + ScannerLauncher.SCAN_DIR)
                && url.endsWith("&CallBack=thebcm://"));
        // The model in the first page's comment makes the pages duplex; a file outside the scan
        // folder is dropped.
        String front = page("p1.jpg", withComment(card("Hanako Suzuki"), "ScanSnap #iX500"));
        String back = page("p2.jpg", back());
        // Written to the cache directory, outside ScannerLauncher.SCAN_DIR, so the result handler
        // must leave it out.
        File outside = new File(context.getCacheDir(), "p3.jpg");
        Files.write(outside.toPath(), card("Jiro Tanaka"));
        // The callback lists three files; only the two inside the scan folder are stored.
        host.launch(PFUResultActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("thebcm://&FileCount=3&File1=" + front + "&File2=" + back + "&File3=" + outside)));
        review("Unregistered 1\nRegistered 0");
        assertTrue(host.screen().contains("Front | Back"));
        assertEquals(2, storedPages().size());
    }

    /**
     * A device found by the network search scans two files, which become one front/back card.
     */
    @Test public void brotherScannerFoundOnTheNetworkScansThePages() throws Exception {
        File front = new File(context.getCacheDir(), "f.jpg");
        File back = new File(context.getCacheDir(), "b.jpg");
        Files.write(front.toPath(), card("Hanako Suzuki"));
        Files.write(back.toPath(), card("Back Side"));
        // Registers a fake device with two page files for the SDK search to find.
        SdkContext.addDevice(new DeviceInfo("BRN001", "ADS-2700W", "192.168.0.20", true, List.of(front, back)));
        scanFromHome("brother");
        BrotherScannerActivity brother = host.waitFor(BrotherScannerActivity.class);
        // Start stays disabled until a device has been found.
        assertFalse(brother.findViewById(R.id.start).isEnabled());
        // The found model is shown once the search reports it, with the clock moving.
        assertTrue(run(() -> host.screen().contains("ADS-2700W"), 5000));
        brother.findViewById(R.id.start).performClick();
        review("Unregistered 1\nRegistered 0");
        assertTrue(host.screen().contains("Front | Back"));
    }

    /**
     * With no device, the search times out, offers retry, and cancelling goes back to Home.
     */
    @Test public void brotherWithoutScannerOffersRetry() throws Exception {
        scanFromHome("brother");
        // The search starts as the screen comes up, and again on retry.
        long start = SystemClock.uptimeMillis();
        host.waitFor(BrotherScannerActivity.class);
        String timeout = context.getString(R.string.message_brother_timeout);
        // Two rounds: the first accepts the retry, the second cancels. Each time the time-out
        // dialog must appear between 10 and 11 s of clock time after the search started.
        for (int i = 0; i < 2; i++) {
            assertTrue(run(() -> host.dialog().contains(timeout), 20000));
            // run() moves the clock in 100 ms steps, which is why a one-second window is allowed
            // rather than an exact 10000.
            long waited = SystemClock.uptimeMillis() - start;
            assertTrue("after " + waited, waited >= 10000 && waited < 11000);
            if (i == 0) {
                // The clock is reset before the retry, so the second round measures the new search
                // alone.
                start = SystemClock.uptimeMillis();
                ok();
                // Right after retry, no dialog is showing while the new search runs.
                assertEquals("", host.dialog());
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(HomeActivity.class);
    }

    /**
     * Refused storage permission leads to an explanation, then to the system's app-details
     * settings.
     */
    @Test public void deniedStorageLeadsToTheAppSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = scanFromHome("brother");
        // Home asked for the permission instead of starting a scan.
        assertEquals(3002, shadowOf(home).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand, since no permission dialog runs here.
        home.onRequestPermissionsResult(3002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(host.dialog().contains(context.getString(R.string.message_storage)));
        ok();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.get(host.external.size() - 1).getAction());
        // Opening settings is an outgoing intent; Home stays on top.
        assertTrue(host.top() instanceof HomeActivity);
    }

    /**
     * A long click on the "no" view does not reveal the dummy scanner row in this build.
     */
    @Test public void dummyScannerStaysHiddenOnARelease() {
        ScannerSettingActivity settings = host.launch(ScannerSettingActivity.class);
        settings.findViewById(R.id.no).performLongClick();
        host.pump();
        assertEquals(View.GONE, settings.findViewById(R.id.dummy).getVisibility());
    }

    /**
     * Page menu actions on the review change the stored pages, and leaving discards whatever is
     * left.
     */
    @Test public void pageMenuSwapsRotatesDeletesAndBackDiscardsAll() throws Exception {
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(canonsdk.CanonIntentUtil.PACKAGE, canonsdk.CanonIntentUtil.SCAN_ACTIVITY));
        // Three front/back pairs, six pages, shown as three unregistered cards.
        SettingActivity.pages.addAll(List.of(card("One"), back(), card("Two"), back(), card("Three"), back()));
        scanFromHome("canon");
        ScanImageActivity review = review("Unregistered 3\nRegistered 0");
        // Swap at position 2: the landscape front and the portrait back of the second card change
        // places, so stored index 2 becomes portrait and 3 landscape. The test treats adapter
        // position and stored index as the same.
        pageMenu(review, 2, R.id.swap);
        List<Bitmap> pages = storedPages();
        assertTrue(pages.get(2).getWidth() < pages.get(2).getHeight());
        assertTrue(pages.get(3).getWidth() > pages.get(3).getHeight());
        // Rotating the now-landscape page at index 3 turns it a quarter turn to portrait.
        pageMenu(review, 3, R.id.rotate);
        assertTrue(storedPages().get(3).getWidth() < storedPages().get(3).getHeight());
        // Deleting position 4 removes the third card's front, leaving two unregistered cards.
        pageMenu(review, 4, R.id.delete);
        assertTrue(host.pumpUntil(() -> host.screen().contains("Unregistered 2\nRegistered 0"), 5000));
        assertEquals(2, sequences());

        // Back from the review asks to discard the scan; accepting empties storage.
        review.onBackPressed();
        assertTrue(host.dialog().contains(context.getString(R.string.message_discard_scan_image)));
        ok();
        host.waitFor(HomeActivity.class);
        assertEquals(0, sequences());
    }

    /**
     * Pages stored by an earlier scan are removed when Home starts.
     */
    @Test public void homeClearsPagesLeftFromAnEarlierScan() throws Exception {
        ScanImageDao dao = new ScanImageDao(context);
        // Stores one page directly, the way an interrupted scan would leave it.
        dao.importImages(List.of(page("a.jpg", card("One"))), false, false);
        dao.close();
        assertEquals(1, sequences());
        host.startLoggedIn("SCAN");
        assertTrue(host.pumpUntil(() -> sequences() == 0, 10000));
    }

    /**
     * An OCR error from the server sends the user back to the review with both pages still
     * unregistered.
     */
    @Test public void ocrErrorKeepsThePageForLater() throws Exception {
        installs(new Intent("com.epson.documentscan.scan"));
        HomeActivity home = scanFromHome("epson");
        ArrayList<String> files = new ArrayList<>(List.of(page("s1.jpg", card("Hanako Suzuki")), page("s2.jpg", card("Jiro Tanaka"))));
        result(home, 3001, new Intent().putStringArrayListExtra("FILE_NAME", files));
        ScanImageActivity review = review("Unregistered 2\nRegistered 0");
        // The fake server goes into maintenance, so recognition fails.
        host.server.setMaintenance(true, "Back at 10:00");
        registerDialog(review).findViewById(R.id.individual).performClick();
        RecognizeActivity recognize = host.waitFor(IndividualRecognizeActivity.class);
        // Frames only as the clock is moved: the screen animates until it is closed.
        ShadowChoreographer.setPaused(true);
        recognize.onWindowFocusChanged(true);
        assertTrue(run(() -> host.dialog().contains(context.getString(R.string.error_title)), 20000));
        ok();
        // The recognize screen closes itself after the error is accepted.
        assertTrue(run(() -> host.top() == review, 10000));
        assertTrue(host.screen(), host.screen().contains("Unregistered 2\nRegistered 0"));
        assertEquals(2, sequences());
        // The closed screen's animation has stopped: no words fall into it again.
        android.view.ViewGroup words = recognize.findViewById(R.id.text_animation_frame);
        // The frame is emptied, then 3 s of clock time runs; any view added afterwards would mean
        // the animation is still running on the closed screen.
        words.removeAllViews();
        assertFalse(run(() -> words.getChildCount() > 0, 3000));
    }

    /**
     * A failed server check on opening the review shows an error, and accepting it leaves for
     * Home.
     */
    @Test public void failedUserStatusLetsTheReviewBeLeft() throws Exception {
        installs(new Intent("com.epson.documentscan.scan"));
        HomeActivity home = scanFromHome("epson");
        // Maintenance is set before the result arrives, so the failure happens as the review
        // opens.
        host.server.setMaintenance(true, "Back at 10:00");
        result(home, 3001, new Intent().putStringArrayListExtra("FILE_NAME", new ArrayList<>(List.of(page("s1.jpg", card("Hanako Suzuki"))))));
        host.waitFor(ScanImageActivity.class);
        assertTrue(host.pumpUntil(() -> host.dialog().contains(context.getString(R.string.error_title)), 20000));
        ok();
        host.waitFor(HomeActivity.class);
    }

    /**
     * A page with no text gives a recognition error, and the review still answers back with the
     * discard prompt afterwards.
     */
    @Test public void blankPageErrorLeavesTheReviewUsable() throws Exception {
        installs(new Intent("com.epson.documentscan.scan"));
        HomeActivity home = scanFromHome("epson");
        // card() with no lines: a plain white landscape page.
        result(home, 3001, new Intent().putStringArrayListExtra("FILE_NAME", new ArrayList<>(List.of(page("s1.jpg", card())))));
        ScanImageActivity review = review("Unregistered 1\nRegistered 0");
        registerDialog(review).findViewById(R.id.individual).performClick();
        assertTrue(host.pumpUntil(() -> host.dialog().contains(context.getString(R.string.error_title)), 20000));
        ok();
        review.onBackPressed();
        assertTrue(host.dialog(), host.dialog().contains(context.getString(R.string.message_discard_scan_image)));
    }

    // ---- helpers ----

    /** A card as a scanner delivers it: landscape, white, dark text, JPEG. */
    private static byte[] card(String... lines) {
        // 1004×591 is wider than tall, so no bar is drawn.
        return card(1004, 591, lines);
    }

    /** A portrait back page with a black bar along its top edge. */
    private static byte[] back() {
        // 591×1004 is taller than wide, so card() draws the 60 px top bar; with no lines it has
        // nothing else.
        return card(591, 1004);
    }

    /**
     * Text lines start at x 60, with baselines every 90 px from 120; for example, the third line's
     * baseline is at 300. A card drawn with more than about six lines at 591 px high runs its text
     * off the bottom.
     */
    private static byte[] card(int width, int height, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Only portrait pages get the bar, which lets tests tell a back's orientation from pixels.
        if (width < height) {
            canvas.drawRect(0, 0, width, 60, paint);
        }
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 120 + i * 90, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps the white and black areas close to their drawn values after decoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A JPEG with a comment segment, where the scanner writes its model. */
    private static byte[] withComment(byte[] jpeg, String comment) {
        // ISO-8859-1 gives one byte per character, so the byte count equals the string length.
        byte[] text = comment.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the two-byte start-of-image marker first, so the comment segment sits right after
        // it.
        out.write(jpeg, 0, 2);
        // A JPEG comment marker followed by a big-endian length that counts the two length bytes
        // themselves; a 15-character comment gives length 17, bytes 0x00 0x11. Comments over 65533
        // bytes would not fit in the two bytes.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)}, 0, 4);
        out.write(text, 0, text.length);
        // The rest of the original file follows unchanged.
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /** Writes a page into the scan folder, as the scanner app does. */
    private static String page(String name, byte[] jpeg) throws Exception {
        // mkdirs covers the first page of a test, when the folder may not exist yet.
        File dir = new File(ScannerLauncher.SCAN_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        // The absolute path is what the scanner results and callback URLs carry.
        return file.getAbsolutePath();
    }

    /** Makes an installed app answer the intent. */
    private void installs(Intent intent) {
        // Only a ResolveInfo is registered, with a made-up package, so the intent resolves and is
        // recorded by the host without any real app running.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Scan";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Home, the more button, the scanner button. */
    private HomeActivity scanFromHome(String scanner) {
        // The scanner kind must be set before Home starts, because the scanner button reads it.
        new AppPreferences(context).setScanner(scanner);
        HomeActivity home = host.startLoggedIn("SCAN");
        // The more button is pressed only once it is shown, so the click reaches a laid-out view.
        host.pumpUntil(() -> home.findViewById(R.id.more).isShown(), 20000);
        home.findViewById(R.id.more).performClick();
        host.waitFor(MoreFabsActivity.class).findViewById(R.id.scanner).performClick();
        // Waits until the menu screen has given way to the scanner step. Home is returned so tests
        // can deliver results or permission answers to it.
        host.pumpUntil(() -> !(host.top() instanceof MoreFabsActivity), 5000);
        return home;
    }

    /** The other app's result reaches the activity that asked for it. */
    private void result(Activity activity, int requestCode, Intent data) throws Exception {
        // onActivityResult is protected in Activity, so it is called through reflection, always
        // with RESULT_OK. The pump afterwards lets the screen that handler starts come up.
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(activity, requestCode, Activity.RESULT_OK, data);
        host.pump();
    }

    /**
     * Waits for the review and for its counts text, which appears only once the stored pages are
     * loaded.
     */
    private ScanImageActivity review(String counts) {
        ScanImageActivity review = host.waitFor(ScanImageActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains(counts), 20000));
        return review;
    }

    private Dialog registerDialog(ScanImageActivity review) {
        // Fails at once if the review does not handle the register item; the dialog it opens is
        // returned.
        assertTrue(review.onOptionsItemSelected(new RoboMenuItem(R.id.register)));
        host.pump();
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the recognize screen run, then enters the reading on the edit screen and registers; returns that screen's text. */
    private String registerOnEditScreen(String reading) {
        // The recognize screen is handed window focus, which these tests use to set it going. The
        // clock then runs until the edit screen replaces it.
        host.waitFor(IndividualRecognizeActivity.class).onWindowFocusChanged(true);
        assertTrue(run(() -> host.top() instanceof EditCardActivity, 60000));
        Activity edit = host.top();
        // The text is captured before the reading is typed, so it shows what recognition filled
        // in.
        String text = host.screen();
        ((EditText) edit.findViewById(R.id.lnamer)).setText(reading);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        // Accepts the confirmation that the upload shows.
        ok();
        host.pumpUntil(() -> host.top() != edit, 20000);
        return text;
    }

    /**
     * Opens the page menu for one list position and runs one action on it.
     */
    private void pageMenu(ScanImageActivity review, int position, int action) {
        RecyclerView list = review.findViewById(R.id.list);
        // Scrolling and pumping first make the holder at that position bound; without this,
        // findViewHolderForAdapterPosition can return null and the click fails.
        list.scrollToPosition(position);
        host.pump();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.page_area).performClick();
        review.findViewById(action).performClick();
        // The action is over once the progress view is hidden, up to 5 s.
        host.pumpUntil(() -> review.findViewById(R.id.image_progress).getVisibility() != View.VISIBLE, 5000);
    }

    /**
     * Presses the positive button of the newest dialog. That dialog must be either an AppCompat or
     * a framework AlertDialog.
     */
    private void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.pump();
    }

    /** Runs the app with the clock moving, so delayed steps (animations, time-outs) happen. */
    private boolean run(BooleanSupplier cond, long ms) {
        // Each poll advances the main looper's clock by 100 ms before checking, so delayed posts
        // and time-outs fire. The result is whatever pumpUntil returns for the condition within
        // ms.
        return host.pumpUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        }, ms);
    }

    /**
     * Counts stored page sequences through a new DAO each call, closed in finally. A SQLException
     * becomes an AssertionError so callers need no throws clause.
     */
    private int sequences() {
        ScanImageDao dao = new ScanImageDao(context);
        try {
            return dao.countSequences();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        } finally {
            dao.close();
        }
    }

    /** The stored pages as the review shows them, in order. */
    private List<Bitmap> storedPages() throws Exception {
        ScanImageDao dao = new ScanImageDao(context);
        // Pages are read in the DAO's list order, using each page's edited bytes, so rotations and
        // turns show up.
        ScanImageList list = dao.listImages();
        List<Bitmap> pages = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            byte[] b = dao.getEditedBytes(list.get(i).getId());
            pages.add(BitmapFactory.decodeByteArray(b, 0, b.length));
        }
        // Closed only on the normal path; an exception while reading leaves the list and DAO open.
        list.close();
        dao.close();
        return pages;
    }

    private static int count(String text, String word) {
        // Limit -1 keeps trailing empty strings, so a match at the very end still counts. For
        // example, "Front | Back | Front | Back" splits on "Front" into three parts, giving 2. The
        // word is used as a regex.
        return text.split(word, -1).length - 1;
    }
}
