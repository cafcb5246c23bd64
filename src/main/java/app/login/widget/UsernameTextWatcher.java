/*
 * Shows a username field's clear button only while the field has text. When the field becomes
 * empty, it also stores an empty value under the last-login-page username key in ConfigBean.
 */
package app.login.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.branoro.bean.ConfigBean;

public class UsernameTextWatcher implements TextWatcher {
    public View parentView;
    public ImageButton clearButton;

    public UsernameTextWatcher(View parentView, ImageButton clearButton) {
        this.parentView = parentView;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            // Both branches check the current visibility first, so setVisibility runs only on a
            // change; INVISIBLE keeps the button's layout space.
            if (clearButton.getVisibility() != View.INVISIBLE) {
                clearButton.setVisibility(View.INVISIBLE);
            }
            ConfigBean.getInstance().config("sys_last_login_page_username", "");
        } else {
            if (clearButton.getVisibility() != View.VISIBLE) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
