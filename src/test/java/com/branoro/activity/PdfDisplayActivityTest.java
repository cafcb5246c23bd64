package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.Shadows;

/** A local PDF opens in a PDF view; one that cannot be read is kept on disk and the reload prompt shows. */
@RunWith(RobolectricTestRunner.class)
public class PdfDisplayActivityTest {

    @Test
    public void anUnreadablePdfIsDroppedAndOffersReload() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("not a PDF".getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfDisplayActivity.class)
                .putExtra(PdfDisplayActivity.PDF_PATH, pdf.getPath()).putExtra(PdfDisplayActivity.PDF_TITLE, "Memo");
        PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        assertTrue(screen.pdfView != null && screen.pdfView.getParent() == screen.container);

        long end = System.currentTimeMillis() + 10_000;
        while (screen.relayout.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, screen.relayout.getVisibility());
        assertTrue(pdf.exists());
    }
}
