/*
 * Shows the details of one module passed in the launching intent: its icon, name, size, version
 * and summary, its rating and comment count, a horizontal strip of snapshot images, and up to
 * three comments. onCreate binds the views, reads the module and calls afterViews. afterViews
 * wires the lists and click handlers and starts two requests. updateData fetches the score and the
 * comment count, and its final step fills the header and then requests the snapshots.
 * handleCommentData fetches the first comments. Results from the mark and all-comments screens,
 * and EventBus events about the same module, reload data or update the two progress buttons
 * together.
 */
package com.drarezo.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.rx.transformer.BindingTransformer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.drarezo.app.adapter.AppCommentAdapter;
import com.drarezo.app.adapter.AppSnapshotAdapter;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.mam.model.Comment;
import com.drarezo.mam.model.CommentAndScore;
import com.branoro.utils.FileUtil;
import com.drarezo.util.SizeUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.PicViewerActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.commonui.widget.ProgressButton2;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Snapshot;
import com.branoro.widget.SpacesItemDecoration;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用详情
 */
@SuppressLint("CheckResult")
public class ModuleDetailActivity extends McBaseActivity {
    /**
     * start stores the module under this key, and onCreate reads it back with getSerializableExtra
     * and a cast to ModuleInfo.
     */
    public static final String MODULE_EXTRA = "module";
    public static final String COMMENT_COUNT = "count";
    /**
     * Shared by the mark screen and the all-comments screen, so an OK result from either one
     * triggers the same reload in onActivityResult.
     */
    public static final int REQUEST_CODE = 101;

    @BindView(R.id.app_icon)
    public ImageView app_icon;
    @BindView(R.id.app_name)
    public TextView app_name;
    @BindView(R.id.app_size)
    public TextView app_size;
    @BindView(R.id.app_version)
    public TextView app_version;
    @BindView(R.id.app_info)
    public TextView app_info;

    /**
     * The header button and the toolbar button run the same click handler and are always updated
     * as a pair, so both show the same download state.
     */
    @BindView(R.id.progress_button)
    public ProgressButton2 progressButton;

    @BindView(R.id.toolbar_progress_button)
    public ProgressButton2 toolbarProgressButton;

    @BindView(com.branoro.out.css.R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.comments)
    public RecyclerView commentsList;
    @BindView(R.id.app_score_bar)
    public RatingBar appScoreBar;

    @BindView(R.id.app_score)
    public TextView appScore;

    @BindView(R.id.app_comment_count)
    public TextView appCommentCount;

    @BindView(com.branoro.out.css.R.id.app_bar_layout)
    public AppBarLayout app_bar_layout;

    @BindView(R.id.toolbar_title)
    public AppCompatTextView toolbarTitle;

    @BindView(com.branoro.wrap.R.id.header_layout)
    public View headLayout;

    @BindView(R.id.view_all)
    public AppCompatTextView viewAllTV;

    /**
     * Stays 0 until updateData succeeds, and refreshView shows whatever value it holds.
     */
    public int commentNum;
    public int score;
    public ModuleInfo module;
    /**
     * Only the DownloadInterruption handler reads and clears this flag, and that handler does
     * nothing while it is false.
     */
    public boolean isUpdating;

    public AppSnapshotAdapter mAdapter;
    public AppCommentAdapter mCommentAdapter;

    public ModuleBean moduleBean;


    public static void start(Context context, ModuleInfo module) {
        Intent intent = new Intent(context, ModuleDetailActivity.class);
        intent.putExtra(MODULE_EXTRA, module);
        context.startActivity(intent);
    }


    /**
     * Must run after ButterKnife.bind and after module is read, because it touches the bound views
     * and both requests use module.getIdentifier().
     */
    private void afterViews() {
        moduleBean = ModuleBean.getInstance(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pauses Glide image requests while the snapshot strip is scrolling and resumes them once
        // it is idle, so images are not decoded mid-fling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtil.resume(recyclerView.getContext());
                } else {
                    GlideUtil.pause(recyclerView.getContext());
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        commentsList.setLayoutManager(linearLayoutManager);
        // Adds 16dp of spacing between comment rows, converted to pixels for this screen's
        // density.
        commentsList.addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(this, 16)));
        tintRatingBar(appScoreBar);
        progressButton.setOnClickListener(v -> clickProgressButton());
        toolbarProgressButton.setOnClickListener(v -> clickProgressButton());
        findViewById(R.id.to_mark).setOnClickListener(v -> clickMark());
        findViewById(R.id.want_comment).setOnClickListener(v -> clickMark());
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // opens the all-comments screen once.
        RxView.clicks(viewAllTV).throttleFirst(1, TimeUnit.SECONDS)//限制1秒内连续点击
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> viewAllComment());

        // The header is only filled in updateData's final step, so it stays empty until the score
        // request completes.
        updateData();
        handleCommentData();
    }

    private void clickMark() {
        AppMarkActivity.startForResult(this, REQUEST_CODE, module.getIdentifier());
    }

    /**
     * Requests the snapshots for this module's identifier and version. A failure is only logged,
     * so the strip keeps whatever visibility it had.
     */
    private void getSnapshot() {
        MamSdk.restClient().getSnapshots(module.getIdentifier(), module.getVersion())
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<List<Snapshot>>>() {

                    @Override
                    public void onFailed(Throwable ex) {
                        MLog.e(ex);
                    }

                    @Override
                    public void onSuccess(Result<List<Snapshot>> result) {
                        refreshSnapshot(result.getData());
                    }
                });
    }

    /**
     * Requests the comment list with 0 as the second argument and keeps at most three entries for
     * the preview. A failure anywhere in the chain, including in the map steps, reaches the error
     * consumer and is logged.
     */
    @SuppressLint("CheckResult")
    private void handleCommentData() {
        MamSdk.restClient().getCommentList(module.getIdentifier(), 0)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(new BindingTransformer<>())
                .compose(bindToLifecycle())
                .map(listResult -> listResult.getData().getList())
                .map(comments -> {
                    // Example: with 5 comments, subList(0, 3) returns a view of the first three.
                    // With 2 comments, the list passes through unchanged.
                    if (comments.size() > 3) {
                        return comments.subList(0, 3);
                    } else {
                        return comments;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshComments, ex -> MLog.e(ex));
    }

    /**
     * The adapter is created on the first call and reused later, so a reload after marking
     * replaces the comments without resetting the list's adapter.
     */
    private void refreshComments(List<Comment> comments) {
        if (mCommentAdapter == null) {
            mCommentAdapter = new AppCommentAdapter();
            commentsList.setAdapter(mCommentAdapter);
        }
        mCommentAdapter.setComments(comments);
    }

    /**
     * A non-empty result gets a fresh adapter whose click listener opens the picture viewer at the
     * tapped position. An empty result hides both the strip and its label.
     */
    private void refreshSnapshot(List<Snapshot> snapshots) {
        if (snapshots.size() > 0) {
            mAdapter = new AppSnapshotAdapter();
            mAdapter.setListener((urls, position) -> {
                Intent intent = new Intent(getContext(), PicViewerActivity.class);
                intent.putExtra("urls", urls);
                intent.putExtra("url_pos", position);
                startActivity(intent);
            });
            recyclerView.setAdapter(mAdapter);
            mAdapter.setSnapshots(snapshots);
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.preview_label).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.preview_label).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header only when a module is present and puts both buttons in state 3 with the
     * open text. The score, the comment count and the collapsing-toolbar behaviour are applied
     * after that, outside the null check.
     */
    private void refreshView() {
        if (this.module != null) {
            progressButton.setEnabled(true);
            toolbarProgressButton.setEnabled(true);

            GlideUtil.loadModuleIcon(app_icon, module.getIcon());
            app_name.setText(module.getName());

            // The size is multiplied by 1024 before formatting. For example, a size of 500 is
            // passed as 512000.
            app_size.setText(getString(R.string.app_size_format, FileUtil.formatFileSize(module.getSize() * 1024)));
            app_version.setText(getString(R.string.app_version_format, module.getVersion()));

            // Widget type 1 hides both version and size. Separately, a size of 0 hides the size
            // row.
            if (module.getWidgetType() == 1) {
                app_version.setVisibility(View.GONE);
                app_size.setVisibility(View.GONE);
            }

            if (module.getSize() == 0) {
                app_size.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(module.getSummary())) {
                app_info.setText(getString(R.string.mc_no_des));
            } else {
                app_info.setText(module.getSummary());
            }

            progressButton.setState(3);
            toolbarProgressButton.setState(3);
            progressButton.setCurrentText(R.string.open_app);
            toolbarProgressButton.setCurrentText(R.string.open_app);
        }
        // These use the fields as they stand, so if the score request failed they show 0.
        appScore.setText(getString(R.string.p_app_detail_rate, score));
        appScoreBar.setRating(score);
        appCommentCount.setText(getString(R.string.p_app_detail_comment_count, commentNum));

        toolbarTitle.setText(module.getName());
        toolbarTitle.setAlpha(0);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarProgressButton.setAlpha(0);
        toolbarProgressButton.setVisibility(View.VISIBLE);
        // rate is the fraction of the collapse range scrolled. For example, an offset of -150 with
        // a range of 300 gives 0.5, so the header fades to 0.5 while the toolbar title and button
        // rise to 0.5. When fully collapsed the rate is 1.
        app_bar_layout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            float rate = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
            headLayout.setAlpha(1 - rate);
            toolbarTitle.setAlpha(rate);
            toolbarProgressButton.setAlpha(rate);
        });
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with at least three layers. Layer 0 (the
     * empty stars) is tinted gray and layers 1 and 2 get the star colour. SRC_IN keeps each
     * layer's shape and replaces its colour, and the same tinted layers back both the progress and
     * the indeterminate drawables.
     */
    private void tintRatingBar(RatingBar ratingBar) {
        int color = ContextCompat.getColor(this, R.color.app_star_color);
        int colorGray = ContextCompat.getColor(this, com.branoro.news.R.color.darkgray);

        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        Drawable[] drawables = new Drawable[stars.getNumberOfLayers()];
        drawables[0] = DrawableCompat.wrap(stars.getDrawable(0));
        drawables[1] = DrawableCompat.wrap(stars.getDrawable(1));
        drawables[2] = DrawableCompat.wrap(stars.getDrawable(2));

        drawables[0].setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
        drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawables[2].setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ratingBar.setProgressDrawable(new LayerDrawable(drawables));
        ratingBar.setIndeterminateDrawable(new LayerDrawable(drawables));
    }

    /**
     * Runs on create, after an OK result, and on change or fail events for this module. Each run
     * shows the loading dialog on subscribe and finishes by hiding it, refreshing the view and
     * fetching the snapshots again.
     */
    private void updateData() {
        MamSdk.restClient().getCommentAndScore(module.getIdentifier())
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .compose(new BindingTransformer<>())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<CommentAndScore>>() {

                    @Override
                    public void onSuccess(Result<CommentAndScore> result) {
                        ModuleDetailActivity.this.commentNum = result.getData().getCommentNum();
                        ModuleDetailActivity.this.score = result.getData().getScore();
                        // The "view all" link appears only when there is at least one comment.
                        if (commentNum > 0) {
                            viewAllTV.setVisibility(View.VISIBLE);
                        } else {
                            viewAllTV.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        MLog.e(ex);
                    }

                    @Override
                    public void onFinal() {
                        hideTipsDialog();
                        refreshView();
                        getSnapshot();
                    }
                });
    }

    private void viewAllComment() {
        AppCommentActivity.startForResult(this, REQUEST_CODE, module.getIdentifier());
    }


    /**
     * Delegates to ModuleUIHelper with the current module, whose state the progress events keep up
     * to date.
     */
    public void clickProgressButton() {
        ModuleUIHelper.handleModuleClick(this, module);
    }

    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with this request code reloads, so cancelled or unrelated results
        // leave the screen as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            updateData();
            handleCommentData();
        }
    }

    /**
     * The order matters: the layout must be set before binding, and afterViews needs both the
     * bound views and the module.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_detail);
        ButterKnife.bind(this);
        module = (ModuleInfo) getIntent().getSerializableExtra(MODULE_EXTRA);
        disableToolbarElevation();
        afterViews();
    }

    /**
     * Ignores events with no module, and reloads only when the identifier matches this screen's
     * module.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (event.getModule() == null || module == null) return;
        if (event.getModule().getIdentifier().equals(module.getIdentifier())) {
            updateData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (event.getModule() == null || module == null) return;
        if (event.getModule().getIdentifier().equals(module.getIdentifier())) {
            updateData();
        }
    }

    /**
     * Copies the download state and progress from a matching event into the module. When the state
     * is 3, buildNo is copied to oldBuildNo. The display type is capped at 2 (3 becomes 2, 1 stays
     * 1), and then both buttons are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (TextUtils.equals(event.getModuleId(), module.getIdentifier())) {
            module.setState(event.getState());
            module.setTag(event.getProgress());
            if (module.getState() == 3) {
                module.setOldBuildNo(module.getBuildNo());
            }
            module.setDisplayType(Math.min(2, module.getDisplayType()));
            ModuleUIHelper.updateProgressButton(module, progressButton);
            ModuleUIHelper.updateProgressButton(module, toolbarProgressButton);
        }
    }

    /**
     * Not filtered by module. It resets the state to 1 only while isUpdating is set, and clears
     * the flag so a repeated event does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        if (isUpdating) {
            isUpdating = false;
            module.setState(1);
            ModuleUIHelper.updateProgressButton(module, progressButton);
            ModuleUIHelper.updateProgressButton(module, toolbarProgressButton);
        }
    }
}
