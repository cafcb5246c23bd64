package app.config.share;

import android.app.Activity;
import android.content.Intent;

import com.branoro.connect.R;
import com.drarezo.util.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share sheet's platform callback: a share that went out becomes the activity's result under
 * "shareResult" (the platform's name), which McShareActivity.parseResult hands to the page; a
 * failed one is told in a toast.
 */
public class ShareResultListener implements UMShareListener {
    private final Activity activity;

    public ShareResultListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("shareResult", String.valueOf(platform)));
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtils.showShort(activity, platform + activity.getString(R.string.share_failed) + ":" + t.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }
}
