package app.config.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.log.MLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares an image from a web page: the image (an http address or a base64 data URL) is saved into
 * the app's cache, then either sent to a chat the user chooses (ChooseActivity) or handed to a social
 * platform.
 */
public final class ShareHelper {
    private static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /** Downloads the image, then lets the user choose the chat to send it to. */
    public void downloadAndChoose(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        Observable.fromCallable(() -> download(activity, url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> choose(activity, file), MLog::e);
    }

    /** The same as downloadAndChoose, under the name the other share sheet calls. */
    public void shareImageUrl(Activity activity, String url) {
        downloadAndChoose(activity, url);
    }

    /**
     * Saves a base64 data URL ("data:image/png;base64,...") as an image; with no platform it is
     * sent to a chosen chat, else shared to the platform.
     */
    public void shareBase64Image(Activity activity, String dataUrl, SHARE_MEDIA platform) {
        if (activity == null || dataUrl == null) {
            return;
        }
        Observable.fromCallable(() -> decode(activity, dataUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (platform == null) {
                        choose(activity, file);
                    } else {
                        new ShareAction(activity)
                                .withMedia(new UMImage(activity, BitmapFactory.decodeFile(file.getAbsolutePath())))
                                .setPlatform(platform)
                                .share();
                    }
                }, MLog::e);
    }

    private static void choose(Activity activity, File image) {
        activity.startActivity(ChooseActivity.intent(activity).imagePath(image.getAbsolutePath()).build());
    }

    private static File target(Activity activity, String ext) {
        File dir = new File(activity.getCacheDir(), "share");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "." + ext);
    }

    private static File download(Activity activity, String url) throws IOException {
        try (Response response = OkHttpClientFactory.newBuilder().build().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("image download failed: " + response.code());
            }
            File file = target(activity, "jpg");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        }
    }

    private static File decode(Activity activity, String dataUrl) throws IOException {
        int comma = dataUrl.indexOf(',');
        String header = comma > 0 ? dataUrl.substring(0, comma) : "";
        byte[] bytes = Base64.decode(comma > 0 ? dataUrl.substring(comma + 1) : dataUrl, Base64.DEFAULT);
        File file = target(activity, header.contains("png") ? "png" : "jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
