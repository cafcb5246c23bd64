package com.branoro.start;

import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the server stand-in, lets Robolectric create the Application the manifest names, opens
 * the launcher and follows the screens, printing each screen's visible texts. Native graphics, as a
 * phone draws: a picture the app draws (a shared group QR code) carries its pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("server stand-in: " + StubServer.start());
    }

    @Test
    public void run() throws Exception {
        ScreenWalker walker = new ScreenWalker((screen, texts) -> {
            System.out.println();
            System.out.println("== " + screen);
            for (String text : texts) {
                System.out.println("   " + text);
            }
        });
        android.app.Activity last = walker.walk(8);
        // with -Dtab=<menu id> (tab_apps, ...), the main screen's tab is opened and shown
        String tab = System.getProperty("tab");
        android.view.View bar = last.findViewById(last.getResources().getIdentifier("bottom_navigation", "id", last.getPackageName()));
        if (tab != null && bar != null) {
            ((com.google.android.material.bottomnavigation.BottomNavigationView) bar)
                    .setSelectedItemId(last.getResources().getIdentifier(tab, "id", last.getPackageName()));
            ScreenWalker.settle();
            walker.report(last.getClass().getSimpleName() + " / " + tab, last.getWindow().getDecorView());
        }
        System.out.println();
        System.out.println("screens: " + walker.screens());
    }
}
