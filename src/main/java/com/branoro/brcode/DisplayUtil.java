package com.branoro.brcode;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics for the scanner's framing box, and the scan mode the user last chose (barcode mode
 * draws a wide, low box).
 */
public class DisplayUtil {
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;
    public static boolean barcodeScanMode = false;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
