/*
 * Shows a chat message's stored translation inside a rounded bubble. It has three states: loading
 * shows only a spinner, done shows the text with an icon, and failed hides the whole layout.
 * refresh reads the stored text off the main thread through the chat pool and then calls
 * translateDone or translateFailed on the main thread.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.widget.textview.McLinkTextView;
import com.branoro.connect.R;
import com.branoro.utils.AppUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ChatTranslateLayout extends ChatBubbleLayout {

    public ProgressBar progressBar;

    public AppCompatTextView doneView;

    public McLinkTextView textView;

    public ChatTranslateLayout(Context context) {
        this(context, null);
    }

    public ChatTranslateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated straight into this view, so the findViewById calls below search
        // its own children.
        RelativeLayout.inflate(getContext(), R.layout.p_session_chat_translate_content, this);
        progressBar = findViewById(R.id.translate_progress);
        textView = findViewById(R.id.translate_text);
        doneView = findViewById(R.id.translate_done);
        doneView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.p_session_chat_translate_done_icon), null, null, null);
    }

    public void refresh(final IMMessage imMessage) {
        // Only common and rich-text chat messages are looked up; any other subtype hides the
        // layout at once. In RxJava, a null stored value makes map throw, which also ends in
        // translateFailed.
        switch (imMessage.getMessageSubType()){
            case MESSAGE_CHAT_COMMON:
            case MESSAGE_CHAT_RICHTEXT:
                //异步加载
                Observable.just(imMessage)
                        .map(msg -> msg.getLocalExtValue("extra_translate_content"))
                        .subscribeOn(AppUtil.chatPool())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::translateDone, throwable -> translateFailed());
                break;
            default:
                translateFailed();
                break;
        }
    }

    /**
     * Sets the spinner-only state, for use while a translation is pending.
     */
    public void showLoading(){
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        doneView.setVisibility(GONE);
    }

    public void translateDone(String text) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        doneView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    /**
     * The children are reset to the spinner arrangement, so making the layout visible again
     * without another call shows only the progress bar.
     */
    public void translateFailed(){
        setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        doneView.setVisibility(GONE);
    }
}
