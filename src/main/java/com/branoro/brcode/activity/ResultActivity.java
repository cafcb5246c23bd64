package com.branoro.brcode.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a scanned code that the app does not act on: its text ("result"), selectable, links marked.
 */
public class ResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence result = getIntent().getCharSequenceExtra("result");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView textView = new TextView(this);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(result == null ? "" : result);
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
        setTitle(com.branoro.connect.R.string.scan_result_title);
    }
}
