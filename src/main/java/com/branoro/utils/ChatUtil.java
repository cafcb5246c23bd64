/*
 * Helps a chat screen manage the soft keyboard and a bottom panel that takes the keyboard's place,
 * and opens or reads files. An instance needs setActivity, setEditText and setCallback before its
 * keyboard methods are used. Those methods measure the activity's decor view and keep the last
 * keyboard height in default preferences under KEYBOARD_HEIGHT_KEY, so showLayout can size the
 * panel even while the keyboard is closed. Keyboard and panel changes are reported through
 * Callback. The static methods map a file extension to a viewing Intent built on a FileProvider
 * URI, check that some activity resolves it before launching, and read text files off the main
 * thread.
 */
package com.branoro.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarezo.log.MLog;
import com.drarezo.util.FileProvider7;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.PreferencesBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.wrap.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class ChatUtil {
    /**
     * Notified by calcKeyboardHeight when the visible frame's bottom moves, and by showLayout and
     * hideLayout after the panel changes; every call is skipped while callback is null.
     */
    public interface Callback{
        void hideKeyboard();
        void showKeyboard();
        void showLayout();
        void hideLayout();
    }
    public Callback callback;
    /**
     * Preferences key for a positive keyboard height in pixels. getSoftInputHeight and
     * calcKeyboardHeight write it, and showLayout reads it back.
     */
    public static final String KEYBOARD_HEIGHT_KEY = "sys_keyboard_height";
    /**
     * Dereferenced without a null check by getSoftInputHeight, getNavigationBarHeight and
     * calcKeyboardHeight, so it must be set before any of them runs.
     */
    public Activity activity;
    /**
     * Used by hideSoftInput, showSoftInput and unlockContentHeightDelayed; each of them needs it
     * set first.
     */
    public EditText editText;
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Clears focus before hiding so the field does not stay focused while the keyboard is down;
     * the hide request goes through the field's window token.
     */
    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        /*隐藏软键盘*/
        editText.clearFocus();
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    /**
     * Gives the navigation bar's height by comparing the display's usable height with its real
     * height, e.g. real 2340 px minus usable 2214 px gives 126; equal heights give 0.
     * getRealMetrics needs API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /**
     * Resolves a FileProvider URI for the path and guesses the MIME type from the extension in
     * that URI string. It returns whether any activity matches an intent carrying that data and
     * type; an extension MimeTypeMap does not know gives a null type.
     */
    public static boolean checkFileTypeAccess(String path){
        File file = new File(path);
        Uri uri = FileProvider7.getUriForFile(CommonApplication.getAppContext(), file);
        PackageManager manager = CommonApplication.getAppContext().getPackageManager();
        String extension=android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent();
        intent.setDataAndType(uri, type);
        return intent.resolveActivity(manager) != null;
    }

    /**
     * Goes through getSoftInputHeight, so a positive measured height is also saved to preferences;
     * a negative result counts as shown too.
     */
    public boolean isSoftInputShown() {
        return getSoftInputHeight() != 0;
    }

    /**
     * Focus is requested first, since the input method is shown for the focused view.
     */
    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Reads a whole text file on an io thread and hands it to txtCallback on the main thread; hrml
     * true ends each line with <br> for HTML display, false with a newline. Any failure, including
     * a missing file, goes to onError and the log instead.
     */
    public static void displayText(String path, TxtCallback txtCallback, boolean hrml){
        Flowable.just(new File(path)).subscribeOn(Schedulers.io()).map(input -> {
            FileInputStream fis = new FileInputStream(input);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // 判断文件流的编码类型
            FileCharsetDetector detector = new FileCharsetDetector();
            String encode = detector.guessFileEncoding(input);
            BufferedReader reader;
            if (!TextUtils.isEmpty(encode)) {
                // An unsupported charset name makes the InputStreamReader constructor throw, and
                // reading then falls back to UTF-8.
                try {
                    // When the detected name is a comma-separated list only the first entry is
                    // used, e.g. "A,B" uses A.
                    encode = encode.split(",")[0];
                    reader = new BufferedReader(new InputStreamReader(bis, encode));
                } catch (Exception e) {
                    e.printStackTrace();
                    reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
                }
            } else {
                reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
            }

            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line endings, so the chosen separator is added back after every
            // line, the last one included; an empty file gives an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append(hrml?"<br>":"\n");
            }
            reader.close();
            return sb.toString();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if(txtCallback != null){
                txtCallback.onResult(result);
            }
        }, e -> {
            // onError runs before logging; an exception thrown by the callback itself is caught
            // and printed, not passed on.
            try {
                if(txtCallback != null){
                    txtCallback.onError();
                }
                MLog.e(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });
    }

    /**
     * The keyboard is shown from a posted runnable, so it runs on a later pass of the UI queue
     * after the focus request.
     */
    public void showSoftInput() {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editText);
            }
        });
    }

    /**
     * Receives displayText's outcome on the main thread: the file contents, or a bare failure
     * signal.
     */
    public interface TxtCallback{
        void onResult(String txt);

        void onError();
    }



    /**
     * 没有计算出键盘高度时，使用已保存的键盘高度
     * 然后直接隐藏键盘
     *
     */
    public void showLayout(View panelView) {
        // Measuring also saves any positive height, so the fallback below applies only while the
        // keyboard is closed. It uses the last saved value, or 400 px if none was ever saved.
        int softInputHeight = getSoftInputHeight();
        int panelHeight;
        if (softInputHeight == 0) {//使用上次保存的键盘高度
            panelHeight = PreferencesBean.getInstance().getDefaultPreferences().getInt(KEYBOARD_HEIGHT_KEY, 400);
        } else {
            panelHeight = softInputHeight;
        }
        // The keyboard is hidden before the panel takes its height, so the panel fills the same
        // space, e.g. a measured 800 px keyboard gives an 800 px panel.
        hideSoftInput();

        // Changes the existing layout params in place; the height is in pixels.
        panelView.getLayoutParams().height = panelHeight;
        panelView.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.showLayout();
        }

    }

    //监听键盘弹出收回，并保存键盘高度
    public void calcKeyboardHeight(){
        // Registers a listener that compares the visible frame's bottom across layout passes; the
        // first pass only records the bottom.
        final PreferencesBean preferencesBean = PreferencesBean.getInstance();
        /*页面根布局*/
        final View decorView = activity.getWindow().getDecorView();

        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Bottom of the visible frame at the previous pass; 0 means nothing has been recorded
            // yet.
            private int lastBottom;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(rect);
                //可视区域底部上移则键盘显示，下移则键盘隐藏
                if (lastBottom != 0 && lastBottom != rect.bottom){
                    // Example: a bottom moving from 2200 to 1400 gives 800, a keyboard appearing;
                    // moving back gives -800, a keyboard hiding. Both directions save 800 as the
                    // height.
                    int spaceHeight = lastBottom - rect.bottom;
                    if(spaceHeight > 0){
                        if(callback != null){
                            callback.showKeyboard();
                        }
                    }else {
                        if(callback != null) {
                            callback.hideKeyboard();
                        }
                    }
                    spaceHeight = Math.abs(spaceHeight);

                    /*计算键盘高度*/
                    preferencesBean.getDefaultPreferences().edit()
                            .putInt(KEYBOARD_HEIGHT_KEY, spaceHeight).apply();
                    lastBottom = rect.bottom;
                }else {
                    lastBottom = rect.bottom;
                }
            }
        };
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Measures the keyboard as the root view's height minus the visible frame's bottom, less the
     * navigation bar on API 20 and up, e.g. 2340 - 1414 - 126 = 800. A positive result is saved to
     * preferences, zero means no keyboard, and a negative result is only logged and returned.
     */
    private int getSoftInputHeight() {
        Rect r = new Rect();
        /*
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        //计算差值
        int softInputHeight = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            softInputHeight = softInputHeight - getNavigationBarHeight();
        }

        if (softInputHeight < 0) {
            Log.w("EmotionInputDetector", "Warning: value of softInputHeight is below zero!");
        }
        if (softInputHeight > 0) {
            PreferencesBean.getInstance().getDefaultPreferences().edit().putInt(KEYBOARD_HEIGHT_KEY, softInputHeight).apply();
        }
        return softInputHeight;
    }

    public static Intent getAllIntent(String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性

        intent.setAction(Intent.ACTION_VIEW);
        // 设置intent的data和Type属性。
        intent.setDataAndType(FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath)), "*/*");
        return intent;
    }

    /**
     * Typed as an Android package archive so package installers match it.
     */
    public static Intent getApkFileIntent(String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 设置intent的Action属性

        intent.setAction(Intent.ACTION_VIEW);

        intent.setDataAndType(FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath)), "application/vnd.android.package-archive");

        return intent;

    }

    public static Intent getAudioFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath)), "audio/*");

        return intent;

    }


    /**
     * The CHM, Excel, PowerPoint, Word and image builders follow one pattern: ACTION_VIEW,
     * CATEGORY_DEFAULT, NEW_TASK and a FileProvider URI with a fixed MIME type.
     */
    public static Intent getChmFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath));
        // 设置intent的data和Type属性
        intent.setDataAndType(uri, "application/x-chm");

        return intent;

    }

    public static Intent getExcelFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath));
        intent.setDataAndType(uri, "application/vnd.ms-excel");

        return intent;

    }


    /**
     * Builds a content URI with filePath used as the encoded path, not a FileProvider URI, and
     * sets no flags.
     */
    public static Intent getHtmlFileIntent(String filePath) {
        String authority = "com.android.htmlfileprovider";
        String scheme = "content";
        String type = "text/html";


        Uri uri = Uri.parse(filePath).buildUpon().encodedAuthority(authority).scheme(scheme).encodedPath(filePath).build();
        Intent intent = new
                Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, type);

        return intent;

    }


    public static Intent getImageFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 设置intent的data和Type属性。
        intent.setDataAndType(FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath)), "image/*");

        return intent;

    }


    public static Intent getPptFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");

        return intent;

    }

    /**
     * Builds a token from the current time in milliseconds followed by 10 characters drawn from
     * lowercase letters and digits, e.g. a 13-digit timestamp gives 23 characters. Two calls in
     * one millisecond share the prefix and differ only in the random suffix.
     */
    public static String getRandomSource() {
        String sources = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random rand = new Random();
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            stringBuffer.append(sources.charAt(rand.nextInt(sources.length())));
        }
        return stringBuffer.toString();
    }


    /**
     * isUri 为 true 时直接解析 filePath 为 Uri，否则通过 FileProvider 获取文件的 Uri
     */
    public static Intent getTextFileIntent(String filePath, boolean isUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isUri) {
            Uri uri = Uri.parse(filePath);
            intent.setDataAndType(uri, "text/plain");
        } else {
            Uri uri = FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath));
            intent.setDataAndType(uri, "text/plain");
        }
        return intent;

    }


    public static Intent getVideoFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath)), "video/*");
        return intent;

    }


    public static Intent getWordFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider7.getUriForFile(CommonApplication.getAppContext(), new File(filePath));
        intent.setDataAndType(uri, "application/msword");
        return intent;

    }

    /**
     * Opens a file in a matching app. A missing file gets a not-found toast. Otherwise the
     * extension from fileSource, or from the file's own name when fileSource is empty, selects an
     * intent. If nothing resolves, or only the package installer would take a non-APK file, a
     * toast names the extension instead of launching.
     */
    public static void openFile(Context context, String filePath, String fileSource) {
        //打开介质并查用可以打开该介质的应用程序

        File entryFile = new File(filePath);
        if (!entryFile.exists()) {
            ToastUtils.showShort(context, R.string.file_err_not_found);
            return;
        }
        if (TextUtils.isEmpty(fileSource)) {
            fileSource = entryFile.getName();
        }
        // Everything after the last dot, lower-cased: "Report.PDF" gives "pdf". A name with no dot
        // gives the whole name, e.g. "readme", which reaches getAllIntent; a trailing dot gives an
        // empty string.
        String fileEnds = fileSource.substring(fileSource.lastIndexOf(".") + 1, fileSource.length()).toLowerCase();
        try {
            Intent intent;
            if (TextUtils.isEmpty(fileEnds)) {
                intent = getAllIntent(filePath);
            } else {
                fileEnds = fileEnds.toLowerCase();
                //可自定义当前应用程序可打开的文件

                if (fileEnds.equals("m4a") || fileEnds.equals("mp3")
                        || fileEnds.equals("mid") || fileEnds.equals("xmf")
                        || fileEnds.equals("ogg") || fileEnds.equals("wav")) {
                    intent = getAudioFileIntent(filePath);
                } else if (fileEnds.equals("3gp") || fileEnds.equals("mp4")) {
                    intent = getVideoFileIntent(filePath);
                } else if (fileEnds.equals("jpg") || fileEnds.equals("gif")
                        || fileEnds.equals("png") || fileEnds.equals("jpeg")
                        || fileEnds.equals("bmp")) {//图片支持的格式：BMP、 GIF、 JPG、PNG
                    intent = getImageFileIntent(filePath);
                } else if (fileEnds.equals("apk")) {
                    intent = getApkFileIntent(filePath);
                } else if (BuildConfigHelper.booleanV("F_USER_OLIVE", false) && (fileEnds.equals("ppt") || fileEnds.equals("pptx") || fileEnds.endsWith("xls") || fileEnds.equals("xlsx") ||
                        fileEnds.equals("doc") || fileEnds.equals("docx"))) {
                    // With the F_USER_OLIVE build flag on, Office files go to the app's own
                    // DocumentViewerActivity action with the path as an extra. This branch must
                    // stay ahead of the ppt, xls and doc branches below, or those would take these
                    // files first.
                    intent = new Intent(context.getPackageName() + ".DocumentViewerActivity");
                    intent.putExtra("path", filePath);
                } else if (fileEnds.equals("ppt") || fileEnds.equals("pptx")) {
                    intent = getPptFileIntent(filePath);
                } else if (fileEnds.endsWith("xls") || fileEnds.equals("xlsx")) {
                    intent = getExcelFileIntent(filePath);
                } else if (fileEnds.equals("doc") || fileEnds.equals("docx")) {
                    intent = getWordFileIntent(filePath);
                } else if (fileEnds.equals("pdf")) {
                    // PDFs use the in-app viewer whatever the flag says.
                    intent = new Intent(context.getPackageName() + ".DocumentViewerActivity");
                    intent.putExtra("path", filePath);
                } else if (fileEnds.equals("chm")) {
                    intent = getChmFileIntent(filePath);
                } else if (fileEnds.equals("txt")) {
                    intent = getTextFileIntent(filePath, false);
                } else {
                    intent = getAllIntent(filePath);
                }
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读取uri的权限
                }
                // MATCH_ALL widens the lookup; a null result means no installed activity takes the
                // intent.
                ResolveInfo ri = CommonApplication.getApp().getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_ALL);
                if (ri == null
                        // 当选中文件是 APK 时，若没有可以处理该文件的事件，则系统会打开一个 com.android.packageinstaller.PackageInstallerActivity 的 Activity，点击确定后会保存。
                        || (!TextUtils.equals("apk", fileEnds) && ri.activityInfo.name.contains("PackageInstallerActivity"))) {
                    // not found sutiable activity

                    ToastUtils.showShort(context, context.getString(R.string.check_file_type_access_err, fileEnds));
                } else {
                    // A failure at launch is still caught below and shown as the same toast.
                    context.startActivity(intent);
                }
            }
            catch (ActivityNotFoundException noFoundExcption) {
                //没有找到APP,最后显示一个Toast对话框
                ToastUtils.showShort(context, context.getString(R.string.check_file_type_access_err, fileEnds));
                MLog.e(noFoundExcption);
            }

        } catch (Exception e) {
            // Any other exception, including one thrown while building the intent, is shown as a
            // toast of its message.
            ToastUtils.showShort(context, e.getMessage());
        }
    }

    /**
     * 锁定内容布局的高度
     */
    public void lockContentHeight(View mContentView) {
        // Pins the parent's height to the content's current height and drops its weight, so the
        // area keeps its size while keyboard and panel swap. The parent's params must be
        // LinearLayout.LayoutParams or the cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((View)mContentView.getParent()).getLayoutParams();
        params.height = mContentView.getHeight();
        params.weight = 0.0F;
    }

    public void unlockContentHeightDelayed(final View mContentView) {
        // Runs 200 ms later on editText's message queue, so editText must be set; only the weight
        // is restored, to 1.
        editText.postDelayed(new Runnable() {
            @Override public void run() {
                ((LinearLayout.LayoutParams) ((View)mContentView.getParent()).getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }

    /**
     * 隐藏聊天底部多媒体的布局
     */
    public void hideLayout(View panelView, boolean useSoftInput) {

        // Does nothing when the panel is null or not shown, so callback.hideLayout fires only on a
        // real change.
        if (panelView != null && panelView.isShown()) {

            panelView.setVisibility(View.GONE);
            if (useSoftInput) {
                showSoftInput();
            }
            if (callback != null) {
                callback.hideLayout();
            }
        }
    }

    /**
     * Returns true after closing a visible panel without reopening the keyboard, so a back-press
     * handler can consume the event; otherwise returns false.
     */
    public boolean interceptBackPress(View view) {

        if (view != null && view.isShown()) {
            hideLayout(view, false);
            return true;
        }
        return false;
    }

    public void hideSoftInput() {
        hideKeyboard(editText);
    }

    /**
     * Hides the keyboard for whichever view holds focus; with no focused view, a new unattached
     * View supplies the window token instead.
     */
    public void hideKeyboard(Activity act) {
        View _View = act.getCurrentFocus();
        InputMethodManager _InputMethodManager = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
        if (null == _View) {
            _View = new View(act.getBaseContext());
        }
        _InputMethodManager.hideSoftInputFromWindow(_View.getWindowToken(), 0);
    }

}
