/*
 * Stamps each report with a tracker id, the current network type, server and client times, the
 * visible page and the user id, then passes it down the chain. The network type lives in one
 * NetWorkModel that a listener, registered at construction, keeps updated, so every report
 * processed afterwards refers to that same object.
 */
package com.branoro.agent.agent_log.process.processor;

import com.branoro.agent.agent_log.model.NetWorkModel;
import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;
import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.AppActiveDelegate;
import com.branoro.agent.common.utils.DeviceInfo;
import com.branoro.agent.common.utils.NetworkUtils;
import com.branoro.agent.common.utils.ServerTimeUtil;

public class AutoFillProcessor extends BaseProcessor {
    public NetworkUtils.OnNetworkStatusChangedListener listener = null;
    public NetWorkModel netWorkModel = new NetWorkModel();

    public AutoFillProcessor() {
        createListener();
    }

    private void createListener() {
        listener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                // Drops the "NETWORK_" prefix from the enum name, so a constant named NETWORK_X is
                // stored as "X".
                netWorkModel.setType(networkType.name().replace("NETWORK_", ""));
            }

            @Override
            public void onDisconnected() {
                netWorkModel.setType("NoNetwork");
            }
        };
        NetworkUtils.registerNetworkStatusChangedListener(listener);
    }

    @Override
    public void process(ReportData data) {
        data.setTrackerId(DeviceInfo.getTraceId());
        data.setNetwork(netWorkModel);
        // With no client time, the server time is taken for now and the client time is set to the
        // local clock; otherwise the server time is derived from the supplied client time.
        if (data.getClientTime() == null) {
            data.setTime(ServerTimeUtil.getServerTime());
            data.setClientTime(System.currentTimeMillis());
        } else {
            data.setTime(ServerTimeUtil.getServerTime(data.getClientTime()));

        }
        data.setCurpage(AppActiveDelegate.INSTANCE.getVisibleScene());
        data.setUserId(ApmEnv.getUserId());
        next(data);
    }
}
