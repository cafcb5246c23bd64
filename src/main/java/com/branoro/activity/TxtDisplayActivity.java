/*
 * Shows a text file in a scrolling TextView, taking its source, cache name and toolbar title from
 * intent extras read in onCreate. A source that starts with http or ftp is first checked for
 * network access, then downloaded into a txt folder under the cache path and displayed once the
 * download completes; any other value is opened directly as a local file path. Display errors,
 * download errors and a missing downloaded file all end in showReload, which swaps the text for
 * the reload view. The download task is kept in mTask so onDestroy can pause it, and the remaining
 * overrides wrap lifecycle and input calls with instrumentation hooks.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.NetWorkUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.download.core.DownloadTask;
import app.download.core.DownloadListener;
import app.chat.filedownloader.FileDownloadManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Subscription;

@NBSInstrumented
public class TxtDisplayActivity extends McBaseActivity {
    public static final String TXT_URL = "txt_url";
    public static final String TXT_IDENTIFIER = "txt_identifier";
    public static final String TXT_TITLE = "txt_title";

    /**
     * Source of the text: a remote address when, lowercased, it starts with http or ftp, otherwise
     * a local file path.
     */
    public String url;
    /**
     * Base name of the cached download; the file becomes identifier + ".txt", so a missing extra
     * gives "null.txt" by Java string concatenation.
     */
    public String identifier;
    public String title;

    @BindView(com.exmidea.R.id.content)
    public TextView content;

    @BindView(com.branoro.connect.R.id.tv_reload)
    public TextView tvReload;

    /**
     * Set only when the download stream reaches its subscriber, so it stays null for local files
     * and when the activity closes before that point.
     */
    public DownloadTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_txt_display);
        ButterKnife.bind(this);
        // The extras are read after binding and before afterViews, which needs url, identifier and
        // title already set.
        url = getIntent().getStringExtra(TXT_URL);
        identifier = getIntent().getStringExtra(TXT_IDENTIFIER);
        title = getIntent().getStringExtra(TXT_TITLE);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.pause();
        }
    }

    private void afterViews() {
        setToolbarTitle(title);
        // Lets the TextView scroll its own text when the file is longer than the view.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // An empty or missing url leaves the screen blank, because neither branch runs.
        if (!TextUtils.isEmpty(url)) {
            // Lowercasing only affects the scheme test, so a value starting "FTP:" matches "ftp";
            // the unchanged url is still what gets downloaded or opened.
            if (isDownloadUrl(url.toLowerCase())) {
                downloadTxt(url);
            } else {
                display(new File(url));
            }
        }
    }

    private void display(File file) {
        ChatUtil.displayText(file.getPath(), new ChatUtil.TxtCallback() {
            @Override
            public void onResult(String content) {
                tvReload.setVisibility(View.GONE);
                // The callback parameter is also named content, so the field must be qualified to
                // reach the TextView.
                TxtDisplayActivity.this.content.setText(content);
            }

            @Override
            public void onError() {
                showReload();
            }
        }, false);
    }

    private void downloadTxt(final String downloadUrl) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                // Emits a single value, whether the network is reachable, and then completes.
                e.onNext(NetWorkUtil.isNetworkAvailable(getContext()));
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Loading is shown when the stream is subscribed and hidden again by
                        // doOnTerminate, on either completion or error.
                        showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    // With no network the value is dropped here, so no path is built and no
                    // download starts; the stream simply completes, which still hides the loading
                    // dialog.
                    if (!aBoolean) {
                        ToastUtils.showShort(TxtDisplayActivity.this, com.branoro.wrap.R.string.tips_network_fail);
                    }
                    return aBoolean;
                })
                .observeOn(Schedulers.io())
                .map(aBoolean -> {
                    // Runs on the io scheduler because it may create the cache directory on disk.
                    File cacheFile = new File(URL.CACHE_PATH + "/txt");
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    // The same identifier always maps to the same cache file, so opening the same
                    // item again writes to the same path.
                    File file = new File(cacheFile.getAbsolutePath(), identifier + ".txt");
                    return file.getAbsolutePath();
                }).compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideTipsDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String cacheFile) {
                        mTask = FileDownloadManager.getInstance().createTask(downloadUrl, cacheFile, new DownloadListener() {
                            @Override
                            public void completed(DownloadTask task) {
                                // Success is judged by a file existing at the task's target path;
                                // if none is there, the reload view is shown instead of empty
                                // text.
                                File file = new File(task.getTargetPath());
                                if (file.exists()) {
                                    display(file);
                                } else {
                                    showReload();
                                }
                            }

                            @Override
                            public void started(DownloadTask task, long progress, long total) {
                            }

                            @Override
                            public void progress(DownloadTask task, long progress, long total) {
                            }

                            @Override
                            public void retry(DownloadTask task, long progress, long total) {
                            }

                            @Override
                            public void warn(DownloadTask task) {
                            }

                            @Override
                            public void error(DownloadTask task, Throwable e) {
                                // A failed download is logged and reported with a toast, and the
                                // reload view replaces the text, but the screen stays open.
                                MLog.e(e);
                                ToastUtils.showShort(TxtDisplayActivity.this, com.branoro.connect.R.string.pdf_connect_timeout);
                                showReload();
                            }
                        }).setOverwrite(true);
                        // Creating the task does not begin the transfer; start() runs only after
                        // the task is stored in mTask, so onDestroy can reach it.
                        mTask.start();
                    }
                }, throwable -> {
                    // A failure in the network check or path steps closes the screen with
                    // RESULT_CANCELED, unlike a download error, which only shows the reload view.
                    MLog.e(throwable);
                    showReload();
                    setResult(RESULT_CANCELED);
                    finish();
                });
    }

    private boolean isDownloadUrl(String url) {
        // This is a plain prefix test, so "https" and "ftps" also match because they start with
        // http and ftp.
        return url.startsWith("http") || url.startsWith("ftp");
    }

    private void showReload() {
        // Posted to the UI thread so it can be called from download callbacks as well as from the
        // main thread.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                hideTipsDialog();
                tvReload.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space of the text area in the layout.
                content.setVisibility(View.INVISIBLE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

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
