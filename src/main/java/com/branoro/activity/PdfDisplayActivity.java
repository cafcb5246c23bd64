/*
 * Shows PDF documents, taking one of three intent extras in this order: a JSON list of url and
 * title entries, a plain list of URLs, or a local file path. For lists, page is the 1-based index
 * of the current file. Next and previous move that index, update the counter and download the new
 * file through downloadUrl, which works out a cache file off the main thread and starts a download
 * task. Each finished download goes to display, which replaces the container's content with a new
 * PDFView. Failures call showReload, and its panel lets clickReload fetch the current entry again.
 */
package com.branoro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.DifferentBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.MD5Util;
import com.branoro.connect.R;
import com.drarezo.util.ViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import app.filedownloader.AbstractDownloadListener;
import app.filedownloader.FileDownloaderManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Subscription;

@NBSInstrumented
@Deprecated
public class PdfDisplayActivity extends McBaseActivity implements View.OnClickListener {

    public static final int QRC = 1024;

    @BindView(com.exmidea.R.id.container)
    public FrameLayout container;
    @BindView(R.id.tv_amount)
    public TextView tv_amount;
    @BindView(R.id.tv_pageno)
    public TextView tv_pageno;
    @BindView(R.id.relayout)
    public RelativeLayout relayout;
    @BindView(R.id.bt_next)
    public ImageButton bt_next;
    @BindView(R.id.bt_pre)
    public ImageButton bt_pre;
    @BindView(R.id.tv_reload)
    public View tv_reload;

    /**
     * Raw JSON array from the PDFS_JSON extra; when it is non-empty it wins over pdfs and path.
     */
    public String pdfsJson;
    public String title;
    /**
     * The most recently started download, kept so onDestroy can pause it; each downloadUrl call
     * replaces it.
     */
    public BaseDownloadTask mTask;


    public static final String PDFS_JSON = "pdfs_json";
    public static final String PDF_PATH = "path";
    public static final String PDF_TITLE = "title";
    public static final String PDFS = "pdfs";

    public ArrayList<String> pdfs;
    /**
     * Parsed from pdfsJson in afterViews; whenever it is non-null, every click and reload handler
     * uses it ahead of pdfs.
     */
    public ArrayList<PdfEntity> pdfEntitys;

    /**
     * 1-based position in pdfEntitys or pdfs, so the list index is always page - 1; it stays 1
     * when only one document is shown, and page numbers then come from pdfView.
     */
    public int page = 1;
    /**
     * Recreated by display for each loaded file and null until the first one, which the page-step
     * code checks.
     */
    public PDFView pdfView;
    public static final String PDF_FROM = "pdf_from";
    public String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        if (DifferentBean.getInstance().adjustScreenOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_display);
        ButterKnife.bind(this);
        // The extras are read before afterViews because it picks its mode from them; a null intent
        // leaves all three empty, so the activity toasts and finishes.
        Intent intent = getIntent();
        if (intent != null) {
            pdfsJson = intent.getStringExtra(PDFS_JSON);
            pdfs = intent.getStringArrayListExtra(PDFS);
            path = intent.getStringExtra(PDF_PATH);
            title = intent.getStringExtra(PDF_TITLE);
        }
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void afterViews() {
        // Uses the intent title, or a default string when it is empty; refreshTitle may replace it
        // with the entry's own title.
        setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.other_file) : title);
        //多个文件
        if (!TextUtils.isEmpty(pdfsJson)) {
            // A TypeToken is needed because the element type of a generic ArrayList is erased, so
            // Gson could not otherwise build PdfEntity items.
            Type type = new TypeToken<ArrayList<PdfEntity>>() {
            }.getType();
            pdfEntitys = new Gson().fromJson(pdfsJson, type);
            if (pdfEntitys != null) {
                tv_amount.setText(String.valueOf(pdfEntitys.size()));
                // page is still 1 here, so the first entry is loaded; an entry without a url is
                // skipped but its title is still shown.
                PdfEntity pdfEntity = pdfEntitys.get(page - 1);
                if (pdfEntity != null && !TextUtils.isEmpty(pdfEntity.url)) {
                    downloadUrl(pdfEntity.url);
                }
                refreshTitle();
            }
        } else if (pdfs != null) {
            tv_amount.setText(String.valueOf(pdfs.size()));
            downloadUrl(pdfs.get(page - 1));
        } else {
            // Local-file mode: nothing is downloaded, and tv_amount gets the page count once the
            // viewer finishes loading.
            if (!TextUtils.isEmpty(path)) {
                display(new File(path));
            } else {
                ToastUtils.showShort(this, R.string.file_err_not_found);
                finish();
            }
        }
        tv_pageno.setText(String.valueOf(page));
        tv_reload.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_pre.setOnClickListener(this);
        ViewUtils.expandViewTouchDelegate(findViewById(R.id.bt_pre), 30, 30, 30, 30);
        ViewUtils.expandViewTouchDelegate(findViewById(R.id.bt_next), 30, 30, 30, 30);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The same listener is registered on both arrows and on the reload view, so the view id
        // picks the action.
        switch (v.getId()) {
            case R.id.bt_next:
                clickNext();
                break;
            case R.id.bt_pre:
                clickPre();
                break;
            case R.id.tv_reload:
                clickReload();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * In the list modes this hands next the list size and a callback that reads the new current
     * entry. In local-file mode it moves one page inside the document and wraps from last to
     * first: with 5 pages, index 4 plus 1 exceeds 4 and becomes 0, shown as page 1.
     */
    private void clickNext() {
        if (pdfEntitys != null) {
            next(pdfEntitys.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    // Runs after next has incremented page, so both the title and the url belong
                    // to the new entry.
                    refreshTitle();
                    return pdfEntitys.get(page - 1).url;
                }
            });
        } else if (pdfs != null) {
            next(pdfs.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    return pdfs.get(page - 1);
                }
            });
        } else {
            if (pdfView == null) {
                return;
            }
            int currentPage = pdfView.getCurrentPage() + 1;
            if (currentPage > (pdfView.getPageCount() - 1)) {
                currentPage = 0;
            }
            pdfView.jumpTo(currentPage);
            tv_pageno.setText(String.valueOf(currentPage + 1));
        }
    }

    /**
     * With a one-item list the arrows page inside that single document instead of switching files.
     * Otherwise it stops with a toast at the last file: with size 3 and page 2, page becomes 3,
     * the counter shows 3 and entry index 2 is downloaded.
     */
    private void next(int size, UrlCallback urlCallback) {
        if (size == 1) {
            //普通pdf， 直接swipe
            if (pdfView != null) {
                pdfView.jumpTo(pdfView.getCurrentPage() + 1);
            }
        } else {
            if (page == size) {
                ToastUtils.showShort(this, R.string.pdf_last_page);
                return;
            } else {
                // page is incremented before getUrl runs, which relies on the new value.
                tv_pageno.setText(String.valueOf(++page));
            }
            if (urlCallback != null) {
                String url = urlCallback.getUrl();
                downloadUrl(url);
            }
        }
    }


    /**
     * Mirror of clickNext; in local-file mode stepping back from the first page wraps to the last,
     * so with 5 pages index -1 becomes 4 and is shown as 5.
     */
    private void clickPre() {
        if (pdfEntitys != null) {
            pre(pdfEntitys.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    refreshTitle();
                    return pdfEntitys.get(page - 1).url;
                }
            });
        } else if (pdfs != null) {
            pre(pdfs.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    return pdfs.get(page - 1);
                }
            });
        } else {
            if (pdfView == null) {
                return;
            }
            int currentPage = pdfView.getCurrentPage() - 1;
            if (currentPage < 0) {
                currentPage = pdfView.getPageCount() - 1;
            }
            pdfView.jumpTo(currentPage);
            tv_pageno.setText(String.valueOf(currentPage + 1));
        }
    }


    /**
     * In entry mode it shows the current entry's title and keeps the previous one when the entry
     * has none; other modes show the intent title or the default.
     */
    private void refreshTitle() {
        if (pdfEntitys != null) {
            PdfEntity pe = pdfEntitys.get(page - 1);
            if (pe != null && !TextUtils.isEmpty(pe.title)) {
                setToolbarTitle(pe.title);
            }
        } else {
            setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.other_file) : title);
        }
    }

    /**
     * One-item lists step back inside the document; longer lists stop with a toast on file 1, or
     * else decrement page before fetching that entry's url.
     */
    private void pre(int size, UrlCallback urlCallback) {
        if (size == 1) {
            //普通pdf， 直接swipe
            if (pdfView != null) {
                pdfView.jumpTo(pdfView.getCurrentPage() - 1);
            }
        } else {
            if (page == 1) {
                ToastUtils.showShort(this, R.string.pdf_first_page);
                return;
            } else {
                tv_pageno.setText(String.valueOf(--page));
            }
            if (urlCallback != null) {
                String url = urlCallback.getUrl();
                downloadUrl(url);
            }
        }
    }

    private void clickReload() {
        // The panel is hidden before any new download starts.
        relayout.setVisibility(View.GONE);
        // Reload downloads the current entry again for entry and url lists; for local paths it
        // just hides the reload panel.
        if (pdfEntitys != null) {
            PdfEntity pe = pdfEntitys.get(page - 1);
            if (pe != null && !TextUtils.isEmpty(pe.url)) {
                downloadUrl(pe.url);
            }
        } else if (pdfs != null) {
            String url = pdfs.get(page - 1);
            downloadUrl(url);
        }
    }

    /**
     * Moves to the main thread before touching views, because it is also called from the download
     * listener. Each call removes the old views and builds a new PDFView over the file; a missing
     * file leaves the container empty but visible. The arrows are disabled once loading starts and
     * re-enabled in loadComplete, so no step can be taken mid-load.
     */
    private void display(File f) {
        Flowable.just(f).observeOn(AndroidSchedulers.mainThread()).
                compose(bindToLifecycle())
                .subscribe(pdfFile -> {
                    container.setVisibility(View.VISIBLE);
                    try {
                        container.removeAllViews();
                        if (pdfFile.exists()) {
                            pdfView = new PDFView(getContext(), null);
                            container.addView(pdfView);
                            PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
                            // Only a single-URL list tracks page changes live, since there the
                            // counters show pages of one document rather than files.
                            if (pdfs != null && pdfs.size() == 1) {
                                configurator.onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int currentPage, int totalCount) {
                                        tv_pageno.setText(String.valueOf(currentPage + 1));
                                        tv_amount.setText(String.valueOf(totalCount));
                                    }
                                });
                            }
                            configurator.onLoad(new OnLoadCompleteListener() {
                                @Override
                                public void loadComplete(int nbPages) {
                                    hideTipsDialog();
                                    bt_next.setEnabled(true);
                                    bt_pre.setEnabled(true);
                                    // For a single-URL list the counters come from the viewer;
                                    // otherwise tv_amount gets nbPages only when a path extra was
                                    // given, so the file counts of the list modes stay as they
                                    // are.
                                    if (pdfView != null && pdfs != null && pdfs.size() == 1) {
                                        tv_pageno.setText(String.valueOf(pdfView.getCurrentPage() + 1));
                                        tv_amount.setText(String.valueOf(pdfView.getPageCount()));
                                    } else {
                                        if (!TextUtils.isEmpty(path)) {
                                            tv_amount.setText(String.valueOf(nbPages));
                                        }
                                    }
                                }
                            }).onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    // Deletes a downloaded cache file so a reload downloads it
                                    // again instead of reusing it; a local path is kept.
                                    if (pdfEntitys != null || pdfs != null) {
                                        pdfFile.delete();
                                    }
                                    showReload();
                                }
                            });
                            configurator.load();
                            bt_next.setEnabled(false);
                            bt_pre.setEnabled(false);
                        }
                    } catch (Exception e) {
                        hideTipsDialog();
                        MLog.e(e);
                        showReload();
                    }
                }, throwable -> {
                    hideTipsDialog();
                    MLog.e(throwable);
                });
    }


    /**
     * Works out the cache file for url on an IO thread and shows the loading dialog on subscribe,
     * then, on the main thread, creates and starts a download task to that file. On completion the
     * file is displayed if it exists; a download error shows a timeout toast and the reload panel.
     * An exception in the mapping step only hides the dialog and is logged.
     */
    private void downloadUrl(String url) {
        Flowable.just(url).map(new Function<String, File>() {
            @Override
            public File apply(String url) throws Exception {
                File file;
                // URLs with &sys= are cached under CACHE_PATH/sys/fd, and each value runs up to
                // the next marker, so &sys=, &fd= and &page= must come in that order. For example,
                // '&sys=A&fd=B&page=C&midea' gives the file C-pdfview.pdf in CACHE_PATH/A/B;
                // without &midea the name is the MD5 of the whole url.
                if (url.contains("&sys=")) {
                    int indexSys = url.indexOf("&sys=");
                    int indexGroupid = url.indexOf("&fd=");
                    int indexPage = url.indexOf("&page=");
                    int indexMidea = url.indexOf("&midea");

                    // The offsets 5, 4 and 6 are the lengths of '&sys=', '&fd=' and '&page='.
                    String sys = url.substring(indexSys + 5, indexGroupid);
                    String groupId = url.substring(indexGroupid + 4, indexPage);
                    String fileName;
                    if (indexMidea >= 0) {
                        fileName = url.substring(indexPage + 6, indexMidea);
                    } else {
                        fileName = MD5Util.getMd5(url);
                    }
                    String path = "/" + sys + "/" + groupId;
                    File dirs = new File(URL.CACHE_PATH + path);
                    fileName = fileName + "-pdfview.pdf";
                    file = new File(dirs.getAbsolutePath(), fileName);
                    // The path parts come from the url, so the canonical target must lie inside
                    // the cache folder; a '..' segment that climbs out throws, and no download
                    // starts.
                    if (!isInsideDir(new File(URL.CACHE_PATH + "/"), file)) {
                        throw new IOException("Download path outside cache folder: " + url);
                    }
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                } else {
                    // Other URLs share a downFiles folder and are named after the file name found
                    // in the url.
                    File dirs = new File(URL.CACHE_PATH + "/downFiles/");
                    dirs.mkdirs();
                    String fileName = getFilename(url);
                    file = new File(dirs.getAbsolutePath(), fileName);
                }
                return file;
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                showLoading(false);
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                mTask = FileDownloaderManager.getInstance().createTask(url, file.getAbsolutePath(), new AbstractDownloadListener() {
                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        File file = new File(task.getTargetFilePath());
                        if (file.exists()) {
                            display(file);
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.showShort(PdfDisplayActivity.this, R.string.pdf_connect_timeout);
                        showReload();
                    }
                });
                mTask.start();
            }
        }, throwable -> {
            hideTipsDialog();
            MLog.e(throwable);
        });
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, and adds a separator to the
     * base so that a sibling folder does not count as inside. For example, base /c gives the
     * prefix /c/, so /c/a/f.pdf passes and /cx/f.pdf fails.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private final String getFilename(String path) {
        String regex = "[\\w]+[\\.]+(" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|txt|html|zip|java|doc|pdf|xls" + ")";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(path);
        if (m.find()) {
            return m.group();
        }
        return MD5Util.getMd5(path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses the most recently started download when the activity is destroyed.
        if (mTask != null) {
            mTask.pause();
        }
    }

    /**
     * This and the following lifecycle overrides only report touch, key and lifecycle events to
     * the NBS instrumentation around the normal superclass calls.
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


    /**
     * Observes an empty Flowable on the main thread so its completion action runs there, since it
     * is called from the download listener and the viewer's error callback. That action hides the
     * dialog, shows the reload panel and makes the PDF container invisible while it keeps its
     * layout space.
     */
    private void showReload() {
        Flowable.empty().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                hideTipsDialog();
                relayout.setVisibility(View.VISIBLE);
                container.setVisibility(View.INVISIBLE);
            }
        }).subscribe();
    }

    /**
     * Element type of the PDFS_JSON array; Gson fills url and title by field name.
     */
    public class PdfEntity implements Serializable {
        public String url;
        public String title;
    }

    /**
     * Lets next and pre fetch the new entry's url only after page has changed.
     */
    public interface UrlCallback {
        String getUrl();
    }


}
