package com.drarezo.sticker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.widget.TextView;

import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.emojicon.EmojiconHandler;
import com.drarezo.sticker.emojicon.Emojix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A text view wrapped by Emojix (as the chat's rich text view is) shows each registered smiley
 * code of its text as that smiley's image; other bracketed text stays text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiconTextTest {

    @Test
    public void smileyCodesBecomeImageSpans() {
        Application app = RuntimeEnvironment.getApplication();
        StickerCore.initEmojiconData();
        TextView view = new TextView(app);
        Emojix.wrapView(view);

        view.setText("hi [微笑][NICE] and [not a smiley]");

        Spanned text = (Spanned) view.getText();
        EmojiconHandler.EmojiconSpan[] spans = text.getSpans(0, text.length(), EmojiconHandler.EmojiconSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(7, text.getSpanEnd(spans[0]));
        assertEquals("smiley_weixiao", spans[0].face.resName);
        assertEquals("smiley_nice", spans[1].face.resName);
        assertEquals(7, text.getSpanStart(spans[1]));
        assertEquals((int) view.getTextSize(), spans[0].getDrawable().getBounds().width());
    }
}
