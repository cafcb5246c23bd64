/*
 * Shows the modules returned by ModuleDao's effective query in a pull-to-refresh RecyclerView,
 * with an empty-state view when there are none. Every reload goes through handleData, which
 * queries on an io thread and hands the list to refreshView on the main thread. Module events and
 * download interruptions trigger a reload, while progress events go straight to the adapter and
 * pulling only asks ModuleBean to fetch widgets. Item clicks open a guide page, the detail page,
 * or openModule, which adds, updates or opens a module depending on its state.
 */
package com.drarezo.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.exmidea.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.app.adapter.AppListAdapter;
import com.drarezo.log.MLog;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.McBaseFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用中心
 */
@NBSInstrumented
public class AppStoreFragment extends McBaseFragment implements AppListAdapter.ItemClickListener{
    /**
     * Passing this as type selects the category display, which skips the 5dp top padding; any
     * other value gets the padding.
     */
    public static final int TYPE_CATEGORY=1;

    public static final String TYPE_ARG="type";

    public ModuleBean moduleBean;
    public ModuleDao moduleDao;
    public RecyclerView mRecyclerView;
    public AppListAdapter mAdapter;
    /**
     * Read from the arguments in onViewCreated, so it stays 0 until then.
     */
    public int type;

    @BindView(R.id.empty_layout)
    public View emptyLayout;

    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public PullToRefreshRecyclerView mRefreshLayout;

    /**
     * Create the fragment here or give it arguments some other way, because onViewCreated
     * dereferences getArguments() without a null check.
     */
    public static AppStoreFragment newInstance(int type){
        AppStoreFragment fragment=new AppStoreFragment();
        Bundle args=new Bundle();
        args.putInt(TYPE_ARG,type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        type=getArguments().getInt(TYPE_ARG);
        afterViews();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket inflation, and ButterKnife.bind fills
        // the @BindView fields before afterViews reads them.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View contentView = inflater.inflate(com.branoro.connect.R.layout.fragment_app_store, container, false);
        ButterKnife.bind(this, contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return contentView;
    }

    public void afterViews(){
        moduleDao=ModuleDao.getInstance(mContext);
        moduleBean=ModuleBean.getInstance(mContext);
        // mRecyclerView is not a bound field; it is the list inside the bound refresh layout, so
        // mRefreshLayout must be bound first.
        mRecyclerView=mRefreshLayout.getRefreshableView();
        mAdapter=new AppListAdapter();
        mAdapter.setItemClickListener(this);

        if(type!=TYPE_CATEGORY){//非分类显示时顶部留出间距
            mRecyclerView.setPadding(0, SizeUtils.dp2px(getContext(), 5.0F),0,0);
        }

        mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager(getContext()));

        // With change animations off, item change notifications rebind in place without the
        // cross-fade.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if(animator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mAdapter);

        //刷新
        mRefreshLayout.setOnRefreshListener(refreshView -> {
            if(BuildConfigHelper.fGetWidgetsWithCardInfo()){
                moduleBean.getWidgetsWithCardInfo();
            }else {
                moduleBean.getWidgets();
            }
        });
        handleData();
    }

    /**
     * Example: a busy module only shows a toast, and a non-favourite is added after the Wi-Fi
     * check. For a favourite, state 3 opens it and any other state, such as 2, goes to update.
     */
    private void openModule(ModuleInfo moduleInfo){
        if (moduleInfo.isBusy()){
            ToastUtils.showShort(mContext, com.branoro.connect.R.string.app_installing);
            return;
        }

        if (!moduleInfo.isFavorite()){//未添加
            showUpdateTipsDialog((dialog, which) -> moduleBean.addFavorite(moduleInfo));
        }else {
            //状态为3时直接打开,否则更新
            if(moduleInfo.getState()== 3){
                ModuleUIHelper.handleModuleClick(mActivity, moduleInfo);
            }else {
                moduleBean.update(moduleInfo);
            }
        }
    }

    /**
     * A null layout means the views are gone and nothing is touched. Otherwise the pull indicator
     * stops first, so it ends on both empty and non-empty results.
     */
    private void refreshView(List<ModuleInfo> dataList){
        PullToRefreshBase<?> pullToRefreshView=mRefreshLayout;
        if(pullToRefreshView==null) return;
        pullToRefreshView.onRefreshComplete();

        // Null and empty are treated alike: the empty view replaces the list, and the adapter
        // keeps its old data.
        if(dataList==null||dataList.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.replaceModules(dataList);
    }

    /**
     * On Wi-Fi the listener runs at once with a null dialog and which 0, so listeners must not use
     * the dialog argument. Otherwise a dialog asks first, and only its download button runs the
     * listener.
     */
    private void showUpdateTipsDialog(@NonNull DialogInterface.OnClickListener listener){
        if(SystemUtil.isWifiConnected(getContext())){
            listener.onClick(null,0);
        }else {
            AlertDialog dialog=new AlertDialog.Builder(getContext())
                    .setTitle(com.branoro.connect.R.string.dialog_alert_title)
                    .setMessage(com.branoro.connect.R.string.no_wifi_download_tips)
                    .setNegativeButton(com.branoro.wrap.R.string.cancel,null)
                    .setPositiveButton(com.branoro.wrap.R.string.download,listener)
                    .create();
            McDialogFragment.newInstance(dialog).show(getFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event){
        // Passing true makes fixState run on the io thread before the list is read again.
        handleData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event){
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event){
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event){
        // Progress goes to the adapter directly instead of reloading the whole list from the
        // database.
        mAdapter.onModuleProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event){
        handleData();
    }

    @Override
    public void onItemClick(View view, ModuleInfo data) {
        // A title tap opens the H5 guide when there is a URL and otherwise falls through to the
        // detail page. The action button goes to openModule, and any other view opens the detail
        // page.
        int id = view.getId();
        if (id == com.branoro.connect.R.id.app_name) {
            if (!TextUtils.isEmpty(data.getH5GuideUrl())) {
                WebHelper.intent(mActivity)
                        .from(From.WEB)
                        .url(data.getH5GuideUrl())
                        .userAgent(UserAgentType.AppStore)
                        .start();
                return;
            }
        } else if (id == com.branoro.out.css.R.id.button) {
            openModule(data);
            return;
        }
        ModuleDetailActivity.start(getContext(),data);
    }

    public void handleData(){
        handleData(false);
    }

    public void handleData(boolean isDownloadInterrupt) {
        // fixState and the query both run on the io thread. The result is delivered on the main
        // thread through bindToLifecycle.
        Observable.<List<ModuleInfo>>create(emitter -> {
            if (isDownloadInterrupt) {
                moduleBean.fixState();
            }
            emitter.onNext(moduleDao.queryForEffective());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe((List<ModuleInfo> dataList) -> refreshView(dataList), throwable -> {
                    // Failures are only logged, so refreshView is skipped and the list and pull
                    // indicator stay as they were.
                    MLog.e(throwable);
                });

    }

    @Override
    public void onResume() {
        // The instrumentation begin and end calls bracket the superclass lifecycle call, here and
        // in onStart.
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
