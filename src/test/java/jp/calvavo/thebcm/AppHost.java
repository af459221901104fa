package jp.calvavo.thebcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.CardServer;

/**
 * Plays the host's part under Robolectric: starts the local card server, launches activities,
 * starts the ones they ask for, hands results back to the caller, and runs the main looper while
 * the app's background tasks talk to the server.
 */
public class AppHost {
    public final CardServer server;
    /** Live activities, oldest first; the last one is on top. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (no component in this app), in the order they were sent. */
    public final List<Intent> external = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Who asked for each result (the activity or one of its fragments), read when it was started. */
    private final List<String> targets = new ArrayList<>();

    public AppHost() throws Exception {
        server = new CardServer();
        server.start();
        System.setProperty("thebcm.server", server.getUrl());
        System.setProperty("thebcm.standins", server.getUrl());
        // Robolectric binds no real service: hand each bound service of the app its binder.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> type : java.util.List.of(jp.calvavo.thebcm.scanner.ClearScanImageService.class,
                jp.calvavo.thebcm.input.InputCardItemService.class, jp.calvavo.thebcm.recg.ScanClipService.class,
                jp.calvavo.thebcm.recg.ImageHolderService.class, jp.calvavo.thebcm.camera.auto.TakePictureService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type).onBind(intent));
        }
        // Robolectric registers every manifest receiver; a device skips the ones the manifest disables.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            try {
                if (!app.getPackageManager().getReceiverInfo(new android.content.ComponentName(app, w.broadcastReceiver.getClass()),
                        android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS).enabled) {
                    app.unregisterReceiver(w.broadcastReceiver);
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // Registered by the app at run time.
            }
        }
    }

    private final java.util.Map<Class<?>, android.app.Service> services = new java.util.HashMap<>();

    /** The app's running service of that class, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends android.app.Service> T service(Class<T> type) {
        return (T) services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
    }

    private final java.util.Set<String> accounts = new java.util.HashSet<>();

    /** Adds an account (once) to the server: user "Taro Yamada", mobile "Pixel", group "Sales". */
    public void account(String token) {
        if (accounts.add(token)) {
            server.addAccount(token, "Taro Yamada", "Pixel", "Sales");
        }
    }

    /**
     * Stores a mobile token as an earlier login would, starts the app and takes the dialog's "use
     * the previous token" way; returns Home once the login went through.
     */
    public jp.calvavo.thebcm.home.HomeActivity startLoggedIn(String token) {
        account(token);
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        app.db.AppPreferences prefs = new app.db.AppPreferences(application);
        prefs.finishTutorial();
        // The caller-lookup guide was answered "not use" on an earlier start.
        app.preference.SettingFragment.setPhoneCall(application, false);
        prefs.saveSessionSettings(true, "02:00:00:00:00:00", token, true);
        launch(jp.calvavo.thebcm.start.StartActivity.class);
        pumpUntil(() -> dialog().length() > 0, 20000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        jp.calvavo.thebcm.home.HomeActivity home = waitFor(jp.calvavo.thebcm.home.HomeActivity.class);
        // The drawer's items come with the user status that Home loads.
        pumpUntil(() -> ((ViewGroup) home.findViewById(R.id.items)).getChildCount() > 0, 20000);
        return home;
    }

    public void close() {
        server.stop();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        push(c, -1);
        collect();
        c.start().postCreate(null).resume().visible();
        collect();
        return c.get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until cond holds; false after timeoutMs. */
    public boolean pumpUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the app until an activity of the given class is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> type) {
        if (!pumpUntil(() -> type.isInstance(top()), 20000)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, but it is "
                    + (top() == null ? "nothing" : top().getClass().getSimpleName()) + ": " + screen());
        }
        return (T) top();
    }

    public void pump() {
        pumpUntil(() -> false, 300);
    }

    @SuppressWarnings("unchecked")
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(started.getComponent().getClassName());
                log("service " + type.getSimpleName());
                service((Class<? extends android.app.Service>) type).onStartCommand(started, 0, 1);
            } catch (ClassNotFoundException | NullPointerException e) {
                external.add(started);
            }
        }
        collect();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).get().isFinishing()) {
                finish(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activities the app asked for; Robolectric keeps one list for the whole app. */
    private void collect() {
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null) {
            // Credited to the activity on top (the newest one that is not finishing): it is the one
            // being created, resumed or given a result, or the one whose task just ended.
            int top = stack.size() - 1;
            while (top > 0 && stack.get(top).get().isFinishing()) {
                top--;
            }
            start(next.intent, next.requestCode, top);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode, int parent) {
        if (intent.getComponent() == null) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!Activity.class.isAssignableFrom(type)) {
                return;
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
            push(c, requestCode >= 0 ? parent : -1);
            requestCodes.set(requestCodes.size() - 1, requestCode);
            targets.set(targets.size() - 1, target(intent));
            int index = stack.size() - 1;
            collect();
            c.start().postCreate(null).resume().visible();
            collect();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private final List<Integer> parents = new ArrayList<>();

    /** Prints each screen change when the system property thebcm.trace is set. */
    private void log(String line) {
        if (System.getProperty("thebcm.trace") != null) {
            System.out.println(line);
        }
    }

    private void push(ActivityController<? extends Activity> c, int parent) {
        log("started " + c.get().getClass().getSimpleName() + (parent >= 0 ? " for " + stack.get(parent).get().getClass().getSimpleName() : ""));
        stack.add(c);
        parents.add(parent < 0 ? -1 : System.identityHashCode(stack.get(parent).get()));
        requestCodes.add(-1);
        targets.add(null);
    }

    /**
     * Robolectric finds a result's request code by the request intent, ignoring extras, so two
     * screens started with like intents (the clip screen for Home and for the back side) would
     * share the later one's code; the target and code are read while this start is the latest.
     */
    private static String target(Intent intent) {
        try {
            Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                    ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation());
            java.lang.reflect.Method m = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            m.setAccessible(true);
            Object pair = m.invoke(instrumentation, intent);
            java.lang.reflect.Field f = pair.getClass().getDeclaredField("target");
            f.setAccessible(true);
            return (String) f.get(pair);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void finish(int i) {
        collect();
        ActivityController<? extends Activity> c = stack.remove(i);
        int parent = parents.remove(i);
        int requestCode = requestCodes.remove(i);
        String target = targets.remove(i);
        Activity a = c.get();
        log("finished " + a.getClass().getSimpleName() + " result " + shadowOf(a).getResultCode() + " request " + requestCode);
        c.pause().stop().destroy();
        if (requestCode < 0) {
            return;
        }
        for (int j = 0; j < stack.size(); j++) {
            ActivityController<? extends Activity> p = stack.get(j);
            if (System.identityHashCode(p.get()) == parent) {
                ShadowActivity sa = shadowOf(a);
                // The target also names a fragment that asked for the result.
                shadowOf(p.get()).internalCallDispatchActivityResult(target, requestCode, sa.getResultCode(), sa.getResultIntent());
                log("result to " + p.get().getClass().getSimpleName());
                collect();
                return;
            }
        }
    }

    /** The texts of the visible TextViews (buttons included) on top, as one line. */
    public String screen() {
        Activity a = top();
        if (a == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b);
        return b.toString().trim();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The texts of the dialog shown last, if it is still showing, else "". */
    public String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString().trim();
    }

    /** Draws the top screen into target/screens/name.png (needs @GraphicsMode(NATIVE)). */
    public void shot(String name) throws Exception {
        View v = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
