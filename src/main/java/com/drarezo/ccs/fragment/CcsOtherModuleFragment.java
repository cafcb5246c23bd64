/*
 * Shows a downloadable web module chosen by the "identifier" argument. getIntentExtras loads its
 * ModuleInfo from ModuleDao; loadModule then either opens the local package or starts
 * updateModule, and the update reports back through EventBus events handled on the main thread. A
 * progress event with state 3 opens the page through loadModuleWeb and loadModuleWebInit, which
 * fetches the file URL from WebAidlManger and closes the loading view. A change event restarts
 * loadModule for the same module, and a fail event shows the reload button.
 */
package com.drarezo.ccs.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drarezo.log.MLog;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.ConnectApplication;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.McModuleWeb;
import com.branoro.web.WebAidlManger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.sql.SQLException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class CcsOtherModuleFragment extends CcsBaseModuleWebFragment implements McModuleWeb {
    public final String ENGINEER_IDENTIFIER = "com.branoro.engineer.oaiamModule.ms";
    /**
     * Set true only after a load in loadModuleWebInit completes without throwing; nothing here
     * resets it.
     */
    public boolean isFirstLoadFinish = false;


    @Override
    public void getIntentExtras() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key or an empty value leaves moduleInfo untouched, and loadModule then
            // does nothing.
            identifier = bundle.getString("identifier");

            if (!TextUtils.isEmpty(identifier)) {
                try {
                    moduleInfo = ModuleDao.getInstance(ConnectApplication.getInstance()).queryForIdentifier(identifier);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Records the module with monitor, then hops to the UI thread; a null module makes this a
     * no-op. On the path from loadModule, monitor therefore runs twice for one load.
     */
    private void loadModuleWeb(final ModuleInfo moduleInfo) {

        if (moduleInfo != null) {

            monitor(moduleInfo);
            runOnUiThread(() -> {
                loadModuleWebInit(moduleInfo.getIdentifier());
            });

        }

    }


    private void loadModuleWebInit(String identifier) {

        try {
            // This checks the field moduleInfo, not the identifier passed in, while the URL below
            // is looked up by the parameter.
            if (moduleInfo != null && isModuleExits(moduleInfo)) {

                try {
                    MLog.i("CcsEngineerModuleWebFragment loadUrl 开始加载");
                    // The URL comes from the module service reached through WebAidlManger; if that
                    // call fails, the catch below logs it and the loading view stays open.
                    String url = WebAidlManger.getInterface().getIModule().getSDFile(identifier);
                    if (!((Object) this instanceof View)) {
                        loadUrl(url);
                    } else {
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                    }


                    // The loading view is closed and the flag is set only after loadUrl returned
                    // without throwing.
                    closeLoading();
                    isFirstLoadFinish = true;
                } catch (Exception e) {
                    MLog.e("CcsEngineerModuleWebFragment 加载错误" + e.getMessage());
                }
            } else {
                // Without a local package, nothing is loaded or closed here; only log lines are
                // written.
                MLog.e("CcsEngineerModuleWebFragment 本地包不存在");
                MLog.e("----------------------------close 1024");

            }
        } catch (Exception e) {
            MLog.e("CcsEngineerModuleWebFragment 加载错误" + e.getMessage());

        }
    }


    @Override
    public void goBack() {

    }

    @Override
    public void loadModule() {

        if (moduleInfo != null) {
            monitor(moduleInfo);

            runOnUiThread(() -> {
                try {
                    MLog.e("OldBuildNo=" + moduleInfo.getOldBuildNo() + ", BuildNo=" + moduleInfo.getBuildNo() + ", Version=" + moduleInfo.getVersion());
                    // A module that is not updatable and already on disk opens at once. Every
                    // other case, including an updatable module on disk, goes through
                    // updateModule, whose result arrives as the events below.
                    if (!moduleInfo.isUpdatable() && isModuleExits(moduleInfo)) {
                        MLog.i("CcsEngineerModuleWebFragment loadModuleWeb 加载本地包");
                        loadModuleWeb(moduleInfo);

                    } else {
                        MLog.i("CcsEngineerModuleWebFragment update 检查文件更新");
                        updateModule(moduleInfo);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            });
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        // Example: a fragment created without an identifier argument has no moduleInfo. The first
        // change event carrying a module adopts it, the identifiers then match, and loadModule
        // starts a load.
        if (moduleInfo == null && event.getModule() != null) {
            this.moduleInfo = event.getModule();
        }

        if (this.moduleInfo != null && event.getModule() != null) {
            if (moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {


                loadModule();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {

        MLog.i("CcsEngineerModuleWebFragment RefreshModuleProgressEvent" + ":" + event.getState());

        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModuleId())) {
            // The build flag picks between two state tables. Only the quick branch closes the
            // loading view on state 3 before loading, treats state 1 as show-only, and calls
            // openLoading for the remaining states.
            if (BuildConfigHelper.fH5QuickEnter()) {
                if (event.getState() == 3) {
                    loading_tv.setText("安装成功...");
                    closeLoading();
                    loadModuleWeb(moduleInfo);
                } else if (event.getState() == 2) {
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_tv.setText("安装中...");
                } else if (event.getState() == 6) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else if (event.getState() == 1) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else {
                    openLoading();


                    loading_tv.setVisibility(View.VISIBLE);
                    MLog.i("CcsEngineerModuleWebFragment RefreshModuleProgressEvent" + ":Progress=" + event.getProgress());

                    // Negative progress shows a generic text; otherwise the number is shown as a
                    // percent, so progress 42 gives text ending in 42%.
                    if (event.getProgress() >= 0) {
                        loading_tv.setText("已加载" + event.getProgress() + "%");
                    } else {
                        loading_tv.setText("加载中...");
                    }


                }
            } else {
                // Here state 1 has no case of its own and falls into the progress branch, and on
                // success the loading view is closed by loadModuleWebInit.
                if (event.getState() == 3) {
                    loading_tv.setText("安装成功...");
                    loadModuleWeb(moduleInfo);
                } else if (event.getState() == 2) {
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_tv.setText("安装中...");
                } else if (event.getState() == 6) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else {

                    loading_tv.setVisibility(View.VISIBLE);

                    if (event.getProgress() >= 0) {
                        loading_tv.setText("已加载" + event.getProgress() + "%");
                    } else {
                        loading_tv.setText("加载中...");
                    }


                }
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Only a failure for the module this fragment shows reveals the reload button; failures
        // for other modules are ignored.
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            re_loading_btn.setVisibility(View.VISIBLE);

        }
    }


}
