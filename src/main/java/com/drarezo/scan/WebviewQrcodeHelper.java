/*
 * An AspectJ aspect that attaches long-press image handling to views from
 * BaseActivity.afterCreateView. A long press on an image shows an action sheet with a save entry.
 * At the same time the image is loaded off the main thread and scanned for a QR code, and an entry
 * for the code is added once one is found. Images use Glide for URLs with common schemes, and
 * other URLs go to the WebView's WebViewClient.shouldInterceptRequest. The static block creates
 * the one aspect instance that aspectOf hands out.
 */
package com.drarezo.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.drarezo.util.WebViewCompat;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.brcode.activity.CodeUtils;
import com.branoro.glide.GlideApp;
import com.branoro.news.R;
import com.branoro.utils.GalleryUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * 通过AspectJ 切点实现普通的长按后判断二维码进行跳转
 */

@Aspect
public class WebviewQrcodeHelper {
    /**
     * Runs after every execution of afterCreateView and expects its first argument to be the
     * created view. Views that are not WebViews are ignored.
     */
    @After("execution(* com.drarezo.base.BaseActivity.afterCreateView(..))")
    public void afterCreateView(JoinPoint joinPoint) {
        attachWebView((View) joinPoint.getArgs()[0]);
    }

    private void attachWebView(View webView) {
        if (webView instanceof WebView) {
            // The R.id.tag1 marker ensures each WebView gets only one listener, even if the advice
            // runs for it more than once.
            if (((WebView) webView).getTag(R.id.tag1) == null) {
                ((WebView) webView).setTag(R.id.tag1, true);
                ((WebView) webView).setOnLongClickListener(new OnWebViewLongClickListener((WebView) webView));
            }
        }
    }

    /**
     * One instance per WebView holds the sheet's option list and adapter, the last pressed image
     * URL, and the last QR result.
     */
    private static class OnWebViewLongClickListener implements View.OnLongClickListener{
        /**
         * Kept as one object so it can be removed and added again; Option.equals compares ids
         * only.
         */
        final private Option qrCodeOption = new Option(R.string.photo_view_action_more_qr);
        private ArrayList<Option> options;
        private BaseActivity activity;
        private WebView webView;
        private Result qrResult;
        private String mUrl;
        private McActionSheet.ListAdapter<Option> mAdapter;
        private Disposable qrDisposable;

        @SuppressLint("MissingPermission")
        OnWebViewLongClickListener(@NonNull WebView webViewCompat) {
            this.webView = webViewCompat;
            // Assumes the WebView's context is a BaseActivity, because the cast fails otherwise.
            activity = (BaseActivity) webViewCompat.getContext();
            options = new ArrayList<>();
            options.add(new Option(R.string.photo_view_action_more_save));
            mAdapter = new McActionSheet.ListAdapter<Option>(options);
            mAdapter.setOnItemClickListener(((sheet, holder, data) -> {
                switch (data.id) {
                    case R.string.photo_view_action_more_qr:{
                        if(qrResult == null){
                            break;
                        }
                        MideaScanCallback callback = new MideaScanCallback(activity);
                        // Passes the stored scan result to the scan callback, with null as the
                        // first argument.
                        callback.onAnalyzeSuccess(null,qrResult);
                        break;
                    }
                    case R.string.photo_view_action_more_save:
                        // The save runs only after write-storage permission is granted, and a
                        // denial does nothing.
                        new RxPermissions(activity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    if(granted) {
                                        saveToLocal();
                                    }
                                }, MLog::e);
                        break;
                }

            }));
        }

        @Override
        public boolean onLongClick(View v) {
            // Only IMAGE_TYPE hits are handled here. Other hit types return false so the WebView's
            // own long-press handling goes ahead.
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result == null) {
                return false;
            }
            switch (result.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE: {
                    mUrl = result.getExtra();
                    // Removing the QR entry before the sheet is shown means the sheet opens with
                    // the save entry only. The entry comes back only if detectQrCode finds a code
                    // in this image.
                    options.remove(qrCodeOption);
                        new McActionSheet.Builder()
                                .setAdapter(mAdapter)
                                .build()
                                .show(activity.getSupportFragmentManager());
                    detectQrCode(mUrl);
                    return true;
                }
                default:
                    break;
            }
            return false;
        }

        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private void saveToLocal() {
            WebViewClient client ;
            // WebView.getWebViewClient exists from API 26 on. Below that, only a WebViewCompat can
            // supply its client, and otherwise client is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                client = webView.getWebViewClient();
            }else{
                client = (webView instanceof WebViewCompat)?((WebViewCompat)webView).getWebViewClient():null;
            }
            Observable.just(mUrl)
                    .subscribeOn(Schedulers.io())
                    .map((String url)->{
                        if(url.startsWith("http") || url.startsWith("data:") || url.startsWith("file")
                                || url.startsWith("content") || url.startsWith("android.resource")){
                            return Glide.with(activity).download(Uri.parse(url)).submit().get();
                        }
                        if(client != null){
                            // Lets the page's client serve the bytes for URLs Glide cannot fetch.
                            // A null response, or one with no data, falls through to the
                            // exception.
                            WebResourceResponse response = client.shouldInterceptRequest(webView, url);
                            if(response != null && response.getData() != null) {
                                return Glide.with(activity).download(response.getData()).submit().get();
                            }
                        }
                        // The exception reaches the error handler below, which logs it and shows
                        // the failure tip.
                        throw new IllegalArgumentException("Url not support to download :" + url);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map((File file)-> GalleryUtil.saveImageToGallery(activity, file.getAbsolutePath()))
                    .compose(activity.bindToLifecycle())
                    .subscribe(s -> {
                        activity.showTips(2, activity.getString(R.string.p_session_save_to_gallery_success));
                    }, throwable -> {
                        MLog.e(throwable);
                        activity.showTips(3, activity.getString(R.string.p_session_save_to_gallery_failed));
                    });
        }
        private void detectQrCode(String path){
            WebViewClient client ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                client = webView.getWebViewClient();
            }else{
                client = (webView instanceof WebViewCompat)?((WebViewCompat)webView).getWebViewClient():null;
            }
            // Disposing the previous scan stops an older image's result from adding a QR entry
            // after a newer long press.
            if (qrDisposable != null) {
                qrDisposable.dispose();
            }
            qrDisposable = Observable.fromCallable(()->{
                Drawable drawable = null;
                if(path.startsWith("http") || path.startsWith("data:") || path.startsWith("file") ||
                        path.startsWith("content") || path.startsWith("android.resource")){
                    // The image is loaded within 1000×1000 to keep decoding small, and the result
                    // is cast to BitmapDrawable to get its bitmap.
                    drawable = GlideApp.with(activity).load(path).submit(1000, 1000).get();
                } else if(client != null){
                    WebResourceResponse response = client.shouldInterceptRequest(webView, path);
                    if(response!= null && response.getData() != null) {
                        drawable = GlideApp.with(activity).load(response.getData()).submit(1000, 1000).get();
                    }
                }
                return ((BitmapDrawable) drawable).getBitmap();
            })
                    .subscribeOn(Schedulers.io())
                    .compose(activity.bindToLifecycle())
                    .map(bitmap -> {
                        // The Zbar-based scan runs first, and the ZXing-based scan is tried only
                        // when it returns null.
                        Result scanned = CodeUtils.scanQRImageZbar(bitmap);
                        if(scanned == null){
                            scanned = CodeUtils.scanQRImageZXing(bitmap);
                        }
                        return scanned;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        qrResult = result;
                        // The old count is the new row's index. For example, options [save] gives
                        // count 1, the QR entry goes to index 1, and an open sheet shows the new
                        // row.
                        int count = mAdapter.getItemCount();
                        options.add(qrCodeOption);
                        mAdapter.notifyItemInserted(count);
                    }, MLog::e);
        }


        /**
         * The id is a string resource id that serves both as the label source and as the key for
         * matching clicks.
         */
        private class Option {
            int id;

            Option(int id) {
                this.id = id;
            }



            @Override
            public String toString() {
                // Gives the localized text for the id from the owning activity.
                return activity.getString(id);
            }

            @Override
            public boolean equals(Object obj) {
                // Compares ids only, so remove(qrCodeOption) removes any entry with the QR id.
                return obj instanceof Option && ((Option) obj).id == id;
            }
        }
    }


    /**
     * Set once by the static initializer and left null if creation threw.
     */
    public static WebviewQrcodeHelper singletonInstance = null;

    private static void postClinit() {
        singletonInstance = (WebviewQrcodeHelper) new WebviewQrcodeHelper();

    }    private static Throwable initFailureCause;

    public static WebviewQrcodeHelper aspectOf() {
        if (singletonInstance == null) {
            // If the instance was never created, this throws with the stored cause attached so the
            // first failure can be traced.
            throw new NoAspectBoundException("com.drarezo.scan.WebviewQrcodeHelper", initFailureCause);
        }

        return singletonInstance;
    }


    static {
        // Errors during creation are caught and kept, not thrown, so loading the class never
        // fails; aspectOf reports the error later.
        try {
            postClinit();
        } catch (Throwable exception) {
            initFailureCause = exception;
        }
    }    public static boolean hasAspect() {
        // True only when the static initializer created the instance.
        return singletonInstance != null;
    }


}
