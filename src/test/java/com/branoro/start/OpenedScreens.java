package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens a plug-in's action opens, played as the system and the user play them (PluginRunner; -Dpicture
 * names the picture): each screen started is created; on a card scanner the user taps the album button and picks
 * the picture; on an SN screen the user picks the device's hotspot and writes the SN; a screen that finishes
 * gives its result to the screen that started it.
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
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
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
}
