package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.branoro.connect.R;
import com.branoro.events.ShowLoadingDialogEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A screen on McBaseActivity: setContentView gives it a toolbar with its title and a back button
 * that closes it, and a ShowLoadingDialogEvent posted anywhere shows its loading dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class McBaseActivityTest {

    public static class TitledScreen extends McBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        @Override
        public int getActionBarTitle() {
            return R.string.app_name;
        }
    }

    @Test
    public void screenStartsWithItsToolbarTitleAndBackButton() {
        ActivityController<TitledScreen> controller = Robolectric.buildActivity(TitledScreen.class).setup();
        TitledScreen screen = controller.get();

        Toolbar toolbar = screen.getToolbar();
        assertNotNull(toolbar);
        assertTrue(screen.generatedToolbar);
        TextView title = toolbar.findViewById(android.R.id.text1);
        assertEquals(screen.getString(R.string.app_name), title.getText().toString());

        screen.getNavigationButton().performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showLoadingEventShowsTheLoadingDialog() {
        TitledScreen screen = Robolectric.buildActivity(TitledScreen.class).setup().get();
        EventBus.getDefault().post(new ShowLoadingDialogEvent());
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isShowing());
    }
}
