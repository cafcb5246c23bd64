package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens a plug-in's action opens, played as the system and the user play them (PluginRunner): each
 * screen started is created, an action name resolved through the manifest as the system resolves it; on a
 * card scanner the user taps the album button and picks the picture (-Dpicture); -Dtap=a>b taps, in turn,
 * the views showing those texts once they show; a screen that finishes gives its result to the screen that
 * started it.
 */
public final class OpenedScreens {
    private static final List<String> SCANNERS = Arrays.asList("dalravex.cardrec.CaptureActivity",
            "dalravex.bankcard.BankScanActivity");
    private final File picture;
    private final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, Object[]> startedBy = new LinkedHashMap<>();
    private final List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(">")));

    public OpenedScreens(Activity first, File picture) {
        this.picture = picture;
        screens.add(first);
    }

    /** Creates the screens started since the last step, answers the album and hands finished screens' results back. */
    public void step() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Activity top = screens.get(screens.size() - 1);
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())) {
                shadowOf(top).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
                continue;
            }
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info == null) {
                    System.out.println("no screen answers " + intent.getAction());
                    continue;
                }
                name = info.activityInfo.name;
            }
            // a copy: building names the class in the intent, and a result is matched on the intent as started
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent));
            try {
                controller.setup();
                ScreenWalker.settle();
            } catch (LinkageError hostLacks) {
                // Robolectric's own gap (e.g. PdfRenderer's natives): the screen is open, its content not drawn
                System.out.println("screen: " + name + " opened; Robolectric cannot draw its content: " + hostLacks);
            }
            Activity screen = controller.get();
            System.out.println("screen: " + screen.getClass().getName() + " (" + intent.getAction() + ") "
                    + ScreenWalker.texts(screen.getWindow().getDecorView()));
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            screens.add(screen);
            startedBy.put(screen, new Object[]{top, intent});
            if (SCANNERS.contains(screen.getClass().getName())) {
                ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
            }
        }
        tap(screens.get(screens.size() - 1));
        for (Activity screen : new ArrayList<>(startedBy.keySet())) {
            if (screen.isFinishing()) {
                Object[] from = startedBy.remove(screen);
                screens.remove(screen);
                try {
                    shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(screen).getResultCode(),
                            shadowOf(screen).getResultIntent());
                } catch (RuntimeException startedForNoResult) {
                    // the screen was started with startActivity: nobody waits for its result
                }
            }
        }
    }

    /** The next -Dtap step on the top screen, once a view showing its text is there. */
    private void tap(Activity top) {
        while (!taps.isEmpty() && taps.get(0).isEmpty()) {
            taps.remove(0);
        }
        if (taps.isEmpty() || startedBy.isEmpty()) {
            return;
        }
        View view = ScreenWalker.find(top.getWindow().getDecorView(), taps.get(0));
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view != null) {
            System.out.println("tap '" + taps.remove(0) + "' on " + top.getClass().getSimpleName());
            view.performClick();
            ScreenWalker.settle();
        }
    }

    /** The texts each screen still open shows now. */
    public void print() {
        for (Activity screen : startedBy.keySet()) {
            System.out.println("screen: " + screen.getClass().getName() + " shows "
                    + ScreenWalker.texts(screen.getWindow().getDecorView()));
        }
    }
}
