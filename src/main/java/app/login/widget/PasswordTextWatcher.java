/*
 * Keeps a password field's clear and visibility buttons in step with its text. On each text change
 * it shows the buttons when there is text and hides them when there is none. Once the field is
 * empty it also resets the visibility icon and switches the input back to masked characters. The
 * clear button's showing further depends on the field's current transformation method.
 */
package app.login.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.material.textfield.TextInputEditText;
import com.branoro.connect.R;

public class PasswordTextWatcher implements TextWatcher {

    public TextInputEditText passwordInput;
    public ImageButton clearButton;
    public ImageButton visibilityButton;

    public PasswordTextWatcher(TextInputEditText passwordInput, ImageButton clearButton, ImageButton visibilityButton) {
        this.passwordInput = passwordInput;
        this.clearButton = clearButton;
        this.visibilityButton = visibilityButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtonVisibility(clearButton, s);
        updateButtonVisibility(visibilityButton, s);

        // Resetting on empty means the next text typed starts masked with the default icon, even
        // if the user had revealed the previous text.
        if (TextUtils.isEmpty(s)) {
            visibilityButton.setImageResource(R.drawable.p_start_login_visible);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void updateButtonVisibility(ImageButton button, CharSequence s) {
        // A null button is skipped instead of updated.
        if (button == null) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            // INVISIBLE keeps the button's layout space, and the check skips a redundant
            // setVisibility call.
            if (button.getVisibility() != View.INVISIBLE) {
                button.setVisibility(View.INVISIBLE);
            }
        } else {
            // If the transformation method matches neither case, the clear button keeps whatever
            // visibility it had.
            if (button == clearButton) {
                // Only shown while the input uses one of the two known transformation methods.
                if (passwordInput.getTransformationMethod() != null) {
                    if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                        button.setVisibility(View.VISIBLE);
                    } else if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                        button.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
