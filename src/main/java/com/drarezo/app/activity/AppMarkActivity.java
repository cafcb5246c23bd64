/*
 * Lets the user rate an app, named by the "identifier" extra, with stars and an optional comment
 * of at most MAX_LENGTH characters, then sends both through MamSdk's REST client. A header rating
 * bar and a toolbar rating bar mirror each other and the score label. Collapsing the app bar fades
 * the header and swaps the toolbar title for the toolbar rating bar. On a successful submit the
 * activity sets RESULT_OK and finishes, and AppCommentActivity reloads its list when it receives
 * that result.
 */
package com.drarezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.rx.transformer.BindingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@NBSInstrumented
public class AppMarkActivity extends McBaseActivity {

    /**
     * Intent extra key read in onCreate and written by startForResult.
     */
    public static final String IDENTIFIER_EXTRA = "identifier";
    @BindView(com.branoro.wrap.R.id.header_layout)
    public View headLayout;
    @BindView(com.branoro.connect.R.id.app_score_bar)
    public RatingBar mAppScoreBar;
    @BindView(com.branoro.connect.R.id.app_score_label)
    public TextView appScoreLabel;
    @BindView(com.branoro.connect.R.id.comment_area)
    public EditText mCommentArea;
    @BindView(com.branoro.connect.R.id.anonymous)
    public CheckBox mAnonymous;
    @BindView(com.exmidea.R.id.submit)
    public Button mSubmit;
    @BindView(com.branoro.connect.R.id.toolbar_score_bar)
    public RatingBar toolbarRatingbar;
    @BindView(com.branoro.connect.R.id.toolbar_title)
    public AppCompatTextView toolbarTitle;
    @BindView(com.branoro.out.css.R.id.app_bar_layout)
    public AppBarLayout app_bar_layout;
    @BindView(com.branoro.connect.R.id.word_number)
    public TextView numTV;

    /**
     * Passed unchanged to both the score and the comment request.
     */
    public String identifier;
    /**
     * The longest comment; the counter and the truncation in the text watcher use it.
     */
    public static final int MAX_LENGTH = 100;

    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.p_app_detail_mark);
        ButterKnife.bind(this);
        disableToolbarElevation();
        identifier = getIntent().getStringExtra(IDENTIFIER_EXTRA);
        // Runs after ButterKnife.bind, since the bar is null before that. Only the header bar gets
        // the custom tint.
        this.tintRatingBar(mAppScoreBar);
        // A step size of 1 keeps ratings whole, so Math.round and the int cast in submit agree;
        // for example, 4.0 gives "4" and 4.
        mAppScoreBar.setStepSize(1);
        // Each bar's listener sets the other bar to the same rating and rewrites the label, so
        // both stay in step whichever one the user drags.
        mAppScoreBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            appScoreLabel.setText(getString(com.branoro.connect.R.string.app_score_format, String.valueOf(Math.round(rating))));
            toolbarRatingbar.setRating(mAppScoreBar.getRating());
        });
        toolbarRatingbar.setStepSize(1);
        toolbarRatingbar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            mAppScoreBar.setRating(rating);
            appScoreLabel.setText(getString(com.branoro.connect.R.string.app_score_format, String.valueOf(Math.round(rating))));
        });

        // The label starts from the bar's initial rating, before the user touches it.
        appScoreLabel.setText(getString(com.branoro.connect.R.string.app_score_format, String.valueOf(Math.round(mAppScoreBar.getRating()))));
        // The counter starts from the current text; an empty field shows "0/100".
        numTV.setText(this.getEditCommentBuilder(mCommentArea.getText().toString()));
        mCommentArea.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The counter is redrawn only for text within the limit. Over-long text is cut in
                // onTextChanged, and the setText there runs this watcher again with the cut text,
                // which then updates the counter.
                if (editable.length() <= MAX_LENGTH) {
                    numTV.setText(AppMarkActivity.this.getEditCommentBuilder(editable.toString()));
                }
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Example: pasting 120 characters keeps the first 100, moves the cursor to the end
                // and shows a toast.
                if (text.length() > MAX_LENGTH) {
                    String substring = text.toString().substring(0, MAX_LENGTH);
                    mCommentArea.setText(substring);
                    mCommentArea.setSelection(substring.length());
                    ToastUtils.showShort(AppMarkActivity.this.getContext(), com.branoro.connect.R.string.p_session_group_edit_bulltin_max);
                }
            }
        });

        toolbarTitle.setText(getString(com.branoro.connect.R.string.p_app_comment_title));
        app_bar_layout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // Fraction of the app bar scrolled away; for example, offset -150 of a 300 range gives
            // 0.5, and the header and title are drawn at half alpha. Only at full collapse (1)
            // does the toolbar rating bar replace the title.
            float percent = Math.abs((float) verticalOffset) / appBarLayout.getTotalScrollRange();
            headLayout.setAlpha(1 - percent);
            toolbarTitle.setAlpha(1 - percent);
            if (percent >= 1) {
                toolbarTitle.setVisibility(View.GONE);
                toolbarRatingbar.setVisibility(View.VISIBLE);
            } else {
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarRatingbar.setVisibility(View.GONE);
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds the "length/100" counter. The digits are colored R06 when the length equals
     * MAX_LENGTH and A06 otherwise, and the part after the slash is colored M08. Example: "hello"
     * gives "5/100", with A06 on [0,1), no span on the "/" at index 1, and M08 on [2,5).
     */
    private SpannableStringBuilder getEditCommentBuilder(String comment) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        String s = String.valueOf(comment.length());
        spannableStringBuilder.insert(0, s);
        if (comment.length() == MAX_LENGTH) {
            int colorCode = ContextCompat.getColor(this, com.exmidea.R.color.R06);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(colorCode), 0, s.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int colorCode = ContextCompat.getColor(this, com.exmidea.R.color.A06);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(colorCode), 0, s.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.append("/" + MAX_LENGTH);
        int colorCode = ContextCompat.getColor(this, com.exmidea.R.color.M08);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorCode), s.length() + 1,
                spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static void startForResult(Activity activity, int requestCode, String identifier) {
        Intent intent = new Intent(activity, AppMarkActivity.class);
        intent.putExtra(IDENTIFIER_EXTRA, identifier);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Clicks on all the listed views arrive here, but only the view with id
     * com.exmidea.R.id.submit starts a submit; the others only pass through instrumentation.
     */
    @OnClick({2131296438, 2131296746, 2131296427, 2131298477})
    public void onClick(View view) {
        // View.OnClickListener processing
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == com.exmidea.R.id.submit) {
            submit();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submit() {
        // The comment request is built only for non-empty text, while the score is always sent.
        // The int cast turns a rating of 3.0 into 3, and an untouched bar into 0.
        boolean isAnonymous = mAnonymous.isChecked();
        final String comment = mCommentArea.getText().toString();
        Observable commentObservable = null;
        if (!TextUtils.isEmpty(comment)) {
            commentObservable = MamSdk.restClient().addComment(identifier, isAnonymous, comment);
        }
        int score = (int) mAppScoreBar.getRating();
        Observable addScoreObservable = MamSdk.restClient().addScore(identifier, false, score);
        Observable taskObservable = addScoreObservable;
        if (commentObservable != null) {
            // With a comment, both requests run merged, and only the last result is passed on
            // once both have completed, so the screen finishes after both requests.
            taskObservable = Observable.merge(commentObservable, addScoreObservable).takeLast(1);
        }

        // The loading dialog shows on subscribe and hides on termination, whether the request
        // succeeds or fails. On success the activity shows a toast, sets RESULT_OK and finishes. A
        // failure is only logged and the screen stays open, so the user can submit again.
        taskObservable.subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> showLoading())
                .compose(new BindingTransformer<>()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers
                .mainThread()).doOnTerminate(() -> hideTipsDialog()).subscribe(new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) {
                ToastUtils.showShort(AppMarkActivity.this, com.branoro.connect.R.string.p_app_comment_submit_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Throwable ex) {
                MLog.e(ex);
            }
        });
    }

    /**
     * Each touch is reported to NBS gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides bracket the superclass call with NBS begin and end calls; onStop
     * reports only before the call.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        
        super.onRestart();
        
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStop() {
        
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        
        super.onStart();
        
        NBSAppInstrumentation.activityStartEndIns();

    }

    /**
     * Needs the bar's progress drawable to be a LayerDrawable with at least three layers, or the
     * cast or getDrawable fails. Layer 0 is tinted with the empty color and layers 1 and 2 with
     * the star color using SRC_IN. The wrapped layers then form new progress and indeterminate
     * drawables.
     */
    private void tintRatingBar(RatingBar ratingBar) {
        int colorStar = ContextCompat.getColor(this, com.branoro.connect.R.color.app_star_color);
        int colorEmpty = ContextCompat.getColor(this, com.branoro.news.R.color.darkgray);
        LayerDrawable starDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        Drawable[] ld = new Drawable[starDrawable.getNumberOfLayers()];

        ld[0] = DrawableCompat.wrap(starDrawable.getDrawable(0));
        ld[1] = DrawableCompat.wrap(starDrawable.getDrawable(1));
        ld[2] = DrawableCompat.wrap(starDrawable.getDrawable(2));

        ld[0].setColorFilter(colorEmpty, PorterDuff.Mode.SRC_IN);
        ld[1].setColorFilter(colorStar, PorterDuff.Mode.SRC_IN);
        ld[2].setColorFilter(colorStar, PorterDuff.Mode.SRC_IN);
        ratingBar.setProgressDrawable(new LayerDrawable(ld));
        ratingBar.setIndeterminateDrawable(new LayerDrawable(ld));
    }



}
