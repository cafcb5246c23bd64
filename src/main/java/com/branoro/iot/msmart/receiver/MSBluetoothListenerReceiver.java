/*
 * Forwards Bluetooth adapter power changes to a listener. On a state-changed broadcast, the ON
 * state calls onSuccess and the OFF state calls offSuccess, while the turning-on and turning-off
 * states are only logged. Other broadcast actions are ignored, and a null listener simply
 * suppresses the callbacks.
 */
package com.branoro.iot.msmart.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.iot.msmart.MSBleOpenListener;
import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * 用于监听蓝牙的开关状态
 */
public class MSBluetoothListenerReceiver extends BroadcastReceiver {

    //蓝牙开关状态回调
    public MSBleOpenListener listener;

    /**
     * The listener may be null, because both callbacks check for it before use.
     */
    public MSBluetoothListenerReceiver(MSBleOpenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            //蓝牙状态发生变化
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                //获取蓝牙连接状态
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // A broadcast without the state extra yields 0, which matches none of the four
                // adapter states and falls through to default.
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        SdkLogger.logDebug("onReceive---------蓝牙正在打开中");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        SdkLogger.logDebug("onReceive---------蓝牙已经打开");
                        if (null != listener) {
                            listener.onSuccess();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        SdkLogger.logDebug("onReceive---------蓝牙正在关闭中");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        SdkLogger.logDebug("onReceive---------蓝牙已经关闭");
                        if (null != listener) {
                            listener.offSuccess();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }
}
