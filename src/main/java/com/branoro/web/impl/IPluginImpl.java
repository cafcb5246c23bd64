/*
 * Serves as a binder stub that other code calls to reach host-app features. Most calls read or
 * write plugin state kept in the PluginBean and PluginUtil singletons, both obtained with the
 * stored application context. initScan moves pending extras from PluginUtil into PluginBean, and
 * getScanExtras falls back to PluginUtil when PluginBean has none. The remaining calls post an
 * unread-count event, relay shake detection to a remote callback, build an image-picker intent, or
 * download a file and open it with a viewer chosen by its extension.
 */
package com.branoro.web.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.web.IPlugin;
import com.branoro.web.cb.IFlyTekCallBack;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import app.display.ActivityTracker;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class IPluginImpl extends IPlugin.Stub {
    /**
     * Holds the application context set by the constructor; every singleton lookup and every
     * startActivity in this class goes through it.
     */
    public Context context;

    public IPluginImpl(Context context) {
        // Keeping only the application context means the stub holds no reference to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateTabUnread(int pos, String number) {
        // Nothing is returned to the remote caller; only subscribers to UpdateTabUnreadEvent on
        // the default bus see the position and number.
        EventBus.getDefault().post(new UpdateTabUnreadEvent(pos, number));
    }

    @Override
    public void shakeStart(final IShakeCallBack shakeCallBack) {
        // Adapts PluginBean's local shake callback to the remote IShakeCallBack, so each OnShake
        // invocation becomes one OnFinish call across the binder.
        PluginBean.getInstance(context).shakeStart(new PluginBean.ShakeCallBack() {
            @Override
            public void OnShake() {
                // A null callback is allowed: shake detection still starts, but nobody is
                // notified.
                if (shakeCallBack != null) {
                    try {
                        shakeCallBack.OnFinish();
                    } catch (RemoteException e) {
                        // A RemoteException usually means the caller's process is gone; it is
                        // logged rather than thrown into PluginBean's callback.
                        MLog.e(e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void shakeStop() {
        PluginBean.getInstance(context).shakeStop();
    }

    @Override
    public String getExtra() {
        // Always returns an empty string; real lookups go through getExtra1 and getExtra2.
        return "";
    }

    @Override
    public String getExtra1(String extraKey, Map params) {
        // Stays null if extraKey is not a JSON array or the lookup throws, so the caller gets null
        // on any failure. For example, extraKey "[\"a\",\"b\"]" becomes a two-element JSONArray of
        // keys passed with params.
        String result = null;
        try {
            result = PluginBean.getInstance(context).getExtra(context, new JSONArray(extraKey), params).toString();
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return result;
    }

    @Override
    public String getExtra2(String extraKey) {
        // Same as getExtra1 but without params, and it also yields null on any failure.
        String result = null;
        try {
            result = PluginBean.getInstance(context).getExtra(context, new JSONArray(extraKey)).toString();
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return result;
    }

    @Override
    public void setExtra(String extras) {
        PluginBean.getInstance(context).setExtrasStr(extras);
    }

    @Override
    public void setExtraNull() {
        PluginBean.getInstance(context).setExtras(null);
    }

    @Override
    public void setScanExtras(String scanExtras) {
        PluginBean.getInstance(context).setScanExtras(scanExtras);
    }

    @Override
    public void openFile(String url, final IOpenFileCallBack callBack) throws RemoteException {
        // Downloads into the app's internal files directory. With the directory flag true, the
        // file name is decided by the downloader. Forced re-download ignores any earlier copy, and
        // the synchronous callback runs the listener on the download thread.
        FileDownloader.getImpl().create(url).addHeader("User-Agent",
                "Mozilla/5.0 (Linux; U; Android 8.0.0; zh-CN; MI 6 Build/OPR1.170623.027) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.108 UCBrowser/12.1.4.994 Mobile Safari/537.36")
                .setPath(context.getFilesDir().getPath(), true).setForceReDownload(true)
                .setSyncCallback(true)
                .setListener(new FileDownloadListener() {
                    // paused, warn, pending and progress are ignored, so the caller only hears
                    // about the end of the download.
                    @Override
                    public void paused(BaseDownloadTask result, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void warn(BaseDownloadTask result) {

                    }

                    @Override
                    public void error(BaseDownloadTask result, Throwable e) {
                        // Failure also calls onFinish, so the callback cannot tell error from
                        // success; no file is opened in this case.
                        if (callBack != null) {
                            try {
                                callBack.onFinish();
                            } catch (RemoteException remoteException) {
                                MLog.e(remoteException.getMessage());
                            }
                        }
                    }

                    @Override
                    public void pending(BaseDownloadTask result, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void progress(BaseDownloadTask result, int soFar, int total) {

                    }

                    @Override
                    public void completed(BaseDownloadTask result) {
                        // onFinish fires before any viewer is launched, and before the extension
                        // is checked.
                        if (callBack != null) {
                            try {
                                callBack.onFinish();
                            } catch (RemoteException remoteException) {
                                MLog.e(remoteException.getMessage());
                            }
                        }
                        String filename = result.getFilename();
                        // a name without an extension falls through to the generic VIEW intent
                        int dot = filename.lastIndexOf('.');
                        // Reduces the name to its lower-cased extension with the dot:
                        // "Report.DOCX" gives ".docx" and "a.tar.gz" gives ".gz". Locale.US keeps
                        // the lowering independent of the device language.
                        filename = (dot >= 0 ? filename.substring(dot) : "").toLowerCase(Locale.US);
                        String path = result.getTargetFilePath();
                        String clsName;
                        // Each known extension maps to a viewer class; plain text shares the
                        // document viewer.
                        if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".txt")) {
                            clsName = "com.olivephone.WordActivity";
                        } else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
                            clsName = "com.olivephone.SpreadsheetActivity";
                        } else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
                            clsName = "com.olivephone.PresentationIMGActivity";
                        } else if (filename.endsWith(".pdf")) {
                            clsName = "com.olivephone.PDFActivity";
                        } else if (filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".bmp") || filename.endsWith(".gif")) {
                            // Images go to the picture viewer as a one-element path array with
                            // start index 0. The early return skips the "FILE" intent below.
                            clsName = "com.branoro.activity.PicViewerActivity";
                            String[] urls = new String[]{path};
                            Intent intent = new Intent();
                            // The context is the application context, not an Activity, so each
                            // intent below carries the NEW_TASK flag.
                            intent.setComponent(new ComponentName(getContext(IPluginImpl.this), clsName));
                            intent.putExtra("urls", urls);
                            intent.putExtra("url_pos", 0);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext(IPluginImpl.this).startActivity(intent);
                            return;
                        } else {
                            // For an unknown extension, the system is asked to view the original
                            // url rather than the downloaded path.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext(IPluginImpl.this).startActivity(intent);
                            return;
                        }
                        // ComponentName(Context, String) uses the context's own package, so
                        // clsName must be an activity in this application. The downloaded path
                        // travels as the "FILE" extra.
                        ComponentName componentName = new ComponentName(getContext(IPluginImpl.this), clsName);
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.putExtra("FILE", path);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(IPluginImpl.this).startActivity(intent);
                    }
                }).start();
    }

    @Override
    public String getScanExtras() {
        // PluginBean's value wins. When it is null or empty, PluginUtil's extras are serialized
        // instead. If that throws, the empty or null value is returned.
        String result = PluginBean.getInstance(context).getScanExtras();
        try {
            if (TextUtils.isEmpty(result)) {
                result = PluginUtil.getInstance(context).getExtras().toString();
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return result;
    }

    /**
     * No-op; the call returns without doing anything.
     */
    @Override
    public void joinMeeting(String url, String title) throws RemoteException {

    }

    /**
     * No-op; iFlyTekCallBack is never invoked.
     */
    @Override
    public void speakAction(String parameter, String orderName, String orderClass, IFlyTekCallBack iFlyTekCallBack) throws RemoteException {

    }

    @Override
    public String getExtraByIdentifier(String identifier) throws RemoteException {
        return PluginBean.getInstance(context).getExtraByIdentifier(identifier);
    }

    @Override
    public void setExtraByIdentifier(String identifier, String extra) throws RemoteException {
        PluginBean.getInstance(context).setExtraByIdentifier(identifier, extra);
    }

    @Override
    public String getOpenIdentifier() {
        return PluginBean.getInstance(context).getOpenIdentifier();
    }

    @Override
    public void initScan(String openIdentifier) {
        // The identifier is recorded first, then any pending values are moved from PluginUtil to
        // PluginBean.
        PluginBean.getInstance(context).setOpenIdentifier(openIdentifier);
        if (PluginUtil.getInstance(context).getExtras() != null) {
            PluginBean.getInstance(context).setExtras(PluginUtil.getInstance(context).getExtras());
            // Clearing the PluginUtil copy after moving it means a later initScan does not reapply
            // the same extras.
            PluginUtil.getInstance(context).setExtras(null);
        }
        if (!TextUtils.isEmpty(PluginUtil.getInstance(context).getScanExtras())) {
            PluginBean.getInstance(context).setScanExtras(PluginUtil.getInstance(context).getScanExtras());
            // Scan extras are moved the same way, and only when non-empty.
            PluginUtil.getInstance(context).setScanExtras(null);
        }
    }

    @Override
    public Intent getMatisseIntent(String args) {
        // Defaults: up to 9 items, images excluding GIF, full-size thumbnails.
        int index = 9;
        Set<MimeType> set = MimeType.ofImageWithoutGif();
        // Always true; it is passed to countable, so the picker numbers the selected items.
        boolean original = true;
        float thumbnailScale = 1.0f;
        // args is a JSON array: [0] is the max count, [2] is the mode (0 all, 1 video, other
        // images), and [3] set to 0 gives 0.85 scale; [1] is not read here. "[3,0,1,0]" yields up
        // to 3 videos at 0.85. A parse error keeps the values read before it.
        if (!TextUtils.isEmpty(args)) {
            JSONArray array;
            try {
                array = new JSONArray(args);
                if (array.length() > 0) {
                    index = array.getInt(0);
                }
                if (array.length() > 2) {
                    int mode = array.getInt(2);
                    set = mode == 0 ? MimeType.ofAll() : mode == 1 ? MimeType.ofVideo() : MimeType.ofImageWithoutGif();
                }
                if (array.length() > 3) {
                    int fix = array.getInt(3);
                    if (fix == 0) {
                        thumbnailScale = 0.85f;
                    }
                }
            } catch (JSONException e) {
                MLog.e(e.getMessage());
            }
        }
        // Built from the activity that ActivityTracker reports as current and locked to portrait;
        // the caller must launch the returned intent.
        return Matisse.from(ActivityTracker.getCurrentActivity()).choose(set).countable(original)
                .maxSelectable(index).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(thumbnailScale).getIntent();
    }

    @Override
    public String getUrlExtras(String url) {
        return PluginBean.getInstance(context).getUrlExtras(url).toString();
    }

    /**
     * Lets the anonymous download listener reach the outer instance's context.
     */
    public static Context getContext(IPluginImpl p) {
        return p.context;
    }
}
