package com.branoro.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A dialog shown through McDialogFragment, when the screen under it is made again (a rotation). */
@RunWith(RobolectricTestRunner.class)
public class McDialogFragmentTest {

    @Test
    public void aRecreatedFragmentClosesInsteadOfShowingAnEmptyDialog() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        McDialogFragment.newInstance(new AlertDialog.Builder(screen.get()).setMessage("Update now?").create())
                .show(screen.get().getSupportFragmentManager());
        ShadowLooper.idleMainLooper();

        screen.recreate();
        ShadowLooper.idleMainLooper();

        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(McDialogFragment.TAG));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
