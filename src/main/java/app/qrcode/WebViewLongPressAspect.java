/*
 * Adds an image long-press menu to WebViews that are root views of BaseActivity screens, woven in
 * by an AspectJ advice that runs after afterCreateView. The advice installs one
 * ImageLongClickListener per WebView. On a long press over an image, the listener shows an action
 * sheet offering to save the image, then loads that image in the background and decodes it with
 * QrDecoder, appending a QR action when a code is found. Choosing the QR action hands the stored
 * Result to the scan callback. Saving first requests storage permission and then copies the
 * downloaded file into the gallery.
 */
package app.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.util.WebViewCompat;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.glide.GlideApp;
import com.branoro.news.R;
import com.branoro.utils.GalleryUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.permission.PermissionRequester;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class WebViewLongPressAspect {

    /**
     * Holds whatever the static initializer threw, so aspectOf can attach it as the cause.
     */
    public static Throwable initError;
    /**
     * The single aspect instance that woven code obtains through aspectOf.
     */
    public static WebViewLongPressAspect instance = null;


    static {
        // Failures are captured rather than rethrown so that class loading still succeeds;
        // aspectOf reports them later.
        try {
            createInstance();
        } catch (Throwable t) {
            initError = t;
        }
    }

    public static void createInstance() {
        instance = new WebViewLongPressAspect();
    }


    public static WebViewLongPressAspect aspectOf() {
        // Woven join points fetch the aspect here. If creation failed, the stored error becomes
        // the exception's cause.
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.scan.WebviewQrcodeHelper", initError);
        }
        return instance;
    }


    /**
     * 判断切面是否初始化
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    private void hookWebViewLongClick(View rootView) {
        // Only a root view that is itself a WebView is hooked; a WebView nested inside another
        // layout is left alone.
        if (rootView instanceof WebView) {
            WebView webView = (WebView) rootView;
            // The tag marks a WebView as already hooked, so repeated afterCreateView calls never
            // replace its listener.
            if (webView.getTag(R.id.tag1) == null) {
                webView.setTag(R.id.tag1, Boolean.TRUE);
                webView.setOnLongClickListener(new ImageLongClickListener(webView));
            }
        }
    }

    /**
     * Runs after every execution of BaseActivity.afterCreateView and expects its first argument to
     * be the created root View.
     */
    @After("execution(* com.drarezo.base.BaseActivity.afterCreateView(..))")
    public void onAfterCreateView(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        View rootView = (View) args[0];
        hookWebViewLongClick(rootView);
    }

    /**
     * WebView中加载网页中图片长按监听
     */
    @NBSInstrumented
    public static class ImageLongClickListener implements View.OnLongClickListener {
        public WebView webView;
        public BaseActivity activity;
        public McActionSheet.ListAdapter<ActionItem> adapter;
        public ArrayList<ActionItem> items;
        /**
         * Matched by resource id, so the remove and add calls on items find this entry.
         */
        public final ActionItem qrItem = new ActionItem(com.branoro.connect.R.string.photo_view_action_more_qr);
        /**
         * Set by each decode attempt on an IO thread and read on the main thread when the QR
         * action is tapped.
         */
        public Result qrResult;
        /**
         * Source of the most recently long-pressed image, reused later by saveImage.
         */
        public String imageUrl;

        @SuppressLint("MissingPermission")
        public ImageLongClickListener(@NonNull WebView webView) {
            this.webView = webView;
            // The WebView's context must be a BaseActivity, or this cast throws.
            this.activity = (BaseActivity) webView.getContext();
            this.items = new ArrayList<>();
            // The menu starts with the save action only; the QR action is appended later if
            // decoding succeeds.
            this.items.add(new ActionItem(com.branoro.connect.R.string.photo_view_action_more_save));
            this.adapter = new McActionSheet.ListAdapter<>(items);
            adapter.setOnItemClickListener((sheet, holder, item) -> {
                // Items are told apart by their string resource id.
                switch (item.stringResId) {
                    case com.branoro.connect.R.string.photo_view_action_more_qr:
                        if (qrResult != null) {
                            // The QR action exists only after a successful decode, so qrResult is
                            // normally set here. No bitmap is passed along.
                            new MideaScanCallback(getActivity()).onAnalyzeSuccess(null, qrResult);
                        }
                        break;
                    case com.branoro.connect.R.string.photo_view_action_more_save:
                        PermissionRequester permissionRequester = new PermissionRequester(activity);
                        // Saving runs only once the permission is granted. A denial does nothing,
                        // and errors are logged.
                        permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    if (granted) {
                                        saveImage();
                                    }
                                }, MLog::e);
                        break;
                }
            });
        }


        @Override
        public boolean onLongClick(View v) {
            // Every return path must call the matching exit hook after this enter hook.
            NBSActionInstrumentation.onLongClickEventEnter(v);
            WebView.HitTestResult result = webView.getHitTestResult();
            if (null == result) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            int type = result.getType();
            // Non-image targets return false, so the WebView's default long-press handling still
            // runs.
            if (type != WebView.HitTestResult.IMAGE_TYPE) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }

            imageUrl = result.getExtra();
            // Drops the QR action left over from an earlier long press before the sheet is shown
            // for the new image.
            items.remove(qrItem);
            McActionSheet.Builder builder = new McActionSheet.Builder();
            builder.setAdapter(adapter).build().show(activity.getSupportFragmentManager());
            // Decoding starts after the sheet is shown, so the QR action appears in the open sheet
            // once the background work finishes.
            decodeImageUrl(imageUrl);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }


        private void decodeImageUrl(final String url) {
            WebViewClient webViewClient;
            // getWebViewClient exists only from API 26. On older devices a client is available
            // only when the view is a WebViewCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webViewClient = webView.getWebViewClient();
            } else {
                webViewClient = webView instanceof WebViewCompat ? ((WebViewCompat) webView).getWebViewClient() : null;
            }
            Observable.fromCallable(() -> {
                Drawable drawable = null;
                // URLs with these prefixes are loaded by Glide directly. Any other URL is resolved
                // through the client's shouldInterceptRequest stream, and only when a client
                // exists.
                if (url.startsWith("http") || url.startsWith("data:") || url.startsWith("file") || url.startsWith("content") || url.startsWith("android.resource")) {
                    // get() blocks this IO thread until Glide delivers a drawable sized for 1000
                    // by 1000.
                    drawable = GlideApp.with(activity).load(url).submit(1000, 1000).get();
                } else if (webViewClient != null) {
                    WebResourceResponse webResourceResponse = webViewClient.shouldInterceptRequest(webView, url);
                    if (webResourceResponse != null && webResourceResponse.getData() != null) {
                        drawable = GlideApp.with(activity).load(webResourceResponse.getData()).submit(1000, 1000).get();
                    }
                }
                // A missing or non-bitmap drawable makes this line throw, which ends the stream in
                // the error handler.
                return ((BitmapDrawable) drawable).getBitmap();
            })
                    .subscribeOn(Schedulers.io())
                    .compose(activity.bindToLifecycle())
                    .map(bitmap -> {
                        // Uses the same ZBar-then-ZXing order as analyzeBitmap. A null value from
                        // map becomes an error in RxJava 2, so the QR item below is added only
                        // when a code was found.
                        qrResult = QrDecoder.decodeWithZbar(bitmap);
                        if (qrResult == null) {
                            qrResult = QrDecoder.decodeWithZxing(bitmap);
                        }
                        return qrResult;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The position is read before adding, so with one item present the new
                        // entry is inserted at index 1.
                        int last = adapter.getItemCount();
                        items.add(qrItem);
                        adapter.notifyItemInserted(last);
                    }, MLog::e);

        }

        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        @SuppressLint("MissingPermission")
        private void saveImage() {
            WebViewClient webViewClient;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webViewClient = webView.getWebViewClient();
            } else {
                webViewClient = webView instanceof WebViewCompat ? ((WebViewCompat) webView).getWebViewClient() : null;
            }
            // Downloads the file on the IO thread, then saves it to the gallery on the main
            // thread. The lifecycle binding disposes the chain when the activity ends.
            Observable.just(imageUrl)
                    .subscribeOn(Schedulers.io())
                    .map(url -> {
                        File file = null;
                        // Uses the same source choice as decodeImageUrl, but Glide downloads the
                        // original file instead of a sized drawable.
                        if (url.startsWith("http") || url.startsWith("data:") || url.startsWith("file") || url.startsWith("content") || url.startsWith("android.resource")) {
                            file = Glide.with(activity).download(Uri.parse(url)).submit().get();
                        } else if (webViewClient != null) {
                            WebResourceResponse webResourceResponse = webViewClient.shouldInterceptRequest(webView, url);
                            if (webResourceResponse != null && webResourceResponse.getData() != null) {
                                file = Glide.with(activity).download(webResourceResponse.getData()).submit().get();
                            }
                        }
                        if (file != null) {
                            return file;
                        }
                        // Getting no file, whether from an unsupported URL or an empty client
                        // response, becomes an error, so the failure tip is shown.
                        throw new IllegalArgumentException("Url not support to download :" + url);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(file -> GalleryUtil.saveImageToGallery(activity, file.getAbsolutePath()))
                    .compose(activity.bindToLifecycle())
                    .subscribe(s -> {
                        // Success and failure each show a tip with the matching gallery string,
                        // and failures are also logged.
                        activity.showTips(2, activity.getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
                    }, throwable -> {
                        MLog.e(throwable);
                        activity.showTips(3, activity.getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                    });
        }

        /**
         * 长按菜单中的选项
         */
        public class ActionItem {
            @StringRes
            public int stringResId;

            public ActionItem(@StringRes int stringResId) {
                this.stringResId = stringResId;
            }

            @Override
            public boolean equals(Object o) {

                if (o instanceof ActionItem) {
                    // Equality depends only on the string resource id.
                    return ((ActionItem) o).stringResId == stringResId;
                }
                return false;
            }

            @Override
            public String toString() {
                // Resolves the item's text from its resource id through the activity.
                return getActivity().getString(stringResId);
            }
        }

        private BaseActivity getActivity() {
            return activity;
        }
    }
}
