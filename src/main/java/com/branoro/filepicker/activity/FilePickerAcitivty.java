/*
 * Lets the user pick up to ten files and returns their paths to the caller. Two fragments are
 * attached at creation, a category view and a phone file browser, each in its own frame. The
 * toolbar title switches between them by toggling frame visibility, so both fragments keep their
 * state. Selection changes go through handleFilePath and containsPath, which keep fileList and
 * pathSet in step and refresh the size and count labels. Send returns RESULT_OK with the paths
 * under DATA. Back returns RESULT_CANCELED with the same list.
 */
package com.branoro.filepicker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarezo.base.BaseActivity;
import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryFragment;
import com.branoro.filepicker.fragment.PhoneFragment;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 文件选择类
 *
 */
@NBSInstrumented
public class FilePickerAcitivty extends BaseActivity implements View.OnClickListener {
    public static final String DATA = "data";
    public static final int FILE_CODE = 1;
    public TextView file_picker_size;
    public TextView file_picker_send;
    public String sizeStr;
    public String sendStr;
    public FrameLayout categoryLayout;
    public FrameLayout phoneLayout;
    /**
     * Lookup mirror of fileList; handleFilePath adds to and removes from both together, so they
     * always hold the same paths.
     */
    public HashSet<String> pathSet;
    /**
     * Selected paths in pick order; this list goes back to the caller under DATA with either
     * result code.
     */
    public ArrayList<String> fileList;
    /**
     * Sort menu labels: showSortDialog picks file_picker_more1Str while hidden files are shown.
     * Both arrays must list name, size, time and the hidden toggle in that order to match the
     * switch there.
     */
    public String[] file_picker_moreStr;
    public String[] file_picker_more1Str;
    public CategoryFragment categoryFragment;
    public PhoneFragment phoneFragment;

    public TextView toolbarTitleView;
    public String categoryTitle;
    public String allTitle;

    /**
     * Arrow at the right of the title: collapseImage normally, and expandImage only while the
     * title chooser dialog is open.
     */
    public Drawable collapseImage;
    public Drawable expandImage;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(R.layout.file_picker);
        file_picker_size = (TextView) findViewById(R.id.file_picker_size);
        file_picker_send = (TextView) findViewById(R.id.file_picker_send);
        categoryLayout = (FrameLayout) findViewById(R.id.file_picker_category_layout);
        phoneLayout = (FrameLayout) findViewById(R.id.file_picker_phone_layout);
        file_picker_send.setOnClickListener(this);

        fileList = new ArrayList<>();
        pathSet = new HashSet<>();

        sizeStr = getString(R.string.file_picker_size);
        sendStr = getString(R.string.file_picker_send);
        file_picker_moreStr = getResources().getStringArray(R.array.file_picker_more);
        file_picker_more1Str = getResources().getStringArray(R.array.file_picker_more1);

        // Runs before anything is selected, so the labels start at size 0 and count 0.
        updateText();
        phoneFragment = new PhoneFragment();
        categoryFragment = new CategoryFragment();
        // Both fragments are attached now and never replaced later; showCategory then hides the
        // phone frame, so switching views is only a visibility change.
        replaceFragment(phoneFragment, R.id.file_picker_phone_layout);
        replaceFragment(categoryFragment, R.id.file_picker_category_layout);
        showCategory();

        categoryTitle = getString(R.string.file_picker_category);
        allTitle = getString(R.string.file_picker_all);
        setToolbarTitle(categoryTitle);

        collapseImage = ContextCompat.getDrawable(this, R.drawable.file_picker_collapse);
        expandImage = ContextCompat.getDrawable(this, R.drawable.file_picker_expand);

        //初始化标题
        Observable.just(getToolbar())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<androidx.appcompat.widget.Toolbar, TextView>() {
                    @Override
                    public TextView apply(androidx.appcompat.widget.Toolbar toolbar) throws Exception {
                        // The title TextView is found inside the toolbar by getToolbarTitleId. The
                        // next step gives it the collapse arrow and routes its clicks to onClick.
                        // bindToLifecycle ends the subscription with this activity.
                        return (TextView) getToolbar().findViewById(getToolbarTitleId());
                    }
                })
                .doOnNext(new Consumer<TextView>() {
                    @Override
                    public void accept(TextView toolbarTitle) throws Exception {
                        toolbarTitleView = toolbarTitle;
                        toolbarTitleView.setCompoundDrawablePadding(10);
                        toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseImage, null);
                        toolbarTitleView.setOnClickListener(FilePickerAcitivty.this);
                    }
                })
                .compose(bindToLifecycle())
                .subscribe();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CharSequence title = toolbarTitleView.getText();
        // The more menu exists only while the title reads allTitle, that is, while the phone view
        // shows. Choosing a title calls invalidateOptionsMenu, so this check runs again.
        if (TextUtils.equals(title, allTitle)) {
            getMenuInflater().inflate(R.menu.file_picker_more, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        // action_more opens the sort dialog, and the result of super is still what gets returned.
        if (item.getItemId() == R.id.action_more) {
            showSortDialog();
        }
        boolean isOnOptionItemSelected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return isOnOptionItemSelected;
    }

    @Override public void onStart() {
        // These lifecycle overrides only wrap the super call in performance instrumentation hooks.
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * fragment 跳转
     */
    public void replaceFragment(Fragment fragment, int addRes) {
        try {
            String fragmentName = fragment.getClass().getName();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The fragment's class name is its tag. commitAllowingStateLoss avoids the exception a
            // plain commit throws once state has been saved, and any other exception is printed
            // and swallowed.
            transaction.replace(addRes, fragment, fragmentName);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回处理
     */
    @Override
    public void onBackPressed() {
        // In the phone view the fragment handles back first, and the picker closes only when
        // goBack returns false. super.onBackPressed is never called, so if neither frame is
        // visible back does nothing.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            if (!phoneFragment.goBack()) {
                cancel();
            }
        } else if (categoryLayout.getVisibility() == View.VISIBLE) {
            cancel();
        }
    }

    /**
     * 取消选择，带回已选文件列表并关闭页面
     */
    private void cancel() {
        Intent intent = new Intent();
        // The current selection is returned even on cancel, so callers can read DATA for both
        // result codes.
        intent.putStringArrayListExtra(DATA, fileList);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.file_picker_send) {
            // Send is ignored while nothing is selected, so RESULT_OK always comes with at least
            // one path.
            if (!fileList.isEmpty()) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(DATA, fileList);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (v.getId() == getToolbarTitleId()) {
            // The arrow turns to expanded while the chooser is open; changeTitle or onCancel sets
            // it back to collapsed.
            toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expandImage, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(FilePickerAcitivty.this);
            final CharSequence[] items = new CharSequence[] {categoryTitle, allTitle};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped index into items: 0 gives categoryTitle and 1 gives
                    // allTitle.
                    changeTitle(items[which].toString());
                    invalidateOptionsMenu();
                }
            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseImage, null);
                        }
                    }).create().show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void changeTitle(String title) {
        // Only the two known titles switch frames; any other string is still set as the title but
        // leaves the visible frame as it was.
        if (TextUtils.equals(title, categoryTitle)) {
            title = categoryTitle;
            showCategory();
        } else if (TextUtils.equals(title, allTitle)) {
            title = allTitle;
            showPhone();
        }
        toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseImage, null);
        setToolbarTitle(title);
    }

    /**
     * 显示分类列表
     */
    private void showCategory() {
        categoryLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
    }

    /**
     * 显示文件列表
     */
    private void showPhone() {
        categoryLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
    }

    private void showSortDialog() {
        //设置显示隐藏文件时的item的名字
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog labels depend on whether hidden files are shown now, so the fourth item can
        // offer the opposite state.
        String items[] = phoneFragment.isShowHidden() ? file_picker_more1Str : file_picker_moreStr;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picks by position: 0 sorts by name, 1 by size, 2 by time, and 3 flips
                // hidden-file display by passing the negation of the current setting.
                switch (which) {
                    case 0:
                        phoneFragment.updateFileList(SortType.NAME);
                        break;
                    case 1:
                        phoneFragment.updateFileList(SortType.SIZE);
                        break;
                    case 2:
                        phoneFragment.updateFileList(SortType.TIME);
                        break;
                    case 3:
                        phoneFragment.updateFileList(!phoneFragment.isShowHidden());
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 更新文件大小和发送按钮显示文案
     */
    private void updateText() {
        // Only non-empty paths whose file still exists are counted, so a deleted file adds 0
        // bytes. For example, files of 1024 and 2048 bytes sum to 3072, which
        // PickerUtil.formatSize turns into the text given to sizeStr; sendStr then gets the count
        // 2.
        long size = 0;
        for (String path : fileList) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    size += file.length();
                }
            }
        }
        file_picker_size.setText(String.format(sizeStr, PickerUtil.formatSize(size)));
        file_picker_send.setText(String.format(sendStr, fileList.size()));
    }

    /**
     * 判断文件路径是否已存在
     */
    public boolean containsPath(String path) {
        // Checks pathSet so the lookup needs no scan of fileList.
        return pathSet.contains(path);
    }

    /**
     * 处理文件路径集合
     */
    public void handleFilePath(boolean isAdd, String path) {
        if (isAdd) {
            // The limit is checked before the duplicate test, so once ten are selected even an
            // already chosen path shows the toast. Below ten, a duplicate path is silently
            // ignored.
            if (fileList.size() >= 10) {
                Toast.makeText(FilePickerAcitivty.this, R.string.file_picker_max, Toast.LENGTH_LONG).show();
            } else if (!containsPath(path)) {
                fileList.add(path);
                pathSet.add(path);
            }
        } else {
            // Removing a path that was never selected changes nothing, but the labels are still
            // refreshed below.
            if (containsPath(path)) {
                fileList.remove(path);
                pathSet.remove(path);
            }
        }
        updateText();
    }

    /**
     * 已选文件数是否达到上限（10个）
     */
    public boolean isPickerMax() {
        // Counts pathSet, which matches fileList because handleFilePath changes both together;
        // true from the tenth file on.
        return pathSet.size() >= 10;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch and key events are reported to the instrumentation before normal dispatch, and the
        // result of super is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }
}
