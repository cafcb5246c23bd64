/*
 * Handles the reply to the A0 query on the config thread and records the device type and subtype
 * on the device being configured. Code 0 parses the header, and code 3 keeps the existing type and
 * sets the subtype to 0; both complete the current step. Code 2 rejoins the access point and
 * queries again while retries remain. Every other code fails the task through handleFailure with
 * its flag false. Nothing happens once the task has stopped.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.HeaderResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class QueryA0Runnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public ApA0Listener owner;
    public TransportResult response;

    public QueryA0Runnable(ApA0Listener listener, TransportResult response) {
        this.owner = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The task may have stopped between posting and running, so in that case the result is
        // ignored.
        if (owner.owner.outer.state.isRunning()) {
            int code = response.getCode();
            if (0 == code) {
                HeaderResult result = (HeaderResult) response.getData();
                // The type byte is turned into hex text so it can be compared with the type
                // carried in the SSID.
                String deviceType = ByteUtils.byteToHex(result.getType());
                short subType = result.getValue();
                // When the device SSID carries a type, that type wins over the one in the reply.
                // The comparison ignores case, and 0x is removed first. For example, an SSID type
                // 0xac becomes ac and matches a reply type AC, so AC stays. Against a reply type
                // B5, the stored type becomes ac.
                String typeInSsid = HttpResponse.getTypeFromSsid(owner.owner.outer.device.getDeviceSSID());
                if ( !TextUtils.isEmpty(typeInSsid) ) {
                    String ssidType = typeInSsid.replace("0x","");
                    if ( !TextUtils.isEmpty(ssidType) && ! ssidType.equalsIgnoreCase(deviceType) ) {
                        deviceType =  ssidType ;
                    }
                }
                owner.owner.outer.device.setDeviceType(deviceType);
                // The subtype short is masked to 16 bits so values above 32767 are stored
                // unsigned; a raw short of -1 becomes "65535".
                owner.owner.outer.device.setDeviceSubtype(String.valueOf(subType & 0xFFFF));
                String logMsg = String.format("Get device a0 info success, device type: %s subType: %s", owner.owner.outer.device.getDeviceType(),owner.owner.outer.device.getDeviceSubtype());
                SdkLogger.logInfo("DeviceApConfigTask", logMsg);
                owner.owner.outer.currentStep.onStepSuccess();
            } else if (1 == code) {
                MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_PROTOCOL_ILLEGAL, "Query A0 datagram illegal", null);
                owner.owner.outer.handleFailure(message, false);
            } else if (2 == code) {
                // Each retry first rejoins the device access point and then calls queryDeviceA0
                // again. Every retry consumes one of the current step's attempts.
                if (owner.owner.outer.currentStep.hasRetriesLeft()) {
                    SdkLogger.logInfo("DeviceApConfigTask", "Get device a0 info failed ,retry it!");
                    DeviceApConfigTask outer = owner.owner.outer;
                    outer.wifiConnector.reconnect(outer.apParams.deviceSSID, owner.owner.outer.apParams.devicePassword, owner.owner.outer.apParams.deviceSecurityParams, null);
                    owner.owner.queryDeviceA0();
                } else {
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_SOCKET_EXCEPTION, "Query A0 IO Exception", null);
                    owner.owner.outer.handleFailure(message, false);
                }
            } else if (3 == code) {
                // Code 3 still counts as success. The type already on the device is kept, and only
                // the subtype is forced to 0.
                owner.owner.outer.device.setDeviceSubtype("0");
                String logMsg = String.format("Get device a0 info success, device type: %s subType: %s",
                        owner.owner.outer.device.getDeviceType(), owner.owner.outer.device.getDeviceSubtype());
                SdkLogger.logInfo("DeviceApConfigTask", logMsg);
                owner.owner.outer.currentStep.onStepSuccess();
            } else if (4 == code) {
                SdkLogger.logInfo("DeviceApConfigTask", "Get device a0 info failed as response result illegal");
                MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_RESULT_ILLEGAL, "Query A0 response illegal", null);
                owner.owner.outer.handleFailure(message, false);
            } else {
                MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_FAILED, "Query A0 failed", null);
                owner.owner.outer.handleFailure(message, false);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
