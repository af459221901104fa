/*
 * Drives the app's activities and services under Robolectric the way a device would, against a
 * local card server that the constructor starts and publishes through two system properties. Every
 * launch goes through open, which pushes a controller onto stack and one entry onto each of
 * parents, requestCodes and targets, so all four lists stay indexed alike. step is the single unit
 * of progress: it advances the main looper, draws a frame, runs started services, lets collect
 * turn the app's start requests into new controllers, and finishes activities marked finishing so
 * the one below is restarted, given its result and resumed. pumpUntil repeats step with a short
 * real sleep so the app's worker threads can reach the server between turns, and close stops the
 * server.
 */
package jp.calvavo.thebcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.calvavo.thebcm.home.HomeActivity;
import server.CardServer;

/**
 * Plays the host's part under Robolectric: starts the local card server, launches activities and the ones they ask
 * for, pauses, stops and resumes them as a device does, hands results back to the caller, and runs the main looper,
 * its clock keeping pace, while the app's background tasks talk to the server.
 */
public class AppHost {
    /**
     * Started in the constructor and stopped by close; its URL is what the two system properties
     * carry to the app.
     */
    public final CardServer server;
    /** Live activities, oldest first; the last one is on top. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (no component in this app), in the order they were sent. */
    public final List<Intent> external = new ArrayList<>();
    /** Per live activity: who started it for a result (identity, or -1), the request code, and who asked (the activity or a fragment). */
    private final List<Integer> parents = new ArrayList<>(), requestCodes = new ArrayList<>();
    /**
     * Who asked for each result, as read by target when the request was collected; null for
     * activities opened directly through launch.
     */
    private final List<String> targets = new ArrayList<>();
    /** Activities started and not stopped, and the resumed one. */
    private final java.util.Set<ActivityController<?>> shown = new java.util.HashSet<>(), resumed = new java.util.HashSet<>();
    /**
     * One instance per service class, shared by the bind setup in the constructor and by
     * started-service delivery in step, so binding to a service and starting it reach the same
     * object.
     */
    private final java.util.Map<Class<?>, Service> services = new java.util.HashMap<>();
    /**
     * Tokens already sent to the server, so repeated account calls for one token add it only once.
     */
    private final java.util.Set<String> accounts = new java.util.HashSet<>();
    /**
     * A one-pixel drawing target reused by every step; only the side effects of drawing matter,
     * not the pixels.
     */
    private final Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * The properties are set here and nowhere else, so a host must be built before any activity is
     * launched.
     */
    public AppHost() throws Exception {
        server = new CardServer();
        server.start();
        System.setProperty("thebcm.server", server.getUrl());
        System.setProperty("thebcm.standins", server.getUrl());
        // Robolectric binds no real service: hand each bound service of the app its binder.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Every listed class gets the binder of its shared instance in services, so a bindService
        // call from the app connects to the same object that step later sends onStartCommand to.
        for (Class<? extends Service> type : List.of(jp.calvavo.thebcm.scanner.ClearScanImageService.class,
                jp.calvavo.thebcm.input.InputCardItemService.class, jp.calvavo.thebcm.recg.ScanClipService.class,
                jp.calvavo.thebcm.recg.ImageHolderService.class, jp.calvavo.thebcm.camera.auto.TakePictureService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type).onBind(intent));
        }
        // Robolectric registers every manifest receiver; a device skips the ones the manifest disables.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // MATCH_DISABLED_COMPONENTS lets the lookup return receivers the manifest disables;
            // for those the enabled flag is false and they are unregistered.
            if (!app.getPackageManager().getReceiverInfo(new android.content.ComponentName(app, w.broadcastReceiver.getClass()),
                    android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS).enabled) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** The app's running service of that class, created on first use. */
    public <T extends Service> T service(Class<T> type) {
        // computeIfAbsent builds and creates a service only on the first request for its class;
        // later calls return the same instance, which is never destroyed here.
        return type.cast(services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get()));
    }

    /** Adds an account (once) to the server: user "Taro Yamada", mobile "Pixel", group "Sales". */
    public void account(String token) {
        // Set.add returns false for a token already seen, so the server gets each account from
        // this host once.
        if (accounts.add(token)) {
            server.addAccount(token, "Taro Yamada", "Pixel", "Sales");
        }
    }

    /** Stores a mobile token as an earlier login would, starts the app, takes the dialog's "use the previous token" way; returns Home. */
    public HomeActivity startLoggedIn(String token) {
        // The account, permission, preferences and session are all written before StartActivity
        // launches, so the start screen finds a stored login.
        account(token);
        android.app.Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        app.db.AppPreferences prefs = new app.db.AppPreferences(application);
        prefs.finishTutorial();
        // The caller-lookup guide was answered "not use" on an earlier start.
        app.preference.SettingFragment.setPhoneCall(application, false);
        // Only the token here comes from the caller; the other arguments are passed as they stand.
        prefs.saveSessionSettings(true, "02:00:00:00:00:00", token, true);
        launch(jp.calvavo.thebcm.start.StartActivity.class);
        // The result is not checked: if no dialog shows within 20 seconds of real time, the
        // missing dialog surfaces at the click below.
        pumpUntil(() -> dialog().length() > 0, 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        // waitFor throws an AssertionError with the screen's text if Home never reaches the top.
        HomeActivity home = waitFor(HomeActivity.class);
        // The drawer's items come with the user status that Home loads.
        pumpUntil(() -> ((ViewGroup) home.findViewById(R.id.items)).getChildCount() > 0, 20000);
        return home;
    }

    public void close() {
        // Only the server stops; controllers still on stack are not destroyed.
        server.stop();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // Parent and request code -1 mark a plain launch, for which finish delivers no result.
        open(c, -1, -1, null);
        return c.get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    public Activity top() {
        // null once every activity has finished; screen and waitFor allow for that.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until cond holds; false after timeoutMs. */
    public boolean pumpUntil(BooleanSupplier cond, long timeoutMs) {
        // The deadline is wall time, bounding how long the test waits for background threads,
        // while each step moves the looper clock 20 ms. At least one step always runs, even with
        // timeoutMs 0, and cond is tested only after a step, so a condition already true still
        // costs one turn.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            step();
            if (cond.getAsBoolean()) {
                return true;
            }
            // Sleeps 20 ms of real time so worker threads and the server can answer; paired with
            // step's 20 ms idle, the looper clock roughly keeps pace with the real one.
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
        } while (System.currentTimeMillis() <= end);
        return false;
    }

    /** Runs the app until an activity of the given class is on top, and returns it. */
    public <T extends Activity> T waitFor(Class<T> type) {
        if (!pumpUntil(() -> type.isInstance(top()), 20000)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, but it is "
                    + (top() == null ? "nothing" : top().getClass().getSimpleName()) + ": " + screen());
        }
        return type.cast(top());
    }

    public void pump() {
        // A condition that never holds makes this run for about 300 ms of real time, at most about
        // 15 turns and fewer when steps are slow.
        pumpUntil(() -> false, 300);
    }

    /** One turn of the device: the clock moves on as the pump sleeps, a frame is drawn, services run, finished screens go. */
    private void step() {
        // Advances the looper clock 20 ms first, running delayed messages that fall due, so work
        // posted on the last turn has run before services and finishing are handled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        if (top() != null) {
            // Views that move on as they draw (the drawer sliding in) need the frame.
            top().getWindow().getDecorView().draw(new Canvas(frame));
        }
        Intent started;
        // Drains every service start queued since the last turn; an intent with no component makes
        // getComponent return null, and that NullPointerException, like an unknown class, files
        // the intent under external.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(started.getComponent().getClassName());
                log("service " + type.getSimpleName());
                // Every start passes flags 0 and start id 1.
                service(type.asSubclass(Service.class)).onStartCommand(started, 0, 1);
            } catch (ClassNotFoundException | NullPointerException e) {
                external.add(started);
            }
        }
        // Collected before finishing, so a start made by an activity just before it finished is
        // credited while that activity is still on stack.
        collect();
        // Walks from the top down so removing index i leaves lower indices valid; the bound check
        // guards against the stack having changed size inside finish.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).get().isFinishing()) {
                finish(i);
            }
        }
        // A last idle without moving the clock runs messages posted by the lifecycle calls and
        // results above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activities the app asked for; Robolectric keeps one list for the whole app. */
    private void collect() {
        ShadowActivity.IntentForResult next;
        // Robolectric queues every activity start of the app on one shared list, so reading it
        // through the bottom activity's shadow drains requests from any activity; with an empty
        // stack the loop does not run and requests wait until an activity exists.
        while (!stack.isEmpty() && (next = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null) {
            // Credited to the newest activity that is not finishing: the one resumed or given a result, or whose task ended.
            int top = stack.size() - 1;
            while (top > 0 && stack.get(top).get().isFinishing()) {
                top--;
            }
            Class<?> type = null;
            try {
                type = Class.forName(next.intent.getComponent().getClassName());
            } catch (ClassNotFoundException | NullPointerException e) {
                external.add(next.intent);
            }
            // Only activity classes are opened; a known class that is not an activity is dropped
            // without record, while unresolved intents went to external above. A negative request
            // code means no result was asked for, so no parent is recorded.
            if (type != null && Activity.class.isAssignableFrom(type)) {
                open(Robolectric.buildActivity(type.asSubclass(Activity.class), next.intent),
                        next.requestCode >= 0 ? top : -1, next.requestCode, target(next.intent));
            }
        }
    }

    /** Brings an activity up: the one below pauses, and stops once an opaque screen covers it. */
    private void open(ActivityController<? extends Activity> c, int parent, int requestCode, String target) {
        // The current top, which the new activity covers; null when nothing is running.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        log("started " + c.get().getClass().getSimpleName() + (parent >= 0 ? " for " + stack.get(parent).get().getClass().getSimpleName() : ""));
        // Only a controller in resumed is paused, so none is paused twice.
        if (resumed.remove(below)) {
            below.pause();
        }
        stack.add(c);
        // The parent is kept by the identity hash of its activity rather than by index, because
        // indices shift as activities below finish; finish matches it against the activities still
        // on stack.
        parents.add(parent < 0 ? -1 : System.identityHashCode(stack.get(parent).get()));
        requestCodes.add(requestCode);
        targets.add(target);
        // An activity that finishes inside onCreate is never started or shown and the one below
        // stays paused but visible; the next step finds it finishing, and finish then resumes the
        // one below without restarting it.
        c.create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
            shown.add(c);
            resumed.add(c);
            // A translucent new screen leaves the one below only paused; shown.remove is false
            // when below is null or already stopped, so stop runs at most once per showing.
            if (!c.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false)
                    && shown.remove(below)) {
                below.stop();
            }
        }
        // Opens any activity this one started during its own create or resume, so a chain of
        // launches is brought up in one call.
        collect();
    }

    /** Prints each screen change when the system property thebcm.trace is set. */
    private void log(String line) {
        if (System.getProperty("thebcm.trace") != null) {
            System.out.println(line);
        }
    }

    /**
     * Robolectric finds a result's request code by the request intent, ignoring extras, so two screens started with like
     * intents (the clip screen for Home and for the back side) would share the later one's code; read while it is the latest.
     */
    private static String target(Intent intent) {
        // Calls the Instrumentation shadow's lookup by name through reflection; since it keys
        // requests by intent, it is read right after the request is taken, before a like intent
        // replaces the entry.
        Object pair = ReflectionHelpers.callInstanceMethod(Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread())
                .getInstrumentation()), "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(pair, "target");
    }

    /** Ends activity i; when it was on top, the one below is restarted if stopped, given the result, then resumed. */
    private void finish(int i) {
        // Collects first so any start made by the finishing activity is credited while it is still
        // on stack.
        collect();
        ActivityController<? extends Activity> c = stack.remove(i);
        // All four lists lose the same index, keeping them aligned with stack.
        int parent = parents.remove(i), requestCode = requestCodes.remove(i);
        String target = targets.remove(i);
        Activity a = c.get();
        log("finished " + a.getClass().getSimpleName() + " result " + shadowOf(a).getResultCode() + " request " + requestCode);
        if (resumed.remove(c)) {
            c.pause();
        }
        // Something below is brought back only when the finished activity was the top, i.e. i now
        // equals the shrunken size, and i > 0; e.g. finishing index 2 of three leaves size 2 and
        // picks index 1, while finishing index 0 picks none.
        ActivityController<? extends Activity> back = i == stack.size() && i > 0 ? stack.get(i - 1) : null;
        back = back == null || back.get().isFinishing() || resumed.contains(back) ? null : back;
        // shown.add is true only if back had been stopped, and only then does restart run its
        // onRestart and onStart.
        if (back != null && shown.add(back)) {
            back.restart();
        }
        // A result goes to the live activity whose identity matches the recorded parent, and only
        // when a request code was given; if the parent has already gone, the result is dropped.
        for (ActivityController<? extends Activity> p : stack) {
            if (requestCode >= 0 && System.identityHashCode(p.get()) == parent) {
                ShadowActivity sa = shadowOf(a);
                // The target also names a fragment that asked for the result.
                shadowOf(p.get()).internalCallDispatchActivityResult(target, requestCode, sa.getResultCode(), sa.getResultIntent());
                log("result to " + p.get().getClass().getSimpleName());
            }
        }
        // The result was delivered before this resume, so onActivityResult runs while the activity
        // is still paused.
        if (back != null) {
            back.resume();
            resumed.add(back);
        }
        // The finished activity stops only after the one below has resumed and is then destroyed;
        // the last collect opens whatever its teardown or the result handler started.
        if (shown.remove(c)) {
            c.stop();
        }
        c.destroy();
        collect();
    }

    /** The texts of the visible TextViews (buttons included) on top, as one line. */
    public String screen() {
        return top() == null ? "" : texts(top().getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, if it is still showing, else "". */
    public String dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, hence the isShowing check.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static String texts(View root) {
        StringBuilder b = new StringBuilder();
        texts(root, b);
        // Each text is followed by " | ", and trim removes only the final space; e.g. views "A"
        // and "B" give "A | B |".
        return b.toString().trim();
    }

    private static void texts(View v, StringBuilder b) {
        // A view that is not VISIBLE hides its whole subtree, since the walk stops before its
        // children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Buttons are TextView subclasses, so their labels are collected too.
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Draws the top screen into target/screens/name.png (needs @GraphicsMode(NATIVE)). */
    public void shot(String name) throws Exception {
        View v = top().getWindow().getDecorView();
        // Sizes are kept at least 1 because createBitmap rejects zero, which a view not yet laid
        // out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // The path is relative to the working directory and mkdirs' result is ignored, so a
        // directory that cannot be made fails at the stream instead.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
