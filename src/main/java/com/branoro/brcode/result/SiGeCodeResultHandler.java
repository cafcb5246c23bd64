package com.branoro.brcode.result;

import android.app.Activity;

/**
 * A SiGe signing code (JSON or sige:// address): handed on as the scanned text itself.
 */
public class SiGeCodeResultHandler extends ResultHandler {

    public SiGeCodeResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public CharSequence getDisplayContents() {
        String text = getResult().getDisplayResult();
        return text == null ? "" : text.trim();
    }
}
