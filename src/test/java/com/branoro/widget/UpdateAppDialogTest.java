package com.branoro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The update dialog: a forced update leaves only "update now" (no cancel, no close, the back key
 * is swallowed); each button closes the dialog and then runs its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppDialogTest {
    private final List<String> clicks = new ArrayList<>();

    private UpdateAppDialog show(boolean force) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        UpdateAppDialog dialog = new UpdateAppDialog.Builder(activity)
                .setTitle("New version 2.0")
                .setContent("Fixes")
                .setForceUpdate(force)
                .setPositiveButton("Update", v -> clicks.add("update"))
                .setNegativeButton("Later", v -> clicks.add("later"))
                .create();
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateNow() {
        UpdateAppDialog dialog = show(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.close_btn).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[update]", clicks.toString());
    }

    @Test
    public void optionalUpdateCanBePutOff() {
        UpdateAppDialog dialog = show(false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_btn).getVisibility());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[later]", clicks.toString());
    }
}
