/*
 * Shows a group's QR code and lets the user save or share it. onCreate reads the group id, name
 * and TeamInfo from the intent extras, binds the views and calls afterView. afterView fills in the
 * header and builds the QR bitmap on an io thread, using a vCard intent whose payload carries the
 * package name and the group id. A team listener tied to the activity lifecycle closes the screen
 * when the group is dismissed or when the current user quits it. Save draws the shown QR onto a
 * white margin and stores it in the gallery, and share renders the card view to a file for the
 * chosen target.
 */
package com.drarezo.session.setting;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.util.ConvertUtils;
import com.branoro.utils.ScreenUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.DepartGroupMarkHelper;
import com.branoro.utils.GalleryUtil;
import com.branoro.utils.VCardUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 群二维码界面
 */
@NBSInstrumented
public class GroupQrCodeActivity extends McBaseActivity {
    /**
     * Keys of the optional intent extras read in onCreate. A missing key leaves the matching field
     * null.
     */
    public static final String SID_EXTRA = "sid";
    public static final String NAME_STR_EXTRA = "nameStr";
    public static final String HEAD_INFO_EXTRA = "headInfo";
    public static final String TEAM_INFO_EXTRA = "teamInfo";

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call, so no
     * method that touches them may run earlier.
     */
    @BindView(com.branoro.wrap.R.id.name)
    public TextView name;
    @BindView(R.id.qrcode)
    public ImageView qrcode;
    @BindView(butterknife.R.id.icon)
    public ImageView icon;
    @BindView(R.id.view_qr_code)
    public View viewQrCode;
    @BindView(R.id.save_btn)
    public View saveBtn;
    @BindView(R.id.share_btn)
    public View shareBtn;

    /**
     * Comes from a Serializable extra and may be null. When it is null the department mark is
     * skipped and the avatar loader receives null.
     */
    public TeamInfo teamInfo;

    /**
     * Group id. It is matched against the team id in the listener callbacks, embedded in the QR
     * payload and hashed to name the share image.
     */
    public String sid;
    public String nameStr;
    public String headInfo;//群头像

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instrumentation begin and end calls wrap the whole onCreate body, so new setup code
        // belongs between them.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);
        // Binding must follow setContentView and come before afterView, because afterView
        // dereferences the bound views.
        ButterKnife.bind(this);
        // The whole extras bundle may be missing. In that case every field stays null and string
        // concatenation turns sid into the text "null" in the QR payload.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SID_EXTRA)) {
                sid = bundle.getString(SID_EXTRA);
            }
            if (bundle.containsKey(NAME_STR_EXTRA)) {
                nameStr = bundle.getString(NAME_STR_EXTRA);
            }
            if (bundle.containsKey(HEAD_INFO_EXTRA)) {
                headInfo = bundle.getString(HEAD_INFO_EXTRA);
            }
            if(bundle.containsKey(TEAM_INFO_EXTRA)){
                teamInfo = (TeamInfo) bundle.getSerializable(TEAM_INFO_EXTRA);
            }
        }


        // The lifecycle is passed in before register, so the listener's lifetime follows this
        // activity.
        MIMClient.listener(new TeamListener() {
            @Override
            public void dismissed(String operator, String teamId, String teamName) {
                // TextUtils.equals treats two nulls as equal, so with no sid extra a dismiss event
                // whose team id is null also closes the screen.
                if (TextUtils.equals(teamId, sid))
                    finish();
            }

            @Override
            public void quit(String teamId, String account, String teamName, String nickname) {
                // Only a quit by the logged-in user from this group closes the screen. Another
                // member quitting leaves it open.
                if (TextUtils.equals(sid, teamId) && TextUtils.equals(account, MIMClient.getUsername())) {
                    finish();
                }
            }

        }).lifecycle(getLifecycle()).register();


        afterView();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The header is filled first, then the async QR build starts, then the buttons are wired. A
     * save tap before the bitmap arrives is stopped by the drawable check in save.
     */
    private void afterView() {
        setToolbarTitle(R.string.p_session_group_edit_brcode);
        disableToolbarElevation();
        name.setText(nameStr);
        if(teamInfo != null && teamInfo.isDepartGroup()){
            DepartGroupMarkHelper.setDepartMark(name);
        }
        GlideUtil.loadGroupHead(icon, teamInfo);
        loadData();

        saveBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            save(qrcode);
            NBSActionInstrumentation.onClickEventExit();
        });
        shareBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            share(v);
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Offers exactly three targets, and the listener in share receives one of them.
     */
    private McShareDialogFragment getShareFragment() {
        return McShareDialogFragment.newInstance(McShareDialogFragment.Type.Mission,
                McShareDialogFragment.Type.WeChat,
                McShareDialogFragment.Type.QQ);
    }

    /**
     * Shows a loading dialog, builds the QR bitmap off the main thread and hides the dialog in
     * both the success and the error callback.
     */
    private void loadData() {
        showLoading();
        Observable.fromCallable(() -> {
            // The QR side length is the screen width minus 60dp. For example, a 1080px-wide screen
            // at density 3 gives 1080 - 180 = 900px.
            int w = ScreenUtils.getScreenWidth(getContext()) - SizeUtils.dp2px(getContext(), 60);
            // Only the last vCard argument is set. For sid 42 the payload is the package name
            // followed by "#groupchat#42".
            Intent intent = VCardUtil.createVcardData(null, null, null, null, null, null,
                    getPackageName() + "#groupchat#" + sid);
            return VCardUtil.createVcard2DCode(getContext(), intent, w);
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    hideTipsDialog();
                    qrcode.setImageBitmap(bitmap);
                }, throwable -> {
                    hideTipsDialog();
                    MLog.e(throwable);
                });
    }

    @SuppressLint("MissingPermission")
    public void save(ImageView qrCode) {
        // A null drawable means loadData has not delivered a bitmap yet, or it failed, so saving
        // is refused with a wait toast.
        if(qrCode.getDrawable()==null){
            ToastUtils.showShort(getContext(),R.string.p_me_please_wait_qrcode);
            return;
        }
        // requestEach emits one result per permission name, so with a single name the concatMap
        // body runs once. observeOn moves the file work to the io thread.
        new RxPermissions(getActivity())
                .requestEach(WRITE_EXTERNAL_STORAGE)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .concatMap(permission -> {
                    if (permission.granted) {
                        // Every save creates a new, uniquely named file in the cache directory.
                        // Earlier saves are not reused.
                        File file = File.createTempFile("temp", "jpg", getCacheDir());
                        int padding = SizeUtils.dp2px(getContext(), 10);
                        // The drawable is inset by padding pixels and layered over solid white, so the
                        // saved image gets a white margin. At density 3 the margin is 30px per
                        // side.
                        InsetDrawable insetDrawable = new InsetDrawable(qrCode.getDrawable(), padding);
                        Drawable layerDrawable = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.WHITE), insetDrawable});
                        // The layered drawable is flattened to a bitmap, written to the temp file
                        // and then copied into the gallery. The url returned by the gallery call
                        // is what marks success.
                        Bitmap bitmap = ConvertUtils.drawable2Bitmap(layerDrawable);
                        BitmapUtil.saveBitmap(bitmap, file.getAbsolutePath());
                        String url = GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                        // An empty gallery url counts as a failure, just like a denied permission.
                        // Both reach doOnError and are only logged; the subscriber's error
                        // handler ignores them.
                        if (!TextUtils.isEmpty(url)) {
                            return Observable.just(url);
                        }
                        return Observable.error(new Exception("Download image failed"));
                    }
                    return Observable.error(new Exception("WRITE_EXTERNAL_STORAGE permisssion denied"));
                })
                .compose(bindToLifecycle())
                .doOnError(MLog::e)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    ToastUtils.showShort(getContext(), R.string.p_session_group_setting_save_success);
                }, throwable -> {
                });
    }

    /**
     * Nothing is rendered until the user picks a target. Each pick renders and writes the card
     * again.
     */
    public void share(View view) {
        McShareDialogFragment sf = getShareFragment();
        sf.setOnShareListener(type -> {
            // The file name is the decimal text of sid.hashCode(), so repeated shares of one group
            // reuse the same name. For example, sid "a" gives "97". sid must be non-null here.
            Observable.just(String.valueOf(sid.hashCode()))
                    .subscribeOn(Schedulers.io())
                    .map(name -> BitmapUtil.viewSaveToImage(name, viewQrCode))
                    .filter(imgUrl -> {
                        hideTipsDialog();
                        return !TextUtils.isEmpty(imgUrl);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(imgUrl -> {
                        // Mission forwards the image path to the in-app chooser. Every other case
                        // wraps the file in a UMImage and sends it through ShareAction with the
                        // matching SHARE_MEDIA platform.
                        switch (type) {
                            case Mission:
                                ChooseActivity.intent(this)
                                        .chooseMode(7)
                                        .meeting(true)
                                        .live(true)
                                        .forwardImageUrl(imgUrl)
                                        .open();
                                break;
                            case WeChat:
                                UMImage weChat = new UMImage(this, new File(imgUrl));
                                new ShareAction(GroupQrCodeActivity.this).withMedia(weChat)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .share();
                                break;
                            case QQ:
                                UMImage qq = new UMImage(this, new File(imgUrl));
                                new ShareAction(GroupQrCodeActivity.this)
                                        .withMedia(qq)
                                        .setPlatform(SHARE_MEDIA.QQ).share();
                                break;
                            case QZone:
                                UMImage qzone = new UMImage(this, new File(imgUrl));
                                new ShareAction(GroupQrCodeActivity.this)
                                        .withMedia(qzone)
                                        .setPlatform(SHARE_MEDIA.QZONE).share();
                                break;
                            case Moments:
                                UMImage friends = new UMImage(this, new File(imgUrl));
                                new ShareAction(GroupQrCodeActivity.this)
                                        .withMedia(friends)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                break;
                        }
                    });
        });
        sf.show(getSupportFragmentManager());
    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass call with
     * instrumentation hooks. Behaviour stays with the superclass.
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

}
