package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.web.WebService;
import com.drarezo.location.LocationProcessService;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app in Robolectric the way a user starts it: from the manifest's launcher it follows
 * every screen the app opens, and on a first start it answers the privacy agreement (agree) and
 * skips the guide page; given -Dlogin=name:password it logs in. Each screen's visible texts are
 * handed to the listener.
 */
public final class ScreenWalker {

    public interface Listener {
        void onScreen(String screen, List<String> texts);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener;
    private final List<String> screens = new ArrayList<>();

    public ScreenWalker(Listener listener) {
        this.listener = listener;
        bindWebService(app);
        gps(app);
    }

    /**
     * The phone's GPS (Robolectric's location shadow, the radio the location trace's tests feed): on, and
     * while an app listens it reports a fix each second at the office in Shanghai, as a receiver with
     * satellites in view gives it (height and satellite count: AMap's location takes a fix without them
     * for a mock one).
     */
    public static void gps(Application app) {
        android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowOf(gps).getLocationUpdateListeners().isEmpty()) {
                    android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                    fix.setLatitude(31.2304);
                    fix.setLongitude(121.4737);
                    fix.setAltitude(12);
                    fix.setAccuracy(5);
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                    android.os.Bundle extras = new android.os.Bundle();
                    extras.putInt("satellites", 9);
                    fix.setExtras(extras);
                    shadowOf(gps).simulateLocation(fix);
                }
                main.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Android's part of bindService, which Robolectric leaves out: the manifest's WebService answers, and
     * the app's location service (LocationProcessService) and FileDownloader's download service answer their own intents (Robolectric hands every other bind the one
     * default binder, the WebService's).
     */
    public static void bindWebService(Application app) {
        Intent location = new Intent(app, LocationProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location, location.getComponent(),
                Robolectric.setupService(LocationProcessService.class).onBind(location));
        WebService service = Robolectric.setupService(WebService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.onBind(new Intent(app, WebService.class)));
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(download));
    }

    /** The class names of the activities that were shown, in order. */
    public List<String> screens() {
        return screens;
    }

    /** Starts the launcher and follows at most maxScreens screens; returns the last activity. */
    public Activity walk(int maxScreens) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        Activity current = start(launch);
        for (int i = 1; i < maxScreens; i++) {
            Intent next = nextStarted();
            if (next == null && act(current)) {
                next = nextStarted();
            }
            if (next == null) {
                break;
            }
            current = start(next);
        }
        return current;
    }

    private Activity start(Intent intent) throws Exception {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            name = info.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        screens.add(name);
        report(cls.getSimpleName(), activity.getWindow().getDecorView());
        for (Dialog dialog : shownDialogs()) {
            report(cls.getSimpleName() + " / dialog", dialog.getWindow().getDecorView());
        }
        return activity;
    }

    /** What a user does on a first start: agree to the privacy policy, skip the guide. */
    private boolean act(Activity activity) {
        for (Dialog dialog : shownDialogs()) {
            View agree = dialog.findViewById(id("tvAgree"));
            if (agree != null && agree.isShown()) {
                agree.performClick();
                settle();
                return true;
            }
        }
        View skip = activity.findViewById(id("guide_skip"));
        if (skip != null && skip.isShown()) {
            skip.performClick();
            settle();
            return true;
        }
        // with -Dlogin=name:password, log in on the login screen (the privacy row ticked first)
        String login = System.getProperty("login");
        View user = activity.findViewById(id("login_username_et"));
        if (login != null && login.contains(":") && user != null && user.isShown()) {
            ((TextView) user).setText(login.substring(0, login.indexOf(':')));
            ((TextView) activity.findViewById(id("login_password_et"))).setText(login.substring(login.indexOf(':') + 1));
            ((android.widget.CheckBox) activity.findViewById(id("remember_protocol"))).setChecked(true);
            activity.findViewById(id("login")).performClick();
            for (int i = 0; i < 15 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                settle();
            }
            return true;
        }
        // a first login offers the pattern lock: "not now"
        if (activity.getClass().getSimpleName().equals("LockActivity") && activity.findViewById(id("cancel")) != null) {
            activity.findViewById(id("cancel")).performClick();
            settle();
            return true;
        }
        return false;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    public void report(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        if (listener != null) {
            listener.onScreen(screen, texts);
        }
    }

    /** The visible texts under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The first shown view under root whose text is text. */
    public static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Lets the main looper and the background work the screen started run to an end. Time passes as on a
     * phone: each step moves the clock on by the 25 ms it waits, so delayed posts run when they are due.
     */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
