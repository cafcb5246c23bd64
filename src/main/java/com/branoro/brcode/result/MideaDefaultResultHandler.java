package com.branoro.brcode.result;

import android.app.Activity;

/**
 * The app's own codes (module, wallet, service number, light-app JSON, cloud): their contents are the
 * code's text as scanned.
 */
public class MideaDefaultResultHandler extends ResultHandler {

    public MideaDefaultResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public CharSequence getDisplayContents() {
        ParsedResult result = getResult();
        if (result instanceof MideaParsedResult) {
            return ((MideaParsedResult) result).getText();
        }
        return super.getDisplayContents();
    }
}
