package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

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

import jp.calvavo.thebcm.camera.CameraActivity;
import jp.calvavo.thebcm.camera.CameraPreview;
import jp.calvavo.thebcm.camera.PreCameraActivity;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.home.MoreFabsActivity;
import jp.calvavo.thebcm.recg.ImageHolderService;
import jp.calvavo.thebcm.recg.ImageProcessActivity;

/** Issue 8: register a card from the camera (capture, clip, OCR, edit, upload). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RegisterTest.CardCamera.class)
public class RegisterTest {
    /**
     * Robolectric's camera hands an empty array to the JPEG callback; this device hands the
     * photo the test put in front of it (the PictureCallback is where the camera delivers it).
     */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(photo, null);
        }
    }

    private AppHost host;

    @Before public void setUp() throws Exception {
        host = new AppHost();
    }

    @After public void tearDown() {
        host.close();
    }

    /** Runs the app while its clock moves on by ms (delayed posts, the shot countdown). */
    private void advance(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.pumpUntil(() -> true, 0);
        }
    }

    /** A business card: dark text on white, landscape, w wide. */
    static Bitmap card(int w) {
        int h = w * 55 / 91;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTypeface(Typeface.SANS_SERIF);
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

    /** The card on a dark desk as the phone sees it, held upright (sensor turned by 90 degrees). */
    static Bitmap scene(int w, int h, float share) {
        Bitmap s = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(s);
        c.drawColor(Color.rgb(40, 50, 60));
        Bitmap card = card((int) (h * share));
        Matrix m = new Matrix();
        m.postRotate(90);
        Bitmap turned = Bitmap.createBitmap(card, 0, 0, card.getWidth(), card.getHeight(), m, true);
        c.drawBitmap(turned, (w - turned.getWidth()) / 2f, (h - turned.getHeight()) / 2f, null);
        return s;
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int r = (px[i] >> 16) & 0xff, g = (px[i] >> 8) & 0xff, bl = px[i] & 0xff;
            out[i] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16);
        }
        for (int i = w * h; i < out.length; i++) {
            out[i] = (byte) 128;
        }
        return out;
    }

    /** Taps the visible text on top. */
    private void click(String text) {
        android.view.View v = find(host.top().getWindow().getDecorView(), text);
        assertTrue(text + " not on " + host.screen(), v != null);
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Home -> more -> camera -> the camera screen with its preview surface up. */
    private CameraActivity openCamera(HomeActivity home) {
        host.pumpUntil(() -> home.findViewById(R.id.more).isShown(), 10000);
        home.findViewById(R.id.more).performClick();
        MoreFabsActivity more = host.waitFor(MoreFabsActivity.class);
        more.findViewById(R.id.camera).performClick();
        advance(700);
        CameraActivity camera = host.waitFor(CameraActivity.class);
        CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.camera_frame)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        return camera;
    }

    @Test public void cameraShotGoesToTheImageHolder() {
        long T0 = System.currentTimeMillis();
        grantCamera();
        HomeActivity home = host.startLoggedIn("T1");
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after HomeActivity home = host.start");
        host.server.addCard("T1", "{\"lname\":\"Sato\",\"lnamer\":\"さとう\",\"group\":\"Sales\"}");
        CameraActivity camera = openCamera(home);
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after CameraActivity camera = openCa");
        CardCamera.photo = jpeg(scene(1280, 960, 0.85f));
        camera.findViewById(R.id.mc_shot).performClick();
        ImageProcessActivity process = host.waitFor(ImageProcessActivity.class);
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after ImageProcessActivity process =");
        assertTrue(host.service(ImageHolderService.class).hasPendingImage());
        host.pumpUntil(() -> process.findViewById(R.id.process_accept).isEnabled(), 20000);
        try { host.shot("i8-process"); } catch (Exception e) { throw new RuntimeException(e); }
        process.findViewById(R.id.process_accept).performClick();
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after process.findViewById(R.id.proc");
        host.waitFor(jp.calvavo.thebcm.recg.IndividualRecognizeActivity.class);
        host.stack.get(host.stack.size() - 1).windowFocusChanged(true);
        for (int i = 0; i < 400 && !(host.top() instanceof jp.calvavo.thebcm.edit.EditCardActivity); i++) { advance(50); try { Thread.sleep(20); } catch (InterruptedException e) { } }
        System.out.println("SCREEN " + host.screen() + " DIALOG " + host.dialog());
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after System.out.println(SCREEN ");
        try { host.shot("i8-edit"); } catch (Exception e) { throw new RuntimeException(e); }
        jp.calvavo.thebcm.edit.EditCardActivity edit = (jp.calvavo.thebcm.edit.EditCardActivity) host.top();
        edit.findViewById(R.id.group).performClick();
        jp.calvavo.thebcm.input.InputCardItemActivity input = host.waitFor(jp.calvavo.thebcm.input.InputCardItemActivity.class);
        host.pumpUntil(() -> host.screen().contains("Sales"), 10000);
        System.out.println("INPUT " + host.screen());
        click("Sales");
        host.waitFor(jp.calvavo.thebcm.edit.EditCardActivity.class);
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after host.waitFor(jp.calvavo.thebcm");
        System.out.println("EDIT " + host.screen());
        ((android.widget.CompoundButton) edit.findViewById(R.id.manpower)).setChecked(true);
        shadowOf(edit).clickMenuItem(R.id.upload);
        host.pump();
        System.out.println("DIALOG " + host.dialog());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(HomeActivity.class);
        System.out.println("T " + (System.currentTimeMillis() - T0) + " after host.waitFor(HomeActivity.clas");
        host.pump();
        System.out.println("HOME " + host.screen());
    }
}
