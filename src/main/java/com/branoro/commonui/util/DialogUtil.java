/*
 * Builds two kinds of modal dialog for an Activity: a small square one holding a radial progress
 * widget, and a translucent loading dialog with an optional message. The methods only create and
 * configure the Dialog and never call show(), so the caller must show it and later dismiss it.
 * Both inflate layouts and styles from this module's resources.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.drarezo.util.SizeUtils;
import com.branoro.commonui.R;
import com.branoro.commonui.widget.RadialProgressWidget;

@Deprecated
public class DialogUtil {


    @NonNull
    public static Dialog showDialog(@NonNull Activity activity) {
        // Passing null keeps whatever text the loading layout already defines.
        return showDialog(activity, null);
    }

    public static Dialog showRadialProgressDialog(Activity activity, String message) {
        Dialog dialog = new Dialog(activity, R.style.common_dialog);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.view_common_radial_progress, null);
        RadialProgressWidget radialProgressView = v.findViewById(R.id.radial_view);
        radialProgressView.setSecondaryText(message);
        // Progress starts at zero and touch is disabled so the user cannot drag the value; the
        // caller updates it through the widget.
        radialProgressView.setCurrentValue(0);
        radialProgressView.setTouchEnabled(false);
        dialog.setContentView(v);
        // Not cancelable, so Back and outside taps cannot close it; only the caller's dismiss()
        // can.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Width and height are both 100dp converted to pixels, e.g. 200px at density 2, giving a
        // square window.
        lp.height = lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        window.setAttributes(lp);
        return dialog;
    }

    public static Dialog showDialog(Activity activity, String message) {
        View view = activity.getLayoutInflater().inflate(R.layout.view_loading_dialog, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets 22dp horizontal and 10dp vertical margins around the inner layout, converted to
        // pixels for this screen.
        int dv_dp_10 = SizeUtils.dp2px(activity, 10.0f);
        int dv_dp_22 = SizeUtils.dp2px(activity, 22.0f);
        params.setMargins(dv_dp_22, dv_dp_10, dv_dp_22, dv_dp_10);
        view.findViewById(R.id.loading_layout_ll).setLayoutParams(params);

        TextView tv = view.findViewById(R.id.dialog_text);
        // An empty or null message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.loading_dialog);
        builder.setTitle(null);
        builder.setView(view);
        Dialog dialog = builder.create();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha 0.9 makes the whole dialog window slightly see-through.
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        return dialog;
    }

}
