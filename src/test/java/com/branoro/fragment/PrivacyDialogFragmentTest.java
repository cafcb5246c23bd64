package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The privacy agreement a first start asks for: each button closes it and reports its answer. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogFragmentTest {

    private final List<String> answers = new ArrayList<>();

    private Dialog show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PrivacyDialogFragment.start(activity.getSupportFragmentManager(), new PrivacyDialogFragment.PrivacyDialogCallBack() {
            @Override
            public void onAgress() {
                answers.add("agree");
            }

            @Override
            public void onDisAgress() {
                answers.add("disagree");
            }
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeAndDisagreeCloseTheDialogWithTheirAnswer() {
        Dialog dialog = show();
        TextView disagree = dialog.findViewById(R.id.tvDisagree);
        assertEquals("Disagree and exit", disagree.getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_protocol)).getText().toString().contains("Privacy policy"));
        dialog.findViewById(R.id.tvAgree).performClick();
        assertFalse(dialog.isShowing());

        Dialog second = show();
        second.findViewById(R.id.tvDisagree).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("agree", "disagree"), answers);
    }
}
