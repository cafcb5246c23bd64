package com.drarezo.session.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.branoro.connect.R;
import com.drarezo.session.ChatFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A document the device has no reader for (an office file without the TBS engine) opens on the
 * "unsupported file" page, whose button hands the file on to the file entry screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewerActivityTest {

    @Test
    public void unreadableDocumentIsOfferedToAnotherScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File doc = new File(app.getCacheDir(), "report.docx");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("PK not really a document".getBytes());
        }
        Intent intent = new Intent(app, DocumentViewerActivity.class)
                .putExtra(DocumentViewerActivity.EXTRA_PATH, doc.getPath());
        DocumentViewerActivity screen = Robolectric.buildActivity(DocumentViewerActivity.class, intent).setup().get();

        ChatFixture.await(() -> screen.findViewById(R.id.button) != null && screen.findViewById(R.id.button).isEnabled());
        assertTrue(screen.documentFragment instanceof UnsupportedFileFragment);
        assertEquals("report.docx", ((TextView) screen.findViewById(R.id.name)).getText().toString());

        screen.findViewById(R.id.button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".FileEntryActivity", next.getAction());
        assertEquals(doc.getPath(), next.getStringExtra("path"));
    }

    @Test
    public void unreadableDocumentShowsAgainWhenTheSystemRecreatesTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File doc = new File(app.getCacheDir(), "plan.docx");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("PK not really a document".getBytes());
        }
        Intent intent = new Intent(app, DocumentViewerActivity.class)
                .putExtra(DocumentViewerActivity.EXTRA_PATH, doc.getPath());
        ActivityController<DocumentViewerActivity> controller = Robolectric.buildActivity(DocumentViewerActivity.class, intent).setup();
        ChatFixture.await(() -> controller.get().findViewById(R.id.button) != null && controller.get().findViewById(R.id.button).isEnabled());

        controller.recreate(); // as after the process was let go, the fragment comes back from the saved state
        DocumentViewerActivity screen = controller.get();
        ChatFixture.await(() -> screen.findViewById(R.id.button) != null && screen.findViewById(R.id.button).isEnabled());
        assertEquals("plan.docx", ((TextView) screen.findViewById(R.id.name)).getText().toString());
    }
}
