/*
 * Draws a flash indicator image, chosen by whether ViewfinderView.bLight is set, stretched into an
 * x-by-y box centered on the canvas's current origin.
 */
package card.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import dalravex.cardrec.RecCardManager;
import dalravex.cardrec.ViewfinderView;

@NBSInstrumented
public class FlashOverlay {

    public static final String TAG = "l";

    public static final float DEFAULT_SCALE = 5.0f;
    public static final int DEFAULT_DPI = 96;

    /**
     * Width and height of the indicator box in canvas units, despite the names.
     */
    public float x,y;
    public FlashOverlay(float w, float h) {
        x = w;
        y = h;
    }


    public void drawFlashIndicator(final Canvas canvas, Context context) {
        // save and restore keep the centering translate from affecting later drawing on this
        // canvas.
        canvas.save();
        int id = ViewfinderView.bLight ? ResourceUtil.getIdentifier(RecCardManager.getInstance().getLastResult(), "drawable", "flashonquad") : ResourceUtil.getIdentifier(RecCardManager.getInstance().getLastResult(), "drawable", "quadflash");
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), id);
        // center the image on the current origin.
        canvas.translate(-x/2 , -y/2);

        // For x=200 and y=100, the translate is (-100,-50) and dest is (0,0,200,100), so the image
        // spans -100..100 by -50..50 around the original origin.
        drawBitmapScaled(canvas, bitmap, 0, 0,(int) x, (int)y, 0, 0);
        canvas.restore();
    }

    public void drawBitmapScaled(Canvas canvas,
                                 final Bitmap bitmap, final int x, final int y,
                                 final int drawWidth, final int drawHeight,
                                 final int srcX, final int srcY) {
        final Rect src = new Rect();
        final Rect dest = new Rect();

        src.left = srcX;
        src.top = srcY;
        src.right = srcX + drawWidth;
        src.bottom = srcY + drawHeight;

        dest.left = x;
        dest.top = y;
        dest.right = x + drawWidth;
        dest.bottom = y + drawHeight;

        // A null source rect draws the whole bitmap stretched to dest, whatever its own size.
        canvas.drawBitmap(bitmap, null, dest, null);
    }

}
