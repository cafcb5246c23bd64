package com.drarezo.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search box of the lists: an input field and a cancel button beside it (hidden until
 * {@link #showCancelButton(boolean)}). With input off the whole box acts as a button that opens
 * the search screen.
 */
public class McSearchView extends LinearLayout {

    /** Called when the cancel button is pressed. */
    public interface OnCancelListener extends View.OnClickListener {
        void onCancel(View v);

        @Override
        default void onClick(View v) {
            onCancel(v);
        }
    }

    private final EditText editText;
    private final TextView cancelButton;
    private boolean inputEnable;

    public McSearchView(Context context) {
        this(context, null);
    }

    public McSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setId(com.branoro.connect.R.id.search_bar_label);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(android.R.string.search_go);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancelButton = new TextView(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(GONE);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setInputEnable(false);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public boolean getInputEnable() {
        return inputEnable;
    }

    /** Off: the field takes no focus or typing, and a click on it goes to the view's own listener. */
    public void setInputEnable(boolean enable) {
        inputEnable = enable;
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        editText.setCursorVisible(enable);
        editText.setInputType(enable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        editText.setOnClickListener(enable ? null : v -> performClick());
    }

    public void showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
