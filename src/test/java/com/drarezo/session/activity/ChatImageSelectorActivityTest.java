package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.model.GalleryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The image selector previews the caller's pictures; the ones ticked there come back to the
 * caller on send, with the "original" choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImageSelectorActivityTest {

    private static GalleryInfo picture(String path, boolean checked) {
        GalleryInfo info = new GalleryInfo();
        info.setData(path);
        info.setSize(2048);
        info.setCheck(checked);
        return info;
    }

    @Test
    public void returnsTheChosenPicturesToItsCaller() {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        ArrayList<GalleryInfo> gallery = new ArrayList<>(Arrays.asList(
                picture(dir + "/a.jpg", true), picture(dir + "/b.jpg", false), picture(dir + "/c.jpg", false)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatImageSelectorActivity.class)
                .putExtra(ChatImageSelectorActivity.DATA_EXTRA, gallery)
                .putExtra(ChatImageSelectorActivity.SHOW_ORIGINAL_BOX_EXTRA, true);
        ChatImageSelectorActivity screen = Robolectric.buildActivity(ChatImageSelectorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The third picture is ticked too, and the original is asked for.
        screen.viewPager.setCurrentItem(2, false);
        TextView title = screen.getToolbar().findViewById(screen.getToolbarTitleId());
        assertEquals("3/3", title.getText().toString());
        screen.select_check.setChecked(true);
        screen.original_check.setChecked(true);
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(shadow.clickMenuItem(R.id.action_send));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(Arrays.asList(dir + "/a.jpg", dir + "/c.jpg"), result.getStringArrayListExtra("files"));
        assertTrue(result.getBooleanExtra(ChatImageSelectorActivity.IS_ORIGINAL_EXTRA, false));
    }

    @Test
    public void sendShowsWithItsCountOnceAPictureIsTicked() {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        ArrayList<GalleryInfo> gallery = new ArrayList<>(Arrays.asList(picture(dir + "/a.jpg", false), picture(dir + "/b.jpg", false)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatImageSelectorActivity.class)
                .putExtra(ChatImageSelectorActivity.DATA_EXTRA, gallery);
        ChatImageSelectorActivity screen = Robolectric.buildActivity(ChatImageSelectorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.getToolbar().getMenu().findItem(R.id.action_send).isVisible());

        screen.select_check.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem send = screen.getToolbar().getMenu().findItem(R.id.action_send);
        assertTrue(send.isVisible());
        assertEquals("Send (1/2)", send.getTitle().toString());
    }
}
