/*
 * Shows a document named by the path, type and title extras. onCreate sets the title and calls
 * initView, which builds a DocumentFragment on an io thread. The type is chosen by DocumentOpener
 * from the type extra or the file extension, falling back to UnsupportedLinkFileFragment. On the
 * main thread that fragment is installed, and this activity is registered as its load listener.
 * When the fragment reports its view, onDocumentViewCreated opens a local path directly, or first
 * downloads an http(s) path to the external cache. The loading dialog is shared state guarded by
 * mIsShowing. A download still running is paused in onDestroy.
 */
package com.drarezo.activity;

import android.content.Context;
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

import com.drarezo.ccs.fragment.UnsupportedLinkFileFragment;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.FileUtils;
import com.drarezo.viewer.DocumentFragment;
import com.drarezo.viewer.FileNotSupportException;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.utils.FragmentUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import shared.downloader.task.DownloadListener;
import shared.downloader.task.DownloadTask;
import app.document.viewer.DocumentLoadListener;
import app.document.viewer.DocumentOpener;
import app.chat.util.WaterMarkBuilder;
import shared.core.download.FileDownloadManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

@NBSInstrumented
public class DocumentViewerActivity extends McBaseActivity implements DocumentLoadListener {
    public static final String EXTRA_ENABLE_FOREIGN = "enableForeign";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TYPE = "type";
    /**
     * Matching uses a plain string prefix, so any path that begins with these letters takes the
     * download branch instead of being treated as a local file.
     */
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_IM_FILE = "message";
    /**
     * Assigned on the io thread inside initView and read on the main thread afterwards. It is null
     * until that work finishes, and onDocumentViewCreated dereferences it.
     */
    public DocumentFragment documentFragment;
    /**
     * Set only when the path is an http(s) URL, and paused in onDestroy.
     */
    public DownloadTask downloadTask;
    public McEmptyLayout emptyLayout;
    /**
     * True from the guarded showLoading until hideTipsDialog, so repeated progress callbacks don't
     * open stacked dialogs.
     */
    public boolean mIsShowing = false;

    private void addBGWaterMark() {
        // The watermark needs both the document watermark permission and a logged-in user. Its
        // text is built from the uid and display name, and an empty text leaves the container
        // without a foreground.
        if (UserAppAccess.hasDOCWaterMark() && MucSdk.canLogin()) {
            String buildTextWaterMark = WaterMarkBuilder.buildTextWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName());
            if (!TextUtils.isEmpty(buildTextWaterMark)) {
                // A foreground is drawn over the container's children, so it overlays whichever
                // document fragment is placed there later.
                Drawable defaultDrawable = WaterContainer.getDefaultDrawable(getContext(), buildTextWaterMark);
                ((FrameLayout) findViewById(com.exmidea.R.id.container)).setForeground(defaultDrawable);
            }
        }
    }

    private void initView(final File file, final String type, final String title) {
        // The type extra wins over the file's extension. For example, type "pdf" is used even for
        // "a.txt". With an empty type and a null file the type is "", so DocumentOpener is skipped
        // and the unsupported-file fragment is used.
        Observable.fromCallable(() -> {
            String fileType;
            if (!TextUtils.isEmpty(type)) {
                fileType = type;
            } else if (file != null) {
                fileType = FileUtils.getFileExtension(file);
            } else {
                fileType = "";
            }
            if (!TextUtils.isEmpty(fileType)) {
                // createFragment may return null for an unknown type, which the next check turns
                // into the fallback fragment.
                this.documentFragment = DocumentOpener.createFragment((Context) getAppContext(), file, fileType);
            }
            if (this.documentFragment == null) {
                this.documentFragment = UnsupportedLinkFileFragment.newInstance(title, fileType, getIntent().getBooleanExtra(EXTRA_ENABLE_FOREIGN, false));
            }
            // Only completion matters here; the Boolean value is ignored by the subscriber.
            return Boolean.TRUE;
        }).subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> showLoading()).compose(bindToLifecycle()).doFinally(this::hideTipsDialog).observeOn(AndroidSchedulers.mainThread()).subscribe(loaded -> {
            if (this.documentFragment != null) {
                FragmentUtil.replaceFragment(getSupportFragmentManager(), this.documentFragment, com.exmidea.R.id.container);
                // The listener is registered right after the replace, so the fragment's later
                // callbacks, such as onDocumentViewCreated, reach this activity.
                this.documentFragment.setDocumentLoadListener(this);
                return;
            }
            showTips(3, getString(com.branoro.connect.R.string.p_session_unsupported_document));
        }, throwable -> MLog.e("newDocumentFragment error:" + throwable.getMessage()));
    }

    private void showProgress(final String progressText) {
        // Download callbacks may arrive off the main thread, so the UI work is posted. An open
        // dialog only has its text changed; otherwise a new loading dialog is shown with that
        // text.
        runOnUiThread(() -> {
            if (isShowing()) {
                // Depends on the delegate being a McTipsDialogDelegate whose dialog contains
                // dialog_tip. If the view is not found, the text is left unchanged.
                TextView textView = (TextView) ((McTipsDialogDelegate) getDialogDelegate()).getDialog().findViewById(com.branoro.news.R.id.dialog_tip);
                if (textView != null) {
                    textView.setText(progressText);
                }
                return;
            }
            showLoading(progressText, true);
        });
    }

    @Override
    public void hideTipsDialog() {
        // The flag is reset before the dialog closes, so the next showLoading may open it again.
        this.mIsShowing = false;
        super.hideTipsDialog();
    }

    @Override
    public void onDocumentLoaded(int pageCount) {
        hideTipsDialog();
    }

    @Override
    public void onDocumentViewCreated(@NonNull View view) {
        // Re-reads the extras instead of keeping onCreate's locals. An empty path returns without
        // opening anything.
        String path = getIntent().getStringExtra(EXTRA_PATH);
        final String type = getIntent().getStringExtra(EXTRA_TYPE);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.startsWith(SCHEME_HTTP) || path.startsWith(SCHEME_HTTPS)) {
            // The cache file is named after the current millis and has no extension, so the type
            // extra passed to open is what tells the viewer the format.
            File file = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()));
            this.downloadTask = FileDownloadManager.getInstance().createTask(path, file.getAbsolutePath(), new DownloadListener() {
                @Override
                public void completed(DownloadTask downloadTask) {
                    DocumentViewerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DocumentViewerActivity.this.documentFragment.open(downloadTask.getPath(), null, type);
                        }
                    });
                }

                @Override
                public void connected(DownloadTask downloadTask, long soFarBytes, long totalBytes) {
                }

                @Override
                public void error(DownloadTask downloadTask, Throwable error) {
                    // A failed download shows a tip instead of closing the screen.
                    DocumentViewerActivity.this.showTips(3, DocumentViewerActivity.this.getString(com.branoro.connect.R.string.p_session_download_document_failed));
                }

                @Override
                public void progress(DownloadTask downloadTask, long soFarBytes, long totalBytes) {
                    // A negative total means the size is unknown, and no percentage is shown.
                    if (totalBytes < 0) {
                        return;
                    }
                    // Example: 512000 of 2048000 bytes gives 0.25 × 100, which is "25%". A total
                    // of 0 passes the check, and 0/0 in float is NaN, which casts to 0, giving
                    // "0%".
                    DocumentViewerActivity.this.showProgress(((int) (soFarBytes * 1.0f / totalBytes * 100.0f)) + "%");
                }

                @Override
                public void started(DownloadTask downloadTask, long soFarBytes, long totalBytes) {
                    DocumentViewerActivity documentViewerActivity = DocumentViewerActivity.this;
                    // This calls the two-argument showLoading, not the guarded override, so
                    // mIsShowing is left unchanged.
                    documentViewerActivity.showLoading(documentViewerActivity.getString(com.branoro.connect.R.string.downloading), true);
                }

                @Override
                public void warn(DownloadTask downloadTask) {
                }
            });
            // The task is kept in a field so that onDestroy can pause it.
            this.downloadTask.start();
            return;
        }
        // A local path is opened in place with the caller's type.
        this.documentFragment.open(path, null, type);
    }

    @Override
    public void onError(@Nullable File file, @Nullable String message, Throwable error) {
        // An unsupported format shows a tip. Any other error is logged and the dialog is closed.
        if (error instanceof FileNotSupportException) {
            showTips(3, getString(com.branoro.connect.R.string.p_session_unsupported_document));
        } else {
            MLog.e(error);
            hideTipsDialog();
        }
    }

    @Override
    public void onPageChange(int page, int pageCount) {
        // For example, page 3 of 10 shows "3/10".
        setToolbarSubtitle(page + "/" + pageCount);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Reopens the loading dialog during rendering. Through the override, the mIsShowing guard
        // still stops duplicate dialogs.
        if (!isShowing()) {
            showLoading();
        }
    }

    @Override
    public void onWrongPassword() {
        // A fixed English string, not a resource, so it is not localized.
        showTips(3, "Invalid password");
    }

    @Override
    public void showLoading() {
        if (!this.mIsShowing) {
            this.mIsShowing = true;
            super.showLoading();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(bundle);
        setContentView(com.branoro.connect.R.layout.p_session_link_document_viewer);
        this.emptyLayout = (McEmptyLayout) findViewById(com.exmidea.R.id.empty_layout);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            // file stays null for URLs, so the title falls back to the whole URL. A local
            // "/sdcard/a.pdf" gives "a.pdf" instead.
            if (!path.startsWith("http") && !path.startsWith(SCHEME_HTTPS)) {
                file = new File(path);
            }
            if (TextUtils.isEmpty(title)) {
                title = file == null ? path : file.getName();
            }
            setToolbarTitle(title);
            // Runs only for a non-empty path. Without one, no fragment is created, yet the
            // watermark below is still applied.
            initView(file, type, title);
        }
        addBGWaterMark();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadTask downloadTask = this.downloadTask;
        if (downloadTask != null) {
            // Pauses a download that was started, after super.onDestroy.
            downloadTask.pause();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, keyEvent);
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
