/*
 * Shows the find tab's menu list. update sorts a setting's menus and keeps them in data, and the
 * list is pushed into a RecyclerView backed by FoundAdapter when the fragment becomes visible,
 * with an empty view when there are no items. A scan button in the title bar asks for camera
 * permission and opens CaptureActivity if it is granted. A FoundMenuList event can also replace
 * the adapter's list directly. Lifecycle methods are wrapped in NBS instrumentation begin and end
 * calls.
 */
package com.drarezo.found.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.exmidea.R;
import com.drarezo.found.adapter.FoundAdapter;
import com.drarezo.util.ResUtils;
import com.branoro.bean.UserAppAccess;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.fragment.McBaseFragment;
import com.branoro.map.sdk.rest.result.FoundMenu;
import com.branoro.map.sdk.rest.result.FoundSetting;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.found.model.FoundMenuList;
import app.aspect.TipsDisplay;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Found列表界面
 *
 */
@NBSInstrumented
public class FoundListFragment extends McBaseFragment implements TipsDisplay, UserAppAccess.Observer {
    @BindView(com.branoro.connect.R.id.mc_common_title)
    public TextView mc_common_title;
    @BindView(com.branoro.connect.R.id.mc_common_title_left)
    public TextView mc_common_title_left;
    @BindView(com.branoro.connect.R.id.mc_common_title_right_ibtn)
    public ImageButton mc_common_title_right_ibtn;

    @BindView(com.branoro.connect.R.id.found_app_list)
    public RecyclerView found_app_list;
    @BindView(R.id.empty_layout)
    public View empty_layout;

    /**
     * At init, the adapter receives this same list object. update later replaces the field, not
     * the adapter's list, so new menus reach the adapter only through setUserVisibleHint.
     */
    public List<FoundMenu> data = new ArrayList<>();
    public FoundAdapter foundAdapter;
    /**
     * Cleared the first time the fragment becomes visible after its adapter exists.
     */
    public boolean firstLoad = true;

    /**
     * Must run after ButterKnife.bind, because it uses the bound views.
     */
    private void init() {
        mc_common_title.setText(com.branoro.wrap.R.string.found);
        mc_common_title_left.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        foundAdapter = new FoundAdapter(data);
        found_app_list.setLayoutManager(linearLayoutManager);
        found_app_list.setAdapter(foundAdapter);
        initScan();
    }

    private void initScan() {
        mc_common_title_right_ibtn.setImageResource(com.branoro.connect.R.drawable.mc_ic_scanning);
        mc_common_title_right_ibtn.setVisibility(View.VISIBLE);
        // The scan icon is tinted with the theme's actionbarIconColor; SRC_IN keeps the icon's
        // shape and replaces its color.
        mc_common_title_right_ibtn.setColorFilter(ResUtils.getAttrColor(getContext(),R.attr.actionbarIconColor), PorterDuff.Mode.SRC_IN);
        mc_common_title_right_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The permission result is bound to the fragment's lifecycle, so it is not
                // delivered after the fragment's matching lifecycle end.
                RxPermissionsUtils.request(getContext(),Manifest.permission.CAMERA)
                        .compose(FoundListFragment.this.<Boolean>bindToLifecycle())
                        .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                        // If permission is granted, the scanner opens; if it is denied, a short
                        // toast appears instead.
                        if(aBoolean){
                            Intent intent = new Intent();
                            intent.setClass(mActivity, CaptureActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(mActivity,com.branoro.wrap.R.string.permission_camera_failed,Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for access changes for as long as this lifecycle lasts; refreshAccess is the
        // callback.
        UserAppAccess.addObserver(this.getLifecycle(),this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_found_list,container,false);
        // Views are bound before init, which reads them.
        ButterKnife.bind(this,view);
        init();
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoundMenuList event) {
        List<FoundMenu> menus = event.getMenus();
        // Only a non-empty list replaces the adapter's list; a null or empty event keeps the
        // current rows.
        if (menus != null && menus.size() > 0) {
            foundAdapter.setMenus(menus);
            foundAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        // foundAdapter is null until onCreateView has run init, so this check skips resumes that
        // come earlier.
        if (foundAdapter!=null && data != null && data.size() > 0) {
            refreshCount(data);
        }
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the views exist. The adapter check ensures init
        // ran and that empty_layout is bound.
        if (isVisibleToUser && foundAdapter !=null) {
            firstLoad = false;
            // This is where menus stored by update reach the adapter.
            foundAdapter.setMenus(data);
            // The empty view follows the adapter's count, so a null or empty data list shows it.
            if (foundAdapter.getItemCount() == 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }

            if (data != null && data.size() > 0) {
                refreshCount(data);
            }
        }
    }

    /**
     * Sorts the setting's own menu list in place, by group and then by seq, which keeps each
     * group's entries together as the adapter's header logic requires. For example, (B,1), (A,2),
     * (A,1) becomes (A,1), (A,2), (B,1). A null list leaves data unchanged.
     */
    public void update(FoundSetting findSetting) {
        if (findSetting.getFindMenuList() != null) {
            Collections.sort(findSetting.getFindMenuList(), new Comparator<FoundMenu>() {
                @Override
                public int compare(FoundMenu lhs, FoundMenu rhs) {
                    int typeChange = lhs.getFindMenuGroup().compareTo(rhs.getFindMenuGroup());
                    if (typeChange != 0) {
                        return typeChange;
                    }
                    return lhs.getSeq() - rhs.getSeq();
                }
            });
            // data now points at the setting's list. The adapter sees it only on the next visible
            // setUserVisibleHint.
            data = findSetting.getFindMenuList();
        }

    }
    private void refreshCount(List<FoundMenu> menus){
    }

    @Override
    public void refreshAccess() {
    }
    @Override
    public void showTips(boolean show) {

    }
    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
