/*
 * Holds the user's feature permissions as strings, parsed by Gson from a pushed JSON element into
 * a static instance. The static has* checks read that instance and grant a feature only when its
 * field is exactly "1"; a few checks return a constant false instead. addObserver ties a
 * Subscriber to a Lifecycle: on each ON_START it registers an IM listener that replaces the
 * instance with the pushed access data and then notifies the observer. The observer is also called
 * once right after registration. Separate helpers read boolean resources, which do not depend on
 * the server data.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.UserListener;

import java.util.ArrayList;
import java.util.List;

public class UserAppAccess {

    public interface Observer {
        /**
         * Called after each refresh and once on start; implementations should re-read the static
         * has* checks.
         */
        void refreshAccess();
    }

    public static void addObserver(@NonNull Lifecycle lifecycle, @NonNull Observer observer) {
        // The Subscriber is held only by the lifecycle, so the observer gets callbacks as long as
        // that lifecycle keeps it.
        lifecycle.addObserver(new Subscriber(observer));
    }

    public static class Subscriber implements LifecycleObserver {

        public Observer observer;

        private Subscriber(Observer observer) {
            this.observer = observer;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void registerEvent(LifecycleOwner lifecycleOwner) {
            MIMClient.listener(new UserListener() {
                @Override
                public void refreshAccess(JsonElement access) {
                    // The instance is replaced first, so the observer reads the new values when it
                    // is notified.
                    UserAppAccess.refreshAccess(access);
                    observer.refreshAccess();
                }
            }).lifecycle(lifecycleOwner.getLifecycle()).register();
            // Lets the observer apply the current access right away instead of waiting for a push.
            observer.refreshAccess();
        }
    }

    /**
     * Before any refresh this returns a default object whose fields are null except emailAccess,
     * so every check fails except hasEmailAccess.
     */
    public static @NonNull
    UserAppAccess getInstance() {
        if (instance == null) instance = new UserAppAccess();
        return instance;
    }

    public static void refreshAccess(@NonNull JsonElement access) {
        // Compares by reference, not equals. The new object is built through the no-argument
        // constructor, so fields missing from the JSON keep their declared defaults, as
        // emailAccess keeps "1".
        if (getInstance().accessElement != access)
            instance = new Gson().fromJson(access, UserAppAccess.class);
    }

    public static UserAppAccess instance;

    public String accessFlagA;
    public String accessFlagD;
    public String accessFlagE;
    public String accessFlagR;
    public String accessFlagS;

    public String fileLimit;  //群文件数量限制
    public String groupLimit;  //分组数量，最小为3，解析失败时为500
    public String groupCrossKey;    //分组关联标识

    public String smallVideoAccess;  //小视频发送权限
    public String imageAccess;     //图片发送和收藏权限
    public String imageSaveAccess;     //图片保存权限
    public String fileAccess;     //文件发送权限
    /**
     * Defaults to "1", so email is allowed unless the parsed data gives another value.
     */
    public String emailAccess = "1";     //邮件权限
    public String groupAccess;  //主群权限
    public String groupAssist;  //分组权限
    public String groupWithDepartAccess;  //将部门下所有人加入到群组权限
    public String meixinPhoneAccess;  //语音通话权限

    public String gpsC;
    public String mxPhoneDial;      //拨号
    public String mxPhoneVdDdn;      //多人视频
    public String mxPhoneVideo;      //单聊视频
    public String mxPhoneVoip;      //语音
    public String mxPhoneDdn;      //电话会议

    public String imScanCode;      //扫一扫
    public String imTranslate;      //翻译
    public String imMideaPan;      //网盘
    public String wyAvchat;      //网易云信
    public String imZoomVideo;      //zoom多人视频
    public String imMpmSubscribe;      //应酬关注

    public String cocoAccess;      //COCO
    public String cocoToTask;      //转任务功能
    public String cocoToSchedule;      //转日程功能
    public String cocoToMeeting;      //转会议功能
    public String cocoSendTask;      //发任务功能
    public String cocoSendSchedule;      //发日程功能
    public String cocoSendMeeting;      //发会议功能

    public String imageWaterMark;
    public String bgWaterMark;
    public String docWaterMark;
    public String orgWaterMark;
    public String showMyPc;

    public String sendLocationInMap;  //发送地图位置
    public JsonElement accessElement;


    /**
     * Every has* check works like this: a null-safe string compare where only the exact value "1"
     * grants access, so "true", " 1" or null deny it.
     */
    public static boolean hasEmailAccess(){
        return TextUtils.equals(getInstance().emailAccess, "1");
    }

    public static boolean hasGroupAccess(){
        return TextUtils.equals(getInstance().groupAccess, "1");
    }

    public static boolean hasGroupWithDepartAccess(){
        return TextUtils.equals(getInstance().groupWithDepartAccess, "1");
    }

    /**
     * Read by SystemBean.showCall to decide whether the call actions stay in its sheet.
     */
    public static boolean hasMeixinPhoneAccess(){
        return TextUtils.equals(getInstance().meixinPhoneAccess, "1");
    }

    public static boolean hasImageAccess(){
        return TextUtils.equals(getInstance().imageAccess, "1");
    }

    public static boolean hasImageSaveAccess(){
        return TextUtils.equals(getInstance().imageSaveAccess, "1");
    }

    public static boolean hasFileAccess(){
        return TextUtils.equals(getInstance().fileAccess, "1");
    }

    public static boolean hasSmallVideoAccess(){
        return TextUtils.equals(getInstance().smallVideoAccess, "1");
    }

    public static boolean hasGpsC(){
        return TextUtils.equals(getInstance().gpsC, "1");
    }

    public static boolean hasCOCO_SEND_MEETING(){
        return TextUtils.equals(getInstance().cocoSendMeeting, "1");
    }

    public static boolean hasCOCO_SEND_SCHEDULE(){
        return TextUtils.equals(getInstance().cocoSendSchedule, "1");
    }

    public static boolean hasCOCO_SEND_TASK(){
        return TextUtils.equals(getInstance().cocoSendTask, "1");
    }

    public static boolean hasCOCO_TO_MEETING(){
        return TextUtils.equals(getInstance().cocoToMeeting, "1");
    }

    public static boolean hasCOCO_TO_SCHEDULE(){
        return TextUtils.equals(getInstance().cocoToSchedule, "1");
    }

    public static boolean hasCOCO_TO_TASK(){
        return TextUtils.equals(getInstance().cocoToTask, "1");
    }

    public static boolean hasCOCO_ACCESS(){
        return TextUtils.equals(getInstance().cocoAccess, "1");
    }

    public static boolean hasGROUP_ASSIST(){
        return TextUtils.equals(getInstance().groupAssist, "1");
    }

    public static boolean hasIM_MPM_SUBSCRIBE(){
        return TextUtils.equals(getInstance().imMpmSubscribe, "1");
    }

    public static boolean hasIM_ZOOM_VIDEO(){
        return TextUtils.equals(getInstance().imZoomVideo, "1");
    }

    public static boolean hasWY_AVCHAT(){
        return TextUtils.equals(getInstance().wyAvchat, "1");
    }

    public static boolean hasIM_MIDEA_PAN(){
        return TextUtils.equals(getInstance().imMideaPan, "1");
    }

    public static boolean hasIM_TRANSLATE(){
        return TextUtils.equals(getInstance().imTranslate, "1");
    }

    public static boolean hasIM_SCAN_CODE(){
        return TextUtils.equals(getInstance().imScanCode, "1");
    }

    public static boolean hasMX_PHONE_VOIP(){
        return TextUtils.equals(getInstance().mxPhoneVoip, "1");
    }

    public static boolean hasMX_PHONE_DDN(){
        return TextUtils.equals(getInstance().mxPhoneDdn, "1");
    }

    public static boolean hasMX_PHONE_VIDEO(){
        return TextUtils.equals(getInstance().mxPhoneVideo, "1");
    }

    public static boolean hasMX_PHONE_VD_DDN(){
        return TextUtils.equals(getInstance().mxPhoneVdDdn, "1");
    }

    public static boolean hasMX_PHONE_DIAL(){
        return TextUtils.equals(getInstance().mxPhoneDial, "1");
    }

    /**
     * This and the next three checks return false whatever the parsed data holds.
     */
    public static boolean hasTeamZoneAccess(){
        return false;
    }

    public static boolean hasWalletAccess(){
        return false;
    }

    public static boolean hasEmployeeZoneAccess(){
        return false;
    }

    public static boolean hasRedPackageAccess(){
        return false;
    }

    /**
     * Returns a one-element list holding groupCrossKey as is, possibly null; the key is not split.
     */
    public static List<String> getGroupCrossKeyList(){
        List<String> numbers = new ArrayList<>();
        numbers.add(getInstance().groupCrossKey);
        return numbers;
    }
    /**
     * Reads a build-time boolean resource; the server access data plays no part.
     */
    public static boolean getLocalAccessBool(Context context, int resId){
        return context.getResources().getBoolean(resId);
    }

    /**
     * Shows or hides the view according to the boolean resource and returns that same value.
     */
    public static boolean setLocalAccessBool(int resId, View view){
        boolean visible = view.getContext().getResources().getBoolean(resId);
        if(visible){
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return visible;
    }

    public static boolean hasSEND_LOCATION_IN_MAP(){
        return TextUtils.equals(getInstance().sendLocationInMap, "1");
    }

    public static boolean hasImageWaterMark(){
        return TextUtils.equals(getInstance().imageWaterMark, "1");
    }

    public static boolean hasBGWaterMark(){
        return TextUtils.equals(getInstance().bgWaterMark, "1");
    }

    public static boolean hasDOCWaterMark(){
        return TextUtils.equals(getInstance().docWaterMark, "1");
    }

    public static boolean hasOrgWaterMark(){
        return TextUtils.equals(getInstance().orgWaterMark, "1");
    }

    /**
     * Missing or non-numeric values give 0, since Integer.valueOf throws on them: "20" gives 20,
     * "abc" or null gives 0; negative numbers pass through unchanged.
     */
    public static int getFileLimit(){
        int i = 0;
        try {
            i = Integer.valueOf(getInstance().fileLimit);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Example: "1" gives 3 after the floor, "10" gives 10, and null or "x" keeps the starting 500.
     */
    public static int getGroupLimit(){
        int i = 500;
        try {
            i = Integer.valueOf(getInstance().groupLimit);
            i = Math.max(i,3);
        } catch (Exception e) {
        }
        return i;
    }

    public static boolean showMyPc(){
        return TextUtils.equals(getInstance().showMyPc, "1");

    }
}
