package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens a plug-in's action opens, played as the system and the user play them (PluginRunner with
 * -Dpicture): each screen started is created; on a card scanner the user taps the album button and picks
 * the picture; a screen that finishes gives its result to the screen that started it.
 */
public final class OpenedScreens {
    private static final List<String> SCANNERS = Arrays.asList("dalravex.cardrec.CaptureActivity",
            "dalravex.bankcard.BankScanActivity");
    private final File picture;
    private final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, Object[]> startedBy = new LinkedHashMap<>();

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
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            screens.add(screen);
            startedBy.put(screen, new Object[]{top, intent});
            if (SCANNERS.contains(screen.getClass().getName())) {
                ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
            }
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
