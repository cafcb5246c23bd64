package app.sticker.emoji.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.drarezo.sticker.emojicon.EmojiconHandler;

/**
 * Watches a text view (Emojix.wrapView) and shows the emoticon codes of its text as images, sized
 * to the view's text.
 */
public class EmojiTextWatcher implements TextWatcher {
    private final TextView textView;

    public EmojiTextWatcher(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EmojiconHandler.addEmojis(textView.getContext(), s, (int) textView.getTextSize());
    }
}
