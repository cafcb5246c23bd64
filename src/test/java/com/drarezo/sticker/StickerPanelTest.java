package com.drarezo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.emojicon.EmojiconEditText;
import com.drarezo.sticker.emojicon.EmojiconHandler;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.ui.StickerAdapter;
import com.drarezo.sticker.ui.StickerFragment;
import com.drarezo.sticker.ui.StickerSortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The emoji panel of the chat input: its first page lists the smileys, and a tapped smiley is
 * typed into the input, which shows it as its image.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    /** The innermost list with items (the page's grid, inside the pager's own list). */
    private static RecyclerView findList(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        return null;
    }

    @Test
    public void tappedSmileyIsTypedIntoTheInput() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StickerCore.getInstance().setUserId("u-panel");
        EmojiconEditText input = new EmojiconEditText(activity);
        StickerFragment panel = StickerFragment.newInstance(true);
        panel.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(T item) {
                StickerFragment.input(input, (Emoticon) item);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper();

        RecyclerView smileys = findList(panel.requireView());
        assertNotNull(smileys);
        assertEquals(EmojiconHandler.getEmoticons().size(), smileys.getAdapter().getItemCount());
        smileys.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        smileys.layout(0, 0, 1080, 1920);
        smileys.getChildAt(0).performClick();

        assertEquals("[微笑]", input.getText().toString());
        Spanned text = input.getText();
        assertEquals(1, text.getSpans(0, text.length(), EmojiconHandler.EmojiconSpan.class).length);
        StickerCore.getInstance().destroy();
    }

    /** The custom stickers' sort screen (from the panel's custom page) keeps its page when it is recreated. */
    @Test
    public void sortScreenSurvivesRecreation() {
        StickerCore.getInstance().setUserId("u-sort");
        ActivityController<StickerSortActivity> sort = Robolectric.buildActivity(StickerSortActivity.class).setup();
        sort.recreate();
        assertEquals(1, sort.get().getSupportFragmentManager().getFragments().size());
        assertNotNull(sort.get().getSupportFragmentManager().getFragments().get(0).getView().getParent());
        StickerCore.getInstance().destroy();
    }
}
