/*
 * Shows a fixed engineer home page. getIntentExtras resolves a hard-coded identifier through
 * ModuleDao, loadModule opens a bundled asset page, goBack steps back in web history or finishes
 * the activity, and reloadModule reloads the web view. UI work is posted with runOnUiThread, and
 * errors are logged rather than thrown.
 */
package com.drarezo.ccs.fragment;

import android.view.View;

import com.drarezo.log.MLog;
import com.branoro.ConnectApplication;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.McModuleWeb;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.sql.SQLException;

@NBSInstrumented
public class CcsHomeModuleFragment extends CcsBaseModuleWebFragment implements McModuleWeb {


    @Override
    public void getIntentExtras() {
        try {
            // identifier changes only when the DAO finds a record; on null or SQLException the
            // inherited value stays as it was.
            ModuleInfo info = ModuleDao.getInstance(ConnectApplication.getInstance()).queryForIdentifier("com.branoro.engineer.homePage.ms");
            if (info != null) {
                identifier = info.getIdentifier();

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goBack() {
        runOnUiThread(() -> {
            // backHistory returning false means there is no earlier page, so the back press closes
            // the hosting activity instead.
            if (!appView.backHistory()) {
                MLog.e("------------------------------finish() 61");
                getActivity().finish();
            }

        });

    }

    @Override
    public void loadModule() {

        // moduleInfo is inherited state that getIntentExtras here does not set; monitor is skipped
        // while it is null, but the asset load below runs either way.
        if (moduleInfo != null) {
            monitor(moduleInfo);
        }

        runOnUiThread(() -> {
            try {

                // When this object is a View, the load goes through NBSWebLoadInstrument;
                // otherwise the inherited loadUrl is called directly with the same asset URL.
                if (!((Object) this instanceof View)) {
                    loadUrl("file:///android_asset/com.branoro.engineer.application.ms/index.html");
                } else {
                    NBSWebLoadInstrument.loadUrl((View) (Object) this, "file:///android_asset/com.branoro.engineer.application.ms/index.html");
                }
                }catch (Exception e){
                MLog.e(e);
            }

        });
    }

    @Override
    public void reloadModule() {

        // Any exception from reload is logged by its message only and not rethrown.
        try {
            webView.reload();
        } catch (Exception e) {
            MLog.e(e.getMessage());

        }


    }
}
