/*
 * Runs card registration on real pixels: native graphics mode draws a synthetic card, CardCamera
 * hands its JPEG to the app at takePicture, and nv21 turns a scene into preview frames that feed
 * pushes through Robolectric's preview callback. Detection, clipping and recognition run on
 * background threads in real time. For that reason until moves the app's clock in step with the
 * wall clock, while advance only moves the clock. The helpers chain in the app's own order: home
 * grants the camera and logs in, and openCamera reaches CameraActivity and gives its preview a
 * surface. shootAndClip then shoots and waits for the clip screen, and recognize accepts the clip
 * and waits for the edit form. find and click locate views by visible text, and press answers the
 * latest dialog.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.calvavo.thebcm.camera.CameraActivity;
import jp.calvavo.thebcm.camera.CameraPreview;
import jp.calvavo.thebcm.camera.PreCameraActivity;
import jp.calvavo.thebcm.edit.EditCardActivity;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.input.InputCardItemActivity;
import jp.calvavo.thebcm.list.thumbnail.ThumbnailView;
import jp.calvavo.thebcm.recg.ImageHolderService;
import jp.calvavo.thebcm.recg.ImageProcessActivity;

/** A card photographed from Home, cut out, read by the server's OCR, edited and registered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RegisterTest.CardCamera.class)
public class RegisterTest {
    /**
     * The camera device. Robolectric's camera hands an empty array to the JPEG PictureCallback;
     * this one hands over the photo the test put in front of it, at that same callback. Preview
     * frames come through Robolectric's invokePreviewCallback.
     */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * Static because the shadow is created by Robolectric, not the test: setUp stores each
         * test's photo, and current is the shadow whose preview was started last, which feed
         * drives.
         */
        static byte[] photo;
        static CardCamera current;

        @Implementation
        protected void startPreview() {
            // Keeps the inherited preview state, then records this shadow so feed can push frames
            // and answer its focus requests.
            super.startPreview();
            current = this;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the shutter callback, then the JPEG one with the stored photo, inside
            // takePicture itself; the raw callback is never called.
            shutter.onShutter();
            jpeg.onPictureTaken(photo, null);
        }
    }

    static final String TOKEN = "T8";
    AppHost host;

    @Before public void setUp() throws Exception {
        host = new AppHost();
        // A 1280 x 960 scene with the card's long side at 0.85 of the height, 816 px, so the card
        // is 816 by 493 before it is turned.
        CardCamera.photo = jpeg(scene(1280, 960, 0.85f));
    }

    @After public void tearDown() {
        host.close();
    }

    // ---- the card and the camera ----

    /** A business card: black text on white, 91:55, w wide. */
    static Bitmap card(int w) {
        // The height uses integer math: w = 300 gives 16500 / 91 = 181.
        Bitmap b = Bitmap.createBitmap(w, w * 55 / 91, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        // u is a hundredth of the width, so text size and placement scale with the card.
        float u = w / 100f;
        p.setTextSize(9 * u);
        c.drawText("Hanako Suzuki", 8 * u, 20 * u, p);
        p.setTextSize(5 * u);
        c.drawText("Calvavo Trading Co., Ltd.", 8 * u, 31 * u, p);
        c.drawText("Tel 03-1234-5678", 8 * u, 40 * u, p);
        c.drawText("hanako@calvavo.example", 8 * u, 48 * u, p);
        c.drawText("www.calvavo.example", 8 * u, 56 * u, p);
        return b;
    }

    /**
     * The card on a dark desk as the sensor delivers it: the phone is held upright and the sensor
     * lies at 90 degrees, so the card lies turned counter-clockwise in the landscape image (the
     * app turns it back by 270, counter-clockwise).
     * share: the card's long side over the image height.
     */
    static Bitmap scene(int w, int h, float share) {
        Bitmap s = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(s);
        c.drawColor(Color.rgb(40, 50, 60));
        // For 640 x 480 at 0.85, the card is 408 by 246; turned, it is 246 wide and 408 high,
        // centred at x = 197, y = 36.
        Bitmap card = card((int) (h * share));
        Matrix m = new Matrix();
        m.postRotate(-90);
        Bitmap turned = Bitmap.createBitmap(card, 0, 0, card.getWidth(), card.getHeight(), m, true);
        c.drawBitmap(turned, (w - turned.getWidth()) / 2f, (h - turned.getHeight()) / 2f, null);
        return s;
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same bytes are compared later with what ImageHolderService holds, so the photo must
        // reach it unchanged.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A preview frame (NV21, grey: brightness plane only). */
    static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // NV21 is a full Y plane followed by interleaved chroma at quarter resolution, hence w * h
        // * 3 / 2 bytes, 460800 for 640 x 480.
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            // Luma with the BT.601 integer weights: white gives (220 * 255 + 128) >> 8 = 219, plus
            // 16 = 235, and black gives 16.
            out[i] = (byte) (((66 * ((px[i] >> 16) & 0xff) + 129 * ((px[i] >> 8) & 0xff) + 25 * (px[i] & 0xff) + 128) >> 8) + 16);
        }
        // 128 is neutral chroma, so every frame is grey.
        java.util.Arrays.fill(out, w * h, out.length, (byte) 128);
        return out;
    }

    // ---- running the app ----

    /** Runs the app while its clock moves on by ms (delayed posts, animations, the shot countdown). */
    void advance(long ms) {
        // Steps in 50 ms slices so posts due in between run in order; ms = 700 gives 14 slices,
        // and an ms that is not a multiple of 50 is rounded up.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A condition that already holds with timeout 0 lets the host take one pass over its
            // pending work.
            host.pumpUntil(() -> true, 0);
        }
    }

    /** Runs the app until cond holds; its clock keeps pace with the real one (background work runs in real time). */
    boolean until(java.util.function.BooleanSupplier cond) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!cond.getAsBoolean()) {
            long now = System.currentTimeMillis();
            // Gives up after 60 s of real time.
            if (now - start > 60000) {
                return false;
            }
            // Moves the app clock by the real time since the previous pass, at least 50 ms: if a
            // pass took 130 ms, the clock moves three slices, 150 ms.
            advance(Math.max(50, now - last));
            last = now;
            try {
                // Leaves background threads a moment before the condition is checked again; an
                // interrupt counts as failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    static View find(View v, String text) {
        // A hidden view and everything under it are skipped, so only text the user can see is
        // matched.
        if (!v.isShown()) {
            return null;
        }
        // contentEquals compares the TextView's CharSequence exactly, with no trimming or case
        // folding.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the visible text on top. */
    void click(String text) {
        // Searches only the top activity's window; the failure message carries the whole screen
        // text.
        View v = find(host.top().getWindow().getDecorView(), text);
        assertTrue(text + " not on: " + host.screen(), v != null);
        v.performClick();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The window system: it gives the top screen focus and a surface to a camera preview. */
    CameraActivity cameraUp() {
        CameraActivity camera = host.waitFor(CameraActivity.class);
        // The preview must be the first child of camera_frame, or the cast fails the test.
        CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.camera_frame)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        // Passes the view's laid-out size, so the preview is sized from Robolectric's layout.
        preview.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        return camera;
    }

    HomeActivity home() {
        // Granted before Home starts, unlike the first camera test, which grants it only after
        // PreCameraActivity has asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return host.startLoggedIn(TOKEN);
    }

    /** Home: more, then camera. */
    CameraActivity openCamera(HomeActivity home) {
        assertTrue(host.pumpUntil(() -> home.findViewById(R.id.more).isShown(), 10000));
        home.findViewById(R.id.more).performClick();
        host.waitFor(jp.calvavo.thebcm.home.MoreFabsActivity.class).findViewById(R.id.camera).performClick();
        // Lets the screen change and delayed posts finish before the camera screen is taken.
        advance(700);
        return cameraUp();
    }

    /** Takes the photo by hand and waits for the clipped card on the clip screen. */
    ImageProcessActivity shootAndClip(CameraActivity camera) {
        camera.findViewById(R.id.mc_shot).performClick();
        ImageProcessActivity process = host.waitFor(ImageProcessActivity.class);
        // Accept becomes enabled once the clip is ready; clipping runs in the background, so until
        // keeps the clock moving meanwhile.
        assertTrue(until(() -> process.findViewById(R.id.process_accept).isEnabled()));
        return process;
    }

    /** Accepts the clip and waits through the recognition for the edit form. */
    EditCardActivity recognize(ImageProcessActivity process) {
        process.findViewById(R.id.process_accept).performClick();
        host.waitFor(jp.calvavo.thebcm.recg.IndividualRecognizeActivity.class);
        // Gives window focus to the newest activity on the host's stack, the recognition screen
        // just waited for, as the window system would.
        host.stack.get(host.stack.size() - 1).windowFocusChanged(true);
        // Recognition ends on EditCardActivity; until waits up to 60 s of real time.
        assertTrue(host.screen(), until(() -> host.top() instanceof EditCardActivity));
        return (EditCardActivity) host.top();
    }

    /**
     * The camera's preview: hands the frame over again and again (the app keeps the ones that come
     * while it is idle) and ends a focus run when asked for one, until done holds.
     */
    void feed(byte[] frame, java.util.function.BooleanSupplier done) {
        // Stops at done, after 60 s, or once the preview has stopped, for instance after the photo
        // was taken.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end && CardCamera.current.isPreviewing()) {
            CardCamera.current.invokePreviewCallback(frame);
            // A pending auto-focus request is answered with success at once, ending the focus run.
            if (CardCamera.current.hasRequestedAutoFocus()) {
                CardCamera.current.invokeAutoFocusCallback(true, null);
            }
            // Each frame is followed by 50 ms of app time, so frame handling and the shot
            // countdown move on.
            advance(50);
        }
    }

    /** The bounds of what the view draws, or null when it draws nothing. */
    static android.graphics.Rect drawn(View v) {
        // At least 1 x 1, because a bitmap with a zero side cannot be created before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        android.graphics.Rect r = null;
        for (int i = 0; i < px.length; i++) {
            // Any pixel with alpha above 0 counts as drawn; the rect starts at the first one and
            // union stretches it, so right and bottom end as the last drawn column and row, not
            // one past.
            if (Color.alpha(px[i]) > 0) {
                r = r == null ? new android.graphics.Rect(i % b.getWidth(), i / b.getWidth(), 0, 0) : r;
                r.union(i % b.getWidth(), i / b.getWidth());
            }
        }
        // Null means the view drew nothing yet.
        return r;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- job 1: camera ----

    @Test public void steadyCardIsShotByItselfAndThePhotoReachesTheClipScreen() {
        // No permission is granted here, so PreCameraActivity must ask for it first.
        HomeActivity home = host.startLoggedIn(TOKEN);
        assertTrue(host.pumpUntil(() -> home.findViewById(R.id.more).isShown(), 10000));
        home.findViewById(R.id.more).performClick();
        host.waitFor(jp.calvavo.thebcm.home.MoreFabsActivity.class).findViewById(R.id.camera).performClick();
        advance(700);
        PreCameraActivity pre = host.waitFor(PreCameraActivity.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(pre).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After granting, the result is delivered by hand, as the system would after its dialog.
        pre.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        View processed = cameraUp().findViewById(R.id.processed);
        // A 640 x 480 frame with the card's long side at 0.85 of the height, the case this test
        // expects to be shot automatically.
        byte[] frame = nv21(scene(640, 480, 0.85f));
        boolean[] held = {false};
        android.graphics.Rect[] outline = {null};
        // The non-short-circuit & evaluates both sides on every frame, so the first non-null
        // outline is kept and the Hold still hint is noted even while the rest is false; && then
        // ends feeding only once the clip screen is on top.
        feed(frame, () -> (outline[0] = outline[0] != null ? outline[0] : drawn(processed)) != null
                & (held[0] |= host.screen().contains("Hold still")) && host.top() instanceof ImageProcessActivity);
        assertTrue(held[0] && outline[0] != null);
        // The found card's outline lies where the preview shows it: the card in the middle.
        assertEquals(processed.getWidth() / 2f, outline[0].exactCenterX(), processed.getWidth() / 10f);
        assertEquals(processed.getHeight() / 2f, outline[0].exactCenterY(), processed.getHeight() / 10f);
        assertTrue(host.top() instanceof ImageProcessActivity);
        // The photo reaches the clip screen's holder byte for byte.
        assertArrayEquals(CardCamera.photo, host.service(ImageHolderService.class).getImageData());
    }

    @Test public void cardFarAwayAsksToMoveCloserAndTheShotButtonStillShoots() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PreCameraActivity pre = host.launch(PreCameraActivity.class);
        advance(300);
        CameraActivity camera = cameraUp();
        // Share 0.6: the card's long side is 288 of 480 px, too far for the automatic shot.
        byte[] frame = nv21(scene(640, 480, 0.6f));
        feed(frame, () -> host.screen().contains("Move closer"));
        assertTrue(host.screen(), host.screen().contains("Move closer so the card fills the frame"));
        // Another 2.5 s without a shot shows that the far card is not shot by itself.
        advance(2500);
        assertTrue(host.top() instanceof CameraActivity);
        camera.findViewById(R.id.mc_shot).performClick();
        host.pump();
        // The manual shot still ends the camera flow with RESULT_OK for PreCameraActivity and
        // stores the photo.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(pre).getResultCode());
        assertArrayEquals(CardCamera.photo, host.service(ImageHolderService.class).getImageData());
    }

    @Test public void deniedCameraPermissionLeadsToTheAppSettings() {
        PreCameraActivity pre = host.launch(PreCameraActivity.class);
        // The denial is delivered straight to the activity.
        pre.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(host.dialog(), host.dialog().contains(pre.getString(R.string.message_camera)));
        press(DialogInterface.BUTTON_POSITIVE);
        host.pump();
        // The newest intent in host.external opens this app's details settings, and the camera
        // never opens.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.get(host.external.size() - 1).getAction());
        assertFalse(host.top() instanceof CameraActivity);
    }

    // ---- job 2: clip, retake ----

    @Test public void clipShowsTheCutOutCardAndRetakeOpensTheCameraAgain() {
        ImageProcessActivity process = shootAndClip(openCamera(home()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) process.findViewById(R.id.process_preview)).getDrawable()).getBitmap();
        // Upright card only: the desk around it is gone.
        double ratio = (double) shown.getWidth() / shown.getHeight();
        // A card is 91:55, about 1.65, so a ratio between 1.5 and 1.8 means only the upright card;
        // the whole 4:3 scene would give 1.33, and a card still turned would give about 0.6.
        assertTrue("ratio " + ratio, ratio > 1.5 && ratio < 1.8);
        // Retake must bring the camera up again, which cameraUp waits for.
        click(process.getString(R.string.process_retake));
        advance(500);
        cameraUp();
    }

    // ---- job 3: OCR into the form ----

    @Test public void photographedCardIsReadIntoTheFormAndBackOffersToDiscardIt() {
        EditCardActivity edit = recognize(shootAndClip(openCamera(home())));
        // Recognition fills last name, first name and company, and puts phone, mail and web
        // address into the first address block.
        assertEquals("Suzuki", text(edit, R.id.lname));
        assertEquals("Hanako", text(edit, R.id.fname));
        assertEquals("Calvavo Trading Co., Ltd.", text(edit, R.id.cname));
        View a = edit.findViewById(R.id.address_a);
        assertEquals("03-1234-5678", ((TextView) a.findViewById(R.id.tel)).getText().toString());
        assertEquals("hanako@calvavo.example", ((TextView) a.findViewById(R.id.email)).getText().toString());
        // The web address is compared ignoring case.
        assertTrue(((TextView) a.findViewById(R.id.url)).getText().toString().equalsIgnoreCase("www.calvavo.example"));
        edit.onBackPressed();
        assertTrue(host.dialog(), host.dialog().contains(edit.getString(R.string.message_card_register_discard)));
        press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(HomeActivity.class);
        host.pump();
        // After discarding, Home shows no row with the name that was read.
        assertFalse(host.screen(), host.screen().contains("Suzuki"));
    }

    // ---- job 4: new card with group, back image and correction, uploaded ----

    @Test public void newCardWithGroupBackAndCorrectionIsUploadedAndListedWithItsThumbnail() {
        HomeActivity start = home();
        // A server card in group Sales gives the group picker a server group to offer; it also
        // appears in Home, which is why thumbnail passes over rows holding its name.
        host.server.addCard(TOKEN, "{\"lname\":\"Sato\",\"lnamer\":\"さとう\",\"group\":\"Sales\"}");
        EditCardActivity edit = recognize(shootAndClip(openCamera(start)));
        // The editor shows the number of corrections left; this test expects 5 without setting a
        // plan.
        assertEquals(edit.getString(R.string.side_correct_count) + " 5", text(edit, R.id.correct_count));
        edit.findViewById(R.id.group).performClick();
        host.waitFor(InputCardItemActivity.class);
        assertTrue(host.pumpUntil(() -> host.screen().contains("Sales"), 10000));
        click("Sales");
        host.waitFor(EditCardActivity.class);
        assertEquals("Sales", text(edit, R.id.group));

        // The back: the side switch, then the camera, then the clip screen for the back.
        edit.findViewById(R.id.backside).performClick();
        advance(50);
        // With no back image yet, the back side shows the no-image message.
        assertTrue(host.screen(), host.screen().contains(edit.getString(R.string.no_back_image)));
        edit.findViewById(R.id.load_image).performClick();
        advance(300);
        // The back goes through the same camera and clip screens, and accepting returns to the
        // editor with the image shown.
        shootAndClip(cameraUp()).findViewById(R.id.process_accept).performClick();
        host.waitFor(EditCardActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image).getVisibility());

        ((CompoundButton) edit.findViewById(R.id.manpower)).setChecked(true);
        shadowOf(edit).clickMenuItem(R.id.upload);
        assertTrue(host.dialog(), host.dialog().contains(edit.getString(R.string.message_card_register_with_manpower)));
        press(DialogInterface.BUTTON_POSITIVE);
        HomeActivity home = host.waitFor(HomeActivity.class);
        // Upload returns to Home; the row reads Requested once the server has the card, which may
        // take up to 60 s.
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("SuzukiHanako | Calvavo Trading Co., Ltd. | Requested"), 60000));
        // The row's thumbnail must also load.
        assertTrue(host.pumpUntil(() -> thumbnail(home.getWindow().getDecorView(), "SuzukiHanako") != null, 10000));
    }

    // ---- job 5: edit from the detail ----

    /** A card with a front image only, then Home, then its detail; returns the detail. */
    jp.calvavo.thebcm.detail.DetailActivity detailOfYamada() {
        host.account(TOKEN);
        String id = host.server.addCard(TOKEN, "{\"lname\":\"Yamada\",\"fname\":\"Hanako\",\"lnamer\":\"やまだ\",\"group\":\"Clients\"}");
        host.server.setImage(id, 1, jpeg(card(300)));
        home();
        DetailTest.clickRow(host, "YamadaHanako");
        jp.calvavo.thebcm.detail.DetailActivity detail = host.waitFor(jp.calvavo.thebcm.detail.DetailActivity.class);
        // Edit hands the loaded images on, so the front must have arrived.
        assertTrue(host.pumpUntil(() -> host.screen().contains("Clients") && DetailTest.image(detail) != null, 30000));
        return detail;
    }

    EditCardActivity edit(jp.calvavo.thebcm.detail.DetailActivity detail) {
        detail.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.edit));
        EditCardActivity edit = host.waitFor(EditCardActivity.class);
        // Waits until the editor shows the image it was handed from the detail.
        assertTrue(host.screen(), host.pumpUntil(() -> edit.findViewById(R.id.image).isShown(), 10000));
        return edit;
    }

    @Test public void editFromTheDetailChangesTheNameAndAddsTheBackAndTheDetailShowsBoth() {
        jp.calvavo.thebcm.detail.DetailActivity detail = detailOfYamada();
        // Before editing, the detail shows no other side.
        assertFalse(host.screen().contains("Other side"));
        EditCardActivity edit = edit(detail);
        assertTrue(host.screen(), host.screen().startsWith(edit.getString(R.string.title_card_edit)));
        ((TextView) edit.findViewById(R.id.lname)).setText("Tanaka");
        edit.findViewById(R.id.backside).performClick();
        advance(50);
        edit.findViewById(R.id.load_image).performClick();
        advance(300);
        shootAndClip(cameraUp()).findViewById(R.id.process_accept).performClick();
        host.waitFor(EditCardActivity.class);
        shadowOf(edit).clickMenuItem(R.id.upload);
        // Manpower is off, so the confirmation names an update without correction.
        assertTrue(host.dialog(), host.dialog().contains(edit.getString(R.string.message_card_update_without_manpower)));
        press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(jp.calvavo.thebcm.detail.DetailActivity.class);
        assertTrue(host.screen(), until(() -> host.screen().contains("TanakaHanako") && host.screen().contains("Other side")));
    }

    @Test public void correctionWithNoneLeftIsRefusedAndNothingIsSent() {
        host.account(TOKEN);
        // The plan set here leaves no corrections, so the count reads 0 below.
        host.server.setPlan(TOKEN, 100, 100, 0, 0);
        EditCardActivity edit = edit(detailOfYamada());
        assertEquals(edit.getString(R.string.side_correct_count) + " 0", text(edit, R.id.correct_count));
        ((TextView) edit.findViewById(R.id.lname)).setText("Tanaka");
        ((CompoundButton) edit.findViewById(R.id.manpower)).setChecked(true);
        shadowOf(edit).clickMenuItem(R.id.upload);
        assertTrue(host.dialog(), host.dialog().contains(edit.getString(R.string.message_card_update_with_manpower)));
        press(DialogInterface.BUTTON_POSITIVE);
        // The refusal comes only after the request, so until keeps time moving; pressing its
        // button leaves the editor open with nothing sent.
        assertTrue(until(() -> host.dialog().contains(edit.getString(R.string.message_detail_correct_count))));
        press(DialogInterface.BUTTON_POSITIVE);
        host.pump();
        assertTrue(host.top() instanceof EditCardActivity);
        ((CompoundButton) edit.findViewById(R.id.manpower)).setChecked(false);
        edit.onBackPressed();
        assertTrue(host.dialog(), host.dialog().contains(edit.getString(R.string.message_card_update_discard)));
        press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(jp.calvavo.thebcm.detail.DetailActivity.class);
        host.pump();
        // The detail still shows the old name.
        assertTrue(host.screen(), host.screen().contains("YamadaHanako"));
    }

    // ---- job 6: input suggestions ----

    /** From the editor: the group screen, once its server groups are in. */
    InputCardItemActivity groupInput(EditCardActivity edit) {
        edit.findViewById(R.id.group).performClick();
        InputCardItemActivity input = host.waitFor(InputCardItemActivity.class);
        // The visible text field marks that the group screen has loaded its server groups.
        assertTrue(host.screen(), host.pumpUntil(() -> input.findViewById(R.id.text).isShown(), 10000));
        return input;
    }

    /**
     * A tall screen so the whole suggestion list is laid out and counted by host.screen.
     */
    @Config(qualifiers = "h1200dp")
    @Test public void groupInputKeepsTheTenNewestOfItsTypeAndOffersServerGroupsClearAndVoice() {
        EditCardActivity edit = edit(detailOfYamada());
        // Eleven groups, each confirmed with the Done action, which returns to the editor with
        // that group set.
        for (int i = 1; i <= 11; i++) {
            InputCardItemActivity input = groupInput(edit);
            TextView field = input.findViewById(R.id.text);
            field.setText("G" + i);
            field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            host.waitFor(EditCardActivity.class);
            assertEquals("G" + i, text(edit, R.id.group));
        }
        InputCardItemActivity input = groupInput(edit);
        assertTrue(host.pumpUntil(() -> host.screen().contains("G2"), 10000));
        String screen = host.screen();
        // The history keeps the ten newest, newest first, so G11 down to G2 appear and G1 drops
        // out; server groups follow under their own heading.
        assertTrue(screen, screen.contains(input.getString(R.string.input_record) + " | G11 | G10 | G9 | G8 | G7 | G6 | G5 | G4 | G3 | G2 | "
                + input.getString(R.string.edit_group) + " | Clients"));
        // Checking "G1 |" with the separator keeps the G10 and G11 rows from matching.
        assertFalse(screen, screen.contains("G1 |"));

        // Clear empties the field and brings back the voice button; the spoken text is taken.
        assertTrue(input.findViewById(R.id.clear).isShown());
        input.findViewById(R.id.clear).performClick();
        assertEquals("", text(input, R.id.text));
        // Voice launches the speech recognizer, whose intent the host records in external.
        input.findViewById(R.id.voice).performClick();
        host.pump();
        android.content.Intent speech = host.external.get(host.external.size() - 1);
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        android.content.Intent heard = new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
                new java.util.ArrayList<>(java.util.List.of("Partners", "Partner")));
        shadowOf(input).receiveResult(speech, android.app.Activity.RESULT_OK, heard);
        host.waitFor(EditCardActivity.class);
        assertEquals("Partners", text(edit, R.id.group));

        // Other types keep their own history: the name screen knows none of the groups.
        host.launch(InputCardItemActivity.class, new android.content.Intent().putExtra("type", 1).putExtra("title", "Name"));
        host.pump();
        assertFalse(host.screen(), host.screen().contains("G11") || host.screen().contains("Partners"));
    }

    /** The thumbnail bitmap in the list row showing name, or null. */
    static Bitmap thumbnail(View v, String name) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A group holding the name and a ThumbnailView, but no Sato row, is the single list
            // row; larger containers that also hold the Sato row are passed over and searched
            // deeper.
            if (find(g, name) != null && g.findViewById(R.id.thumbnail) instanceof ThumbnailView && find(g, "Sato") == null) {
                // The bitmap is read from the view's private field by reflection; null means it
                // has not loaded yet.
                return ReflectionHelpers.getField(g.findViewById(R.id.thumbnail), "bitmap");
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                Bitmap b = thumbnail(g.getChildAt(i), name);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
