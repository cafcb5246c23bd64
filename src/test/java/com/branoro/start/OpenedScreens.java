package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.net.wifi.ScanResult;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens a plug-in's action opens, played as the system and the user play them (PluginRunner): each
 * screen started is created, an action name resolved through the manifest as the system resolves it; on a
 * card scanner the user taps the album button and picks the picture (-Dpicture); on an SN screen the user
 * picks the device's hotspot and writes the SN; -Dtap=a>b taps, in turn, the views showing those texts once
 * they show; a screen that finishes gives its result to the screen that started it.
 */
public final class OpenedScreens {
    private static final List<String> SCANNERS = Arrays.asList("dalravex.cardrec.CaptureActivity",
            "dalravex.bankcard.BankScanActivity");
    /** The SN screens MideaSalePlugin's scanWifi opens: the user picks the device's hotspot, then taps the write button. */
    private static final List<String> SN_SCREENS = Arrays.asList("com.branoro.other.sncode.activity.WifiapActivity",
            "com.branoro.other.sncode.activity.StampWifiapActivity");
    private final File picture;
    private String snButtonText;
    private final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, Object[]> startedBy = new LinkedHashMap<>();
    private final List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(">")));

    public OpenedScreens(Activity first, File picture) {
        this.picture = picture;
        screens.add(first);
    }

    /** On an SN screen: taps the first hotspot while no dialog shows, then the dialog's button once it is enabled. */
    private void writeSn(Activity screen) {
        int buttonId = screen.getResources().getIdentifier("state_and_send_packet", "id", screen.getPackageName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView button = dialog.isShowing() ? dialog.findViewById(buttonId) : null;
            if (button != null) {
                if (!button.getText().toString().equals(snButtonText)) {
                    snButtonText = button.getText().toString();
                    System.out.println("SN dialog: " + snButtonText);
                }
                if (button.isEnabled()) {
                    System.out.println("tap: " + snButtonText);
                    button.performClick();
                }
                return;
            }
        }
        ListView hotspots = screen.findViewById(screen.getResources().getIdentifier("wifi_hot", "id", screen.getPackageName()));
        if (hotspots.getCount() > 0) {
            System.out.println("tap hotspot: " + ((ScanResult) hotspots.getItemAtPosition(0)).SSID);
            hotspots.performItemClick(null, 0, 0);
        }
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
        Activity top = screens.get(screens.size() - 1);
        if (SN_SCREENS.contains(top.getClass().getName()) && !top.isFinishing()) {
            writeSn(top);
        }
        tap(top);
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
