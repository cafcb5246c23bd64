package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A text file opens with its lines shown; a missing one shows the reload prompt. */
@RunWith(RobolectricTestRunner.class)
public class TxtDisplayActivityTest {

    private static TxtDisplayActivity open(String path) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TxtDisplayActivity.class)
                .putExtra(TxtDisplayActivity.TXT_URL, path).putExtra(TxtDisplayActivity.TXT_TITLE, "notes.txt");
        TxtDisplayActivity screen = Robolectric.buildActivity(TxtDisplayActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (screen.content.length() == 0 && screen.tvReload.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void showsTheFilesLines() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("first line\nsecond line".getBytes(StandardCharsets.UTF_8));
        }
        TxtDisplayActivity screen = open(file.getPath());
        assertEquals("first line\nsecond line\n", screen.content.getText().toString());
    }

    @Test
    public void aMissingFileOffersReload() throws Exception {
        TxtDisplayActivity screen = open("/no/such/notes.txt");
        assertEquals(View.VISIBLE, screen.tvReload.getVisibility());
    }
}
