/*
 * Presents a bottom-sheet language picker with English, Chinese, Japanese and cancel rows.
 * onCreateDialog inflates the sheet and routes all four clicks to onClick, which hands off to
 * initOnClick. For a language row, the row's tag is compared with the language read from
 * LocaleHelper. Only when they differ is the LanguageListener told the chosen code, and the sheet
 * is dismissed either way. The listener is read at click time, so it has to be set through
 * listener(...) before a row is tapped; with none set, taps only dismiss.
 */
package com.drarezo.start.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.util.LocaleHelper;
import com.branoro.connect.R;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Locale;

@NBSInstrumented
public class LanguageFragment extends AppCompatDialogFragment implements View.OnClickListener {

    // 0: other (English), 1: Simplified Chinese, 2: Japanese
    public int mLanguage = 0;

    /**
     * Maps the locale's language code onto the 0/1/2 scheme. Anything other than Chinese or
     * Japanese, null included, falls to 0.
     */
    @McAspect
    private void getLanguage() {
        String currentLanguage = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), currentLanguage)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), currentLanguage)) {
            mLanguage = 2;
        } else {
            mLanguage = 0;
        }
    }

    /**
     * The view id picks the language code sent to the listener. The cancel row reaches default and
     * only dismisses.
     */
    @McAspect
    private void initOnClick(View v,LanguageListener listener) {
        TextView textView = (TextView) v;

        switch (v.getId()) {
            case R.id.language_en:

                // The listener null check comes first, so with no listener the tag is never parsed
                // and mLanguage is left untouched.
                if (listener != null && checkLanguageValueChange(v.getTag())) {
                    listener.onLanguageSelected(mLanguage, "en", textView.getText());
                }

                break;
            case R.id.language_cn:
              if (listener != null && checkLanguageValueChange(v.getTag())) {
                listener.onLanguageSelected(mLanguage, "zh", textView.getText());
              }
              break;
            case R.id.language_jp:
              if (listener != null && checkLanguageValueChange(v.getTag())) {
                listener.onLanguageSelected(mLanguage, "ja", textView.getText());
              }
              break;
            default:

                break;
        }

        dismiss();
    }

    @McAspect
    private void initView(View view) {
        view.findViewById(R.id.language_en).setOnClickListener(this);
        view.findViewById(R.id.language_cn).setOnClickListener(this);
        view.findViewById(R.id.language_jp).setOnClickListener(this);
        view.findViewById(R.id.language_cancel).setOnClickListener(this);
    }

    public interface LanguageListener {
        void onLanguageSelected(int lastLanguage, String language, CharSequence languageName);
    }


    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    /**
     * Refreshes mLanguage from the current locale, then parses the tag as an int; a differing
     * value is stored and true is returned. Example: a Japanese locale gives 2, and a tag of "0"
     * differs, so mLanguage becomes 0 and the listener receives 0. A null tag, or one equal to the
     * current value, returns false. A non-numeric tag makes Integer.valueOf throw
     * NumberFormatException.
     */
    public boolean checkLanguageValueChange(Object o) {
        getLanguage();
        if (o != null && Integer.valueOf(o.toString()) != mLanguage) {
            mLanguage = Integer.valueOf(o.toString());
            return true;
        }
        return false;
    }


    public LanguageListener listener;

    public LanguageFragment listener(LanguageListener l) {
        this.listener = l;
        return this;
    }

    @Override
    public void onClick(View v) {
      NBSActionInstrumentation.onClickEventEnter(v);
      initOnClick(v,listener);
      dismiss();
      NBSActionInstrumentation.onClickEventExit();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The layout is inflated with no parent because the sheet itself is its container. Click
        // wiring has to follow inflation, since initView looks the rows up in that view.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        View dialogView = View.inflate(getContext(), R.layout.fragment_language, null);
        dialog.setContentView(dialogView);
        initView(dialogView);
        return dialog;
    }

    /**
     * Uses the class name as the fragment tag in the activity's support fragment manager.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), LanguageFragment.class.getName());
    }

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @NBSInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @NBSInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
