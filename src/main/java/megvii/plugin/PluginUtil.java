/*
 * Connects an Activity to two capture flows and reports their outcomes over the default EventBus.
 * For ID cards, enterNextPage stores the side, and a worker thread fetches and checks a license.
 * On success, the UI thread registers this object and opens the scan screen; the IdCardEvent
 * handler then unregisters it, encodes the image and posts an IdCardResultEvent. For liveness,
 * getBizToken starts preDetect, preCallback starts detection, and verifyLiveFace posts a
 * FaceIdResultEvent.
 */
package megvii.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.branoro.events.FaceIdResultEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import megvii.event.IdCardEvent;
import megvii.event.IdCardResultEvent;
import megvii.idcardlib.IDCardScanActivity;
import megvii.idcardlib.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 此类作为一个工具提供调用
 * 此类主要的功能有两个
 * 1.活体检测结果
 * 2.身份证信息结果
 */

public class PluginUtil {
    //活体检测
    MegLiveManager megLiveManager;

    private Activity activity;
    /**
     * Set by enterNextPage and read later on the UI thread when the scan Intent is built, so a
     * second call before the license check finishes changes the side passed on.
     */
    private int side;

    public PluginUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * bitmap转String
     *
     * @param bitmap bitmap
     * @return String
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or an IOException; otherwise JPEG at quality 40, Base64
        // with DEFAULT flags, which wraps lines.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void enterNextPage(int side) {
        this.side = side;
        //初始化身份证授权
        initIdCard();
    }

    //初始化身份证的授权
    private void initIdCard() {
        // The license request and check run off the UI thread; only a positive checkCachedLicense
        // value counts as authorized.
        final String uuid = Util.getUUIDString(activity);

        new Thread(() -> {
            Manager manager = new Manager(activity);
            IDCardQualityLicenseManager idcardManager = new IDCardQualityLicenseManager(activity);
            manager.registerLicenseManager(idcardManager);
            manager.takeLicenseFromNetwork(uuid);
            if (idcardManager.checkCachedLicense() > 0){
                UIAuthState(true); // 成功
            }else {
                UIAuthState(false); // 失败
            }
        }).start();
    }

    /**
     * Failure posts no event and opens nothing. Registering before startActivity puts the handler
     * in place before the scan screen can post; the isRegistered check avoids EventBus rejecting a
     * duplicate registration.
     */
    private void UIAuthState(boolean isTrue) {
        activity.runOnUiThread(() -> {
            // 添加 UI开始逻辑
            if (isTrue) {
                final Intent id = new Intent(activity, IDCardScanActivity.class);
                id.putExtra("side", side);
                id.putExtra("isvertical", true);
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                activity.startActivity(id);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final IdCardEvent event) {
        // Unregistering first means one scan result is handled once; another scan needs
        // enterNextPage again. A null image gives a null Base64 string.
        EventBus.getDefault().unregister(this);
        String base64Img = bitmapToBase64(event.getIdcardImg());
        EventBus.getDefault().post(new IdCardResultEvent(base64Img,true));
    }

    //活体检测回调
    private PreCallback preCallback = new PreCallback() {
        @Override
        public void onPreStart() {
        }

        @Override
        public void onPreFinish(final String token, final int faceCode, final String message) {

            // Only code 1000 from preparation starts detection; other codes end with no event. In
            // detection, a code other than 1000 passes a null result, so the message is reported
            // instead.
            if (faceCode == 1000) {
                megLiveManager.startDetect((bizToken, detectCode, detectMessage, result) -> {
                    if (detectCode == 1000) {
                        //================认证成功===================
                        verifyLiveFace(bizToken,result,detectMessage);
                    } else {
                        verifyLiveFace(bizToken,null,detectMessage);
                    }
                });
            }
        }
    };

    public void getBizToken(String bizToken) {
        // A null or empty token posts an error event instead; megLiveManager is assigned only
        // here, so preCallback depends on this call.
        if (!TextUtils.isEmpty(bizToken)) {
            megLiveManager = MegLiveManager.getInstance();
            megLiveManager.preDetect(activity, bizToken, preCallback);
        } else {
            FaceIdResultEvent resultEvent = new FaceIdResultEvent();
            resultEvent.setResult("参数不能为空");
            resultEvent.setToken(null);
            EventBus.getDefault().post(resultEvent);
        }
    }

    final void verifyLiveFace(String token,String result,String msg){
        FaceIdResultEvent resultEvent = new FaceIdResultEvent();
        // For subscribers, a null token in the event marks failure.
        if (result != null){
            resultEvent.setResult(result);
            resultEvent.setToken(token);
        }else {
            resultEvent.setResult(msg);
            resultEvent.setToken(null);
        }
        EventBus.getDefault().post(resultEvent);
    }
}
