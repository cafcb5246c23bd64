package com.branoro.start;

import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the server stand-in, lets Robolectric create the Application the manifest names, opens
 * the launcher and follows the screens, printing each screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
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
        walker.walk(8);
        System.out.println();
        System.out.println("screens: " + walker.screens());
    }
}
