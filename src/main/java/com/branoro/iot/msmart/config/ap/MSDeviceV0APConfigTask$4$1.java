/*
 * Handles the device-info query response on the task's handler and sets the device type and
 * subtype before ending the step. On code 0 the type comes from the reply header as hex, unless
 * the type parsed from the device SSID differs, in which case the SSID value wins. Code 3 still
 * ends the step, with subtype "0" and the type left as it was. Code 2 retries through
 * runGetDeviceBasicInfo while isStepReady() allows it, and the other codes fail the step.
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

// 当前类为: MSDeviceV0APConfigTask.getDeviceBasicInfo()
@NBSInstrumented
public class MSDeviceV0APConfigTask$4$1 implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceV0APConfigTask$4 owner;
    public TransportResult<HeaderResult> response;

    public MSDeviceV0APConfigTask$4$1(MSDeviceV0APConfigTask$4 after__task_getDeviceBasicInfo_request__onResponse, TransportResult<HeaderResult> response) {
        this.owner = after__task_getDeviceBasicInfo_request__onResponse;
        this.response = response;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Rechecked because the task may stop while this runnable waits in the handler queue.
        if (owner.task.state.isRunning()) {
            int resultCode = response.getCode();
            if (0 == resultCode) {
                HeaderResult headerResult = response.getData();
                String type = ByteUtils.toHexString(headerResult.getType());
                short subType = headerResult.getValue();
                // 使用SSID中的设备类型
                String typeFromSsid = HttpResponse.getTypeFromSsid(owner.task.device.getDeviceSSID());
                if (!TextUtils.isEmpty(typeFromSsid)) {
                    typeFromSsid = typeFromSsid.replace("0x", "");
                    if (!TextUtils.isEmpty(typeFromSsid) && !typeFromSsid.equalsIgnoreCase(type)) {
                        type = typeFromSsid;
                    }
                }
                owner.task.device.setDeviceType(type);
                // The subtype is a signed short, so it is masked to read as unsigned: a raw -1 is
                // stored as "65535", and 5 as "5".
                owner.task.device.setDeviceSubtype(String.valueOf(subType & 0xFFFF));
                SdkLogger.logInfo(owner.task.logTag, String.format("Get device a0 info success, device type: %s subType: %s", owner.task.device.getDeviceType(), owner.task.device.getDeviceSubtype()));
                owner.task.cancelCurrentStep();
            } else if (1 == resultCode) {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_PROTOCOL_ILLEGAL, "Query A0 datagram illegal", null);
                owner.task.onStepFailed(errorMessage, false);
            } else if (2 == resultCode) {
                // The retry reconnects to the device's access point and re-enters
                // getDeviceBasicInfo, which reopens the channel if it is down.
                if (owner.task.isStepReady()) {
                    SdkLogger.logInfo(owner.task.logTag, "Get device a0 info failed ,retry it!");
                    owner.task.wifiConnector.connect(owner.task.apConfigParams.deviceSSID, owner.task.apConfigParams.deviceSecurityParams, owner.task.apConfigParams.devicePassword, null);
                    MSDeviceV0APConfigTask.runGetDeviceBasicInfo(owner.task);
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_SOCKET_EXCEPTION, "Query A0 IO Exception", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            } else if (3 == resultCode) {
                // Code 3 is not treated as an error: the step ends with a subtype of "0", which
                // getDeviceBasicInfo treats as not yet known if it runs again.
                owner.task.device.setDeviceSubtype("0");// 设置默认值
                SdkLogger.logInfo(owner.task.logTag, String.format("Get device a0 info success, device type: %s subType: %s", owner.task.device.getDeviceType(), owner.task.device.getDeviceSubtype()));
                owner.task.cancelCurrentStep();
            } else if (4 == resultCode) {
                SdkLogger.logInfo(owner.task.logTag, "Get device a0 info failed as response result illegal");
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_RESULT_ILLEGAL, "Query A0 response illegal", null);
                owner.task.onStepFailed(errorMessage, false);
            } else {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_FAILED, "Query A0 failed", null);
                owner.task.onStepFailed(errorMessage, false);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
