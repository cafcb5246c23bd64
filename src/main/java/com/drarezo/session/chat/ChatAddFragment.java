/*
 * Shows the chat's "add" panel, a paged grid of extra actions such as files, location, favorites,
 * red packets, small video, audio/video calls, task items and non-trace mode. onViewCreated builds
 * the item list from access flags and the chat environment. show() wires a click handler that
 * dispatches on each item's icon resource. Most actions start another screen, often after a
 * permission request. Results from the file picker, map and camera return through onActivityResult
 * under request codes 1, 15 and 18232 and are sent as messages in the current chat. The host
 * activity must implement ChatEnv.
 */
package com.drarezo.session.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseActivity;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.coco.TaskType;
import com.drarezo.favorites.FavoritesActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.session.widget.pagerManager.PagerGridLayoutManager;
import com.drarezo.session.widget.pagerManager.PagerGridSnapHelper;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ChatBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.commonui.util.ClassUtil;
import com.branoro.core.impl.Organization;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.fragment.McBaseFragment;
import com.branoro.fragment.PermissionSettingDialog;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.utils.AvChatUtil;
import com.branoro.videorecord.record.CameraActivity;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.chat.panel.AddGridAdapter;
import app.core.chat.panel.AddItem;
import com.drarezo.session.chat.ChatEnv;
import app.chat.panel.ChatEnvProvider;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.SidManagerAccessor;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

@NBSInstrumented
public class ChatAddFragment extends McBaseFragment implements ChatEnvProvider {
    public static final int COLUMN = 4;
    /**
     * Each item pairs a label string with an icon drawable. show() dispatches clicks by the icon,
     * so two items that share an icon run the same branch. These fields are static but not final,
     * so reassigning one changes it for every instance of the fragment.
     */
    public static AddItem LOCATION = new AddItem(R.string.chat_activity_position, com.branoro.connect.R.drawable.p_session_chat_ext_location_icon);
    public static AddItem FILE = new AddItem(com.branoro.connect.R.string.chat_activity_file, com.branoro.connect.R.drawable.p_session_chat_ext_file_icon);
    public static AddItem FAVORITE = new AddItem(com.branoro.connect.R.string.p_favorites_title, com.branoro.connect.R.drawable.p_session_chat_ext_fav_icon);
    public static AddItem RED_PACKET = new AddItem(com.branoro.connect.R.string.chat_activity_red_packets, com.branoro.connect.R.drawable.p_session_chat_ext_red_packet_icon);
    public static AddItem SMALL_VIDEO = new AddItem(R.string.chat_activity_small_video, com.branoro.connect.R.drawable.p_session_chat_ext_video_icon);
    public static AddItem AUDIO_VIDEO = new AddItem(R.string.chat_activity_av_chat, com.branoro.connect.R.drawable.p_session_chat_ext_avchat_icon);

    public static AddItem COCO_TASK = new AddItem(R.string.chat_activity_coco_task, com.branoro.connect.R.drawable.p_session_chat_ext_coco_task_icon);
    public static AddItem COCO_SCHEDULE = new AddItem(R.string.chat_activity_coco_schedule, com.branoro.connect.R.drawable.p_session_chat_ext_coco_schedule_icon);
    public static AddItem COCO_MEETING = new AddItem(R.string.chat_activity_coco_metting, com.branoro.connect.R.drawable.p_session_chat_ext_coco_meeting_icon);
    public static AddItem COCO_TODO = new AddItem(R.string.chat_activity_coco_todo, com.branoro.connect.R.drawable.p_session_chat_ext_video_icon);
    public static AddItem NON_TRACE = new AddItem(R.string.chat_activity_non_trace, com.branoro.connect.R.drawable.p_session_chat_ext_non_trace);

    @BindView(com.branoro.connect.R.id.chat_add_recycler)
    public RecyclerView chatAddList;

    /**
     * Asks for camera, microphone and both storage permissions together. The combined result is
     * granted only when all four are granted. On success it opens the camera screen with a
     * record_time_limit extra of 10 and request code 18232, which onActivityResult handles.
     */
    private void clickSmallVideo() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        intent.putExtra("record_time_limit", 10);
                        startActivityForResult(intent, 18232);
                    } else {
                        // On denial, the combined name lists every requested permission joined by
                        // ", ". The first one whose rationale can no longer be shown is treated as
                        // permanently denied and gets the settings dialog, and the loop then
                        // stops. If every denial can still be asked again, nothing is shown.
                        for (String s : permission.name.split(", ")) {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), s)) {
                                new PermissionSettingDialog().showDialog(getFragmentManager(), s);
                                return;
                            }
                        }
                    }
                });
    }


    public static ChatAddFragment newInstance() {
        return new ChatAddFragment();
    }

    /**
     * The grid follows the list order chosen in onViewCreated. The listener switches on
     * item.getIcon(), so the icon resource is the action key. An item whose icon has no case does
     * nothing when clicked.
     */
    private void show(ArrayList<AddItem> items) {
        AddGridAdapter addGridAdapter = new AddGridAdapter(items.toArray(new AddItem[]{}));
        addGridAdapter.setListener((item) -> {
            switch (item.getIcon()) {
                case com.branoro.connect.R.drawable.p_session_chat_ext_location_icon:
                    clickLocation();
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_file_icon:
                    clickFile();
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_fav_icon:
                    FavoritesActivity.Companion.openForChat(getContext(), getActivity().getIntent());
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_red_packet_icon:
                    clickLuckyMoney();
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_video_icon:
                    clickSmallVideo();
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_avchat_icon:
                    // Looks up the organization user for the chat's uid. The request is bound to
                    // the fragment lifecycle and observed on the main thread. On success the call
                    // starts with that user's employee number; on failure the error is only logged
                    // and no call starts.
                    Organization.getInstance(getContext())
                            .getUser(OrgRequestHeaderBuilder.min(), getChatEnv().getUid(), MucSdk.appKey())
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new OrgObserver<OrganizationUser>(getContext()) {
                                @Override
                                public void onSuccess(OrganizationUser organizationUser) {
                                    AvChatUtil.clickAVChat(getChatEnv().getSid(), getChatEnv().getUid(), organizationUser.getEmployeenumber());
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    MLog.e(e);
                                }
                            });
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_coco_task_icon:
                    // The task, schedule and meeting entries open the same task page with a
                    // different TaskType. The cast requires the host activity to be a
                    // BaseActivity.
                    CocoHelperKt.openTaskPage((BaseActivity) getActivity(), getChatEnv().getSid(), null, TaskType.Mission);
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_coco_schedule_icon:
                    CocoHelperKt.openTaskPage((BaseActivity) getActivity(), getChatEnv().getSid(), null, TaskType.Schedule);
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_coco_meeting_icon:
                    CocoHelperKt.openTaskPage((BaseActivity) getActivity(), getChatEnv().getSid(), null, TaskType.Meeting);
                    break;
                case com.branoro.connect.R.drawable.p_session_chat_ext_non_trace:
                    clickNonTrace();
                    break;
            }
        });
        chatAddList.setAdapter(addGridAdapter);
    }


    /**
     * Uses the same permission flow as clickSmallVideo, but asks only for storage read. A grant
     * opens the file picker under request code 1.
     */
    public void clickFile() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        Intent intent = new Intent(mActivity, FilePickerAcitivty.class);
                        startActivityForResult(intent, 1);
                    } else {
                        for (String s : permission.name.split(", ")) {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), s)) {
                                new PermissionSettingDialog().showDialog(getFragmentManager(), s);
                                return;
                            }
                        }
                    }

                });
    }

    /**
     * Asks for fine and coarse location together. The map screen opens under request code 15 only
     * when both are granted, and its result carries the picked coordinates and address.
     */
    public void clickLocation() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(permission -> {
                    if (permission.granted) {
                        Intent locationIntent = new Intent(getContext(), MapActivity.class);
                        startActivityForResult(locationIntent, 15);
                    } else {
                        for (String s : permission.name.split(", ")) {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), s)) {
                                new PermissionSettingDialog().showDialog(getFragmentManager(), s);
                                return;
                            }
                        }
                    }

                });
    }

    /**
     * Picks the red-packet form from the session type that SidManager reports for this sid, the
     * cross-domain app key and the build's app key.
     */
    public void clickLuckyMoney() {
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        Intent glfIntent = null;
        // 判断该回话是单聊还是群聊
        String domainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid());
        String appKey = BuildConfigHelper.appKey();
        if (sidManager.getType(getChatEnv().getSid(), domainAppkey, appKey) == SidType.CONTACT) {
            // single chat
            glfIntent = new Intent(getActivity(), CreateActivity.class);
            glfIntent.putExtra("type", LMType.Common);
            glfIntent.putExtra("isSingle", true);
            glfIntent.putExtra("uid", getChatEnv().getUid());
            glfIntent.putExtra("sid", getChatEnv().getSid());
            // Started with startActivity rather than for a result, so nothing comes back through
            // onActivityResult.
            getActivity().startActivity(glfIntent);
        } else {
            TeamInfo team;
            try {
                // The team is read from local data only, and its member count goes to the Lucky
                // packet form. Any exception in this block, including a failed lookup, is logged
                // and shown as a tip instead of opening the form.
                team = GroupManagerAccessor.getGroupManager().getTeam(getChatEnv().getSid(), DataFetchType.LOCAL);

                glfIntent = new Intent(getActivity(), CreateActivity.class);
                glfIntent.putExtra("members", team.getMember_num());
                glfIntent.putExtra("type", LMType.Lucky);
                glfIntent.putExtra("change", true);
                glfIntent.putExtra("uid", getChatEnv().getUid());
                glfIntent.putExtra("sid", getChatEnv().getSid());
                getActivity().startActivity(glfIntent);
            } catch (Exception e) {
                MLog.e(e);
                showTips(3, e.getMessage());
            }


        }
    }

    /**
     * Flips the mode held by ChatEnv; the camera image send later reads it back through
     * isNonTraceMode.
     */
    public void clickNonTrace() {
        getChatEnv().toggleNonTraceMode();
    }

    @Override
    public ChatEnv getChatEnv() {
        return (ChatEnv) getContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 1:
                // A cancelled or empty result sends nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    /**多选文件返回的集合*/
                    List<String> selectListPath = data.getStringArrayListExtra("data");
                    // Each non-empty path is sent as its own file message, and the cross-domain
                    // app key is looked up again for every file.
                    for (String path : selectListPath) {
                        if (!TextUtils.isEmpty(path)) {
                            ChatBean.getInstance().chatFile(getContext(), getChatEnv().getSid(), getChatEnv().getUid(), path, SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid()));
                        }
                    }
                }
                break;

            case 15:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String address = data.getStringExtra("address");

                    // Coordinates must both be non-zero and the address must be set. The 0
                    // defaults used for missing extras therefore fail this check and show an error
                    // toast.
                    if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(address)) {
                        MLog.d("latitude=" + latitude + " longitude=" + longitude + " address=" + address);
                        ChatBean.getInstance().chatLocationMessage(getContext(), getChatEnv().getSid(), getChatEnv().getUid(), latitude, longitude, address, SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid()));
                    } else {
                        ToastUtils.showShort(getContext(), com.branoro.connect.R.string.tips_send_location_error);
                    }
                }
                break;
            // The camera's result code selects the message. The picture code sends an image, and
            // the video code sends the video with its preview picture and duration, which is 0
            // when absent. Only the image send passes the non-trace flag. Any other result code
            // sends nothing.
            case 18232:
                if (resultCode == 102) {// 普通摄像
                    if (data != null) {
                        String photo = data.getStringExtra("data_picture");
                        ChatBean.getInstance().chatImage(getContext(), getChatEnv().getSid(), getChatEnv().getUid(), photo, SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid()), getChatEnv().isNonTraceMode());
                    }
                } else if (resultCode == 101) {// 小视频
                    if (data != null) {
                        String photo = data.getStringExtra("data_picture");
                        String video = data.getStringExtra("data_video");
                        int duration = data.getIntExtra("data_duration", 0);
                        String domain = SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid());
                        ChatBean.getInstance().chatVideo(getContext(), getChatEnv().getSid(), getChatEnv().getUid(), photo, video, duration, domain);
                    }
                }
                break;
        }
        // The base class gets every result after the switch, including the codes this fragment has
        // already handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The NBS begin and end calls bracket inflation for the instrumentation agent.
        // ButterKnife.bind fills chatAddList here, and onViewCreated needs it set before it
        // installs the layout manager.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_chat_add, container, false);
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PagerGridLayoutManager pagerGridLayoutManager = new PagerGridLayoutManager(2, 4, 1);
        chatAddList.setLayoutManager(pagerGridLayoutManager);
        PagerGridSnapHelper pagerGridSnapHelper = new PagerGridSnapHelper();
        pagerGridSnapHelper.attachToRecyclerView(chatAddList);
        // The order of the adds sets the order of the grid. File-transfer sessions leave out red
        // packet, small video and location. Audio/video also needs its classes present at runtime.
        // Favorites is added unconditionally, so the list is never empty.
        ArrayList<AddItem> mData = new ArrayList<>();


        if (UserAppAccess.hasFileAccess()) {
            mData.add(FILE);
        }

        if (UserAppAccess.hasRedPackageAccess() && !getChatEnv().isFileTransfer()) {
            mData.add(RED_PACKET);
        }

        if (UserAppAccess.hasSmallVideoAccess() && !getChatEnv().isFileTransfer()) {
            mData.add(SMALL_VIDEO);
        }

        if (UserAppAccess.hasWY_AVCHAT() && ClassUtil.isAvChatPresent()) {
            mData.add(AUDIO_VIDEO);
        }



	    if (UserAppAccess.hasSEND_LOCATION_IN_MAP() && !getChatEnv().isFileTransfer()) {
		    mData.add(LOCATION);
	    }
	
	    mData.add(FAVORITE);

        // Task items need both the global task switch and the access flag for their own type.
        if (CocoHelperKt.isCocoEnabled()) {
            if (UserAppAccess.hasCOCO_SEND_TASK()) {
                mData.add(COCO_TASK);
            }
            if (UserAppAccess.hasCOCO_SEND_SCHEDULE()) {
                mData.add(COCO_SCHEDULE);
            }
            if (UserAppAccess.hasCOCO_SEND_MEETING()) {
                mData.add(COCO_MEETING);
            }
        }


        // Non-trace is offered only outside group chats, and only when the build flag allows it.
        if (!getChatEnv().isGroupChat() && BuildConfigHelper.fShowNonTrace()) {
            mData.add(NON_TRACE);
        }

        show(mData);


    }

    @Override
    public void onResume() {
        // Like onStart below, the agent's begin and end calls bracket the super call, so that
        // lifecycle step is instrumented.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
