/*
 * Shows a document named by intent extras in a viewer fragment, downloading it first when the path
 * starts with http or https. onCreate chooses the fragment on an IO thread, using the type extra
 * or else the local file's extension, and falls back to UnsupportedFileFragment when no viewer is
 * returned. It then installs the fragment on the main thread and registers this activity as its
 * load listener. When the fragment reports its view, onDocumentViewCreated either opens the local
 * path directly or downloads the URL into the external cache and opens the result. A loading
 * dialog covers this work, and a text watermark is laid over the content container when the user's
 * access allows it.
 */
package com.drarezo.session.viewer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.FileUtils;
import com.drarezo.viewer.DocumentFragment;
import com.drarezo.viewer.FileNotSupportException;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.download.core.DownloadListener;
import app.download.core.DownloadTask;
import app.document.viewer.DocumentLoadListener;
import app.document.viewer.DocumentOpener;
import app.chat.util.WaterMarkBuilder;
import app.chat.filedownloader.FileDownloadManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Implements DocumentLoadListener so the fragment's load, page, progress and error callbacks drive
 * the toolbar and the dialogs here.
 */
@NBSInstrumented
public class DocumentViewerActivity extends McBaseActivity implements DocumentLoadListener {

    /**
     * The title extra defaults to the file name or the whole URL, and a non-empty type extra is
     * used instead of the file's extension.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TYPE = "type";

    /**
     * Assigned on the IO thread inside the callable, then read on the main thread in subscribe and
     * in the download callbacks.
     */
    public DocumentFragment documentFragment;
    /**
     * True from the no-argument showLoading until hideTipsDialog, so repeated progress callbacks
     * do not reopen the dialog.
     */
    public boolean mIsShowing = false;
    /**
     * Matched with startsWith, so any path beginning with these letters is treated as remote.
     */
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    /**
     * Set only for remote paths in onDocumentViewCreated, and paused in onDestroy.
     */
    public DownloadTask downloadTask;

    /**
     * Builds the mark text from the user's id and name, and sets it as the container's foreground
     * so it draws above whatever fragment is placed there.
     */
    private void addBGWaterMark() {
        if (UserAppAccess.hasDOCWaterMark()) {
            String markText = WaterMarkBuilder.buildTextWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName());
            if (!TextUtils.isEmpty(markText)) {
                Drawable drawable = WaterContainer.getDefaultDrawable(getContext(), markText);
                FrameLayout contentView = findViewById(com.exmidea.R.id.container);
                contentView.setForeground(drawable);
            }
        }
    }

    @Override
    public void hideTipsDialog() {
        // Clears the flag before delegating so the next showLoading() can show the dialog again.
        mIsShowing = false;
        super.hideTipsDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_document_viewer);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // With an empty path no fragment is created, but the watermark below is still applied.
        if (!TextUtils.isEmpty(path)) {
            File file;
            // A remote path has no local File yet, so the title falls back to the URL and the type
            // can only come from the extra.
            if (path.startsWith(SCHEME_HTTP) || path.startsWith(SCHEME_HTTPS)) {
                file = null;
            } else {
                file = new File(path);
            }
            // Example: "/sdcard/docs/report.pdf" with no title gives "report.pdf", while a URL
            // gives the whole URL.
            if (TextUtils.isEmpty(title)) {
                title = file == null ? path : file.getName();
            }
            setToolbarTitle(title);
            // Effectively final copies, needed because the lambda captures them.
            File pathFile = file;
            String fileTitle = title;
            // showLoading runs on subscribe, and doFinally hides the dialog after success or
            // error; bindToLifecycle ties the chain to this activity's lifecycle.
            Observable.fromCallable(() -> {
                String t = type;
                // For a remote path with no type extra, t stays null and createFragmentForFile
                // receives a null file.
                if (TextUtils.isEmpty(type)) {
                    t = pathFile == null ? null : FileUtils.getFileExtension(pathFile);
                }
                if (!TextUtils.isEmpty(t)) {
                    documentFragment = DocumentOpener.createFragment(this, pathFile, t);
                } else {
                    documentFragment = DocumentOpener.createFragmentForFile(this, pathFile);
                }
                // Any null result is replaced here, so documentFragment is always set when the
                // callable returns.
                if(documentFragment==null) {
                    documentFragment = new UnsupportedFileFragment(fileTitle, t);//不支持的文件
                }
                // The value is only a completion signal; the result travels through the field.
                return true;
            }).subscribeOn(Schedulers.io())
            .doOnSubscribe(disposable -> showLoading())
            .compose(bindToLifecycle())
            .doFinally(this::hideTipsDialog)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(ret -> {
                if(documentFragment != null) {
                    FragmentUtil.replaceFragment(getSupportFragmentManager(), documentFragment, com.exmidea.R.id.container);
                    // Registers this activity so the fragment's callbacks reach
                    // onDocumentViewCreated and the handlers below.
                    documentFragment.setDocumentLoadListener(this);
                } else {
                    showTips(3, getString(R.string.p_session_unsupported_document));
                }
            }, e-> {
                // Errors are only logged; doFinally still dismisses the loading dialog.
                MLog.e("newDocumentFragment error:" + e.getMessage());
            });
        }

        addBGWaterMark();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            // Pauses any download still running when the activity goes away.
            downloadTask.pause();
        }
    }

    @Override
    public void onDocumentLoaded(int pageCount) {
        // The page count is ignored; loading finished, so the dialog is dismissed.
        hideTipsDialog();
    }

    @Override
    public void onDocumentViewCreated(@NonNull View documentView) {
        // The extras are read again because this callback is separate from onCreate.
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        if(TextUtils.isEmpty(path)) {
            return;
        }
        if (path.startsWith(SCHEME_HTTP) || path.startsWith(SCHEME_HTTPS)) {
            // The cache file is named from the URL's hash plus the type, e.g. hash 12345 and type
            // "pdf" give "12345.pdf", so the same URL always maps to the same file.
            File cacheFile = new File(getExternalCacheDir(), path.hashCode() + "." + type);
            downloadTask = FileDownloadManager.getInstance().createTask(path, cacheFile.getAbsolutePath(), new DownloadListener() {
                @Override
                public void error(DownloadTask task, Throwable e) {
                    // UI work in these callbacks is posted with runOnUiThread.
                    runOnUiThread(() -> showTips(3, getString(R.string.p_session_download_document_failed)));
                }

                @Override
                public void completed(DownloadTask task) {
                    MLog.i("文档下载完成:" + task.getTargetPath());
                    // Opens the downloaded copy in the fragment that was installed in onCreate.
                    runOnUiThread(() -> documentFragment.open(task.getTargetPath()));
                }

                @Override
                public void started(DownloadTask task, long progress, long totalIn) {
                    runOnUiThread(() -> showLoading(getString(R.string.downloading), true));
                }

                @Override
                public void progress(DownloadTask task, long progress, long totalIn) {
                    // A negative total leaves the text unchanged; otherwise, for example, 256 of
                    // 1024 bytes gives "25%".
                    if (totalIn < 0) return;
                    showDownloadProgress(((int) ((float) progress * 1.0f / totalIn * 100)) + "%");
                }

                @Override
                public void retry(DownloadTask task, long progress, long totalIn) {
                }

                @Override
                public void warn(DownloadTask task) {
                }

                // If a dialog is showing, its tip text is updated in place; otherwise a loading
                // dialog is opened with the text.
                private void showDownloadProgress(String text) {
                    runOnUiThread(()-> {
                        if (isShowing()) {
                            McTipsDialogDelegate dialogDelegate = (McTipsDialogDelegate) getDialogDelegate();
                            // If the dialog has no view with this id, the percentage is simply not
                            // shown.
                            TextView tv = (TextView) dialogDelegate.getDialog().findViewById(com.branoro.news.R.id.dialog_tip);
                            if(tv != null) {
                                tv.setText(text);
                            }
                        } else {
                            showLoading(text, true);
                        }
                    });
                }
            });
            downloadTask.start();
        } else {
            // A local file is opened directly with a null password and the type extra.
            documentFragment.open(path, null, type);
        }
    }

    @Override
    public void onError(@Nullable File file, @Nullable String password, Throwable e) {
        // Unsupported files get a tip; any other error is logged and the dialog is closed.
        if (e instanceof FileNotSupportException) {
            showTips(3, getString(R.string.p_session_unsupported_document));
        } else {
            MLog.e(e);
            hideTipsDialog();
        }
    }

    @Override
    public void onPageChange(int newPage, int pageCount) {
        // Example: page 3 of 10 shows "3/10"; newPage is passed through unchanged.
        setToolbarSubtitle((newPage) + "/" + pageCount);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress only reopens the loading dialog; no percentage is shown for rendering.
        if (!isShowing()) {
            showLoading();
        }
    }

    @Override
    public void onWrongPassword() {
        showTips(3, "Invalid password");
    }

    @Override
    public void showLoading() {
        if (!mIsShowing) {
            mIsShowing = true;
            super.showLoading();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each instrumentation hook here runs before or around the superclass call and passes its
        // result through.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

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
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
