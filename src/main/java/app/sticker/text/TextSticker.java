/*
 * Draws a block of text as a sticker sized to fit the wrapped text. bindData sets the color, lays
 * the text out and sets the sticker size; onDraw paints that layout at the frame's top-left
 * corner.
 */
package app.sticker.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.drarezo.pictureprocess.core.sticker.IMGStickerX;

import app.module.picture.style.TextStyleData;

public class TextSticker extends IMGStickerX {
    public TextPaint paint;
    public StaticLayout layout;
    public TextStyleData data;

    public TextSticker(TextStyleData data) {
        // The paint must exist before bindData runs, since bindData uses it; the text size is 22
        // sp converted with the system display metrics.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, Resources.getSystem().getDisplayMetrics()));
        bindData(data);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(frame.left, frame.top);
        layout.draw(canvas);
        canvas.restore();
    }

    public void bindData(TextStyleData data) {
        this.data = data;
        paint.setColor(data.getColor());

        // Lines wrap at 80 percent of the screen width, for example 864 px on a 1080 px screen,
        // with no extra line spacing.
        layout = new StaticLayout(data.getText(), paint, Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * .8F), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        float w = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            w = Math.max(w, layout.getLineWidth(i));
        }

        // the sticker is as wide as its widest line
        setSize(w, layout.getHeight());
    }
}
