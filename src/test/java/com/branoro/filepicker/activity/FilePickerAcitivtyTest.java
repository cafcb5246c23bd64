package com.branoro.filepicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picker's "all files" view lists a folder's entries; a picked file comes back on send. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerAcitivtyTest {

    private static void write(File f, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.file_picker_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsAFolderAndReturnsThePickedFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");
        docs.mkdirs();
        write(new File(docs, "b.txt"), 20);
        write(new File(docs, "a.txt"), 10);
        write(new File(docs, ".hidden"), 5);

        FilePickerAcitivty screen = Robolectric.buildActivity(FilePickerAcitivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar title opens the view chooser; its second entry is "all files".
        screen.toolbarTitleView.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.phoneLayout.getVisibility());

        RecyclerView list = screen.phoneFragment.phone_recycler_view;
        List<String> rootNames = shownNames(list);
        int docsRow = rootNames.indexOf("Docs");
        list.findViewHolderForAdapterPosition(docsRow).itemView.performClick();
        // Hidden files stay out, the rest sorted by name.
        assertEquals(Arrays.asList("a.txt", "b.txt"), shownNames(list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(String.format(screen.getString(R.string.file_picker_send), 1),
                ((TextView) screen.findViewById(R.id.file_picker_send)).getText().toString());
        screen.findViewById(R.id.file_picker_send).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<String> picked = shadowOf(screen).getResultIntent().getStringArrayListExtra(FilePickerAcitivty.DATA);
        assertNotNull(picked);
        assertEquals(Arrays.asList(new File(docs, "b.txt").getPath()), picked);
    }
}
