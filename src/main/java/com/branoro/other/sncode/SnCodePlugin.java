/*
 * Runs a Cordova plugin that talks to a device over a socket to write and verify SN codes, unlock
 * a device, lock or unlock a unit, and query central air-conditioner data. execute turns each
 * action into a session: a PacketFactory.createSession call plus a SnCodeProfession configured
 * with an operation code and the call's arguments. startSessionConnect then opens the connection.
 * SnCodeProfession is both the connection and packet listener and a Handler. onConnected sends the
 * packet for the current recordOption, onSend arms a timeout message, and onReceive either answers
 * the callback or chains to the next operation through checkAndSendSocketPacket. Each terminal
 * path reports to the stored CallbackContext and calls onDestroy, which cancels timers and closes
 * and quits the shared ConnectManger.
 */
package com.branoro.other.sncode;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;
import com.branoro.other.sncode.socket.CentralConditionInfo;
import com.branoro.other.sncode.socket.ConnectManger;
import com.branoro.other.sncode.socket.OnConnectionListener;
import com.branoro.other.sncode.socket.OnPacketListener;
import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.web.plugin.MideaSalePlugin;

import java.util.HashMap;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one ConnectManger and one SnCodeProfession at a time. Each action either reuses a
 * live session or tears it down and builds a new one.
 */
public class SnCodePlugin extends MideaSalePlugin {

    /**
     * Shared with the current SnCodeProfession. After that session's onDestroy quits it, this
     * field still refers to it, which is why initConnectManger checks isQuit before reusing it.
     */
    public ConnectManger connectManger;
    public SnCodeProfession snCodeProfession;
    /**
     * Action names matched in execute; any other action goes to the base plugin.
     */
    public static final String WRITE_SN_CODE = "writeSnCode";
    public static final String WRITE_SN_CODE_FOR_DCAC = "writeSNCodeForDCAC";
    public static final String WRITE_UNLOCK_CODE = "writeUnLockCode";
    public static final String LOCK_DEVICE = "lockDevice";
    public static final String QUERY_CENTRAL_AIR_CONDITION_INFO = "queryCentralAirConditionInfo";

    /**
     * Unlike startUnlockSession and startDcacSession, this keeps an existing undestroyed session,
     * so its snCode, result and counters carry over. Only the callback, option, extras and codes
     * are reset. autoUnlock becomes the first session flag, and the second flag is always false.
     */
    private void initSnCodeProfession(CallbackContext callbackContext, int recordOption, JSONArray extraValues, boolean autoUnlock) {
        PacketFactory.createSession(autoUnlock, false);
        initSnCodeProfession(callbackContext);
        snCodeProfession.setRecordOption(recordOption);
        snCodeProfession.setExtras(extraValues);
        snCodeProfession.setUnLockCode(null);
        snCodeProfession.setCvvCode(null);
        snCodeProfession.setHomeAirWrite(false);
    }

    /**
     * recordOption is the state machine: it names the operation in flight, and onSend, onReceive
     * and every timeout branch on it.
     */
    public static class SnCodeProfession extends Handler implements OnConnectionListener, OnPacketListener {
        /**
         * Operation codes stored in recordOption. They are unrelated to the MESSAGE_ values below,
         * which are Handler message kinds even where the numbers coincide.
         */
        public static final int Write = 1;
        public static final int Read = 2;
        public static final int Restart = 3;
        public static final int Lock = 4;
        public static final int Unlock = 5;
        public static final int Query = 6;
        public static final int CheckCcSN = 7;
        public static final int WriteLock = 8;

        /**
         * Handler what values; onDestroy removes all four.
         */
        public final int MESSAGE_CHECK_SNCODE = 2;
        public final int MESSAGE_READ_RETURN_TIME_OUT = 3;
        public static final int MESSAGE_UNLOCK_TIME_OUT = 5;//解锁包发送后未收到回复 需要重发解锁包
        public final int MESSAGE_TIME_OUT = 4;

        /**
         * SN_DELAY_TIME is the wait after a write before reading back, and SN_TIMEOUT bounds a
         * reply. Both are ten seconds, so a read timeout message arrives just as the elapsed read
         * time reaches SN_DELAY_TIME.
         */
        public final long SN_DELAY_TIME = 10 * 1000;
        public final long SN_TIMEOUT = 10 * 1000;//读SN码和写SN码的延迟
        public static final long UNLOCK_TIME_OUT = 3 * 1000;//解锁延迟
        public long readStartTime = 0L;//读取SN开始的时间
        public int recordReadCount = 0;//读取SN的次数
        public int recordUnlockCount = 0;//解锁的次数

        public Context context;
        public ConnectManger connectManger;
        public boolean isActive;
        public boolean isDestroy;
        public String unLockCode;
        public int recordOption = 1;//记录当前的操作

        public JSONArray extras = null;//存储一些扩展的参数 查询中央空调需要的参数
        public boolean isHomeAirWrite = false;//是否是写SN裸机的家用机

        public String snCode;//存储的是22位SN码或者32位SN码
        /**
         * Maps each written snCode to 1 or 0. It is kept across the chained writes of one run and,
         * for a reused session, across calls.
         */
        public JSONObject result = new JSONObject();//存放写SN码的结果
        public String cvvCode;//写SN码时候所需的密码
        public CallbackContext writeCallbackContext;

        /**
         * Raw JSON text of the optional third writeSNCodeForDCAC argument. snCodeMap is that text
         * parsed by Gson, keyed by snCode with unlock codes as values.
         */
        public String snCodes;
        public HashMap snCodeMap;

        /**
         * Registers itself as both the connection and packet listener of the manager. isActive
         * starts false, so startSessionConnect will connect.
         */
        public SnCodeProfession(Context context, CallbackContext callbackContext, ConnectManger manger) {
            this.context = context;
            this.writeCallbackContext = callbackContext;
            this.connectManger = manger;
            this.connectManger.setConnectionListener(this);
            this.connectManger.setPacketListener(this);
            isActive = false;
        }

        public boolean isDestroy() {
            return isDestroy;
        }

        public void setExtras(JSONArray values) {
            this.extras = values;
        }

        public void setRecordOption(int recordOption) {
            this.recordOption = recordOption;
        }

        public void setSnCode(String snCode) {
            this.snCode = snCode;
        }

        public void setUnLockCode(String code) {
            this.unLockCode = code;
        }

        public void setCvvCode(String cvvCode) {
            this.cvvCode = cvvCode;
        }

        public boolean isActive() {
            return isActive;
        }

        private String getString(@StringRes int resId) {
            return context.getString(resId);
        }

        @Override
        public void onConnected() {
            // The first packet depends on the recordOption set before startSessionConnect ran.
            checkAndSendSocketPacket(recordOption);
        }

        @Override
        public void onConnectFailed(Exception ex) {
            // Logs the current Wi-Fi state for diagnosis before ending the session. onDestroy
            // closes and quits the manager.
            MLog.i("WifiSnLog-----------------onConnectFailed()");
            MLog.e(ex);
            if (writeCallbackContext != null) {
                writeCallbackContext.error(getString(R.string.sn_tip_connect_failure));
            }
            checkWifiConnected();
            isActive = false;
            onDestroy();
        }


        @Override
        public void onSend(final PacketFactory.Packet packet) {
            // Arms the timer for the reply the sent packet expects. For Write it schedules the
            // read-back check, and for Read the reply timeout. Both are skipped for home-air
            // writes, which are driven only by onReceive.
            if (recordOption == Read) {
                readStartTime = System.currentTimeMillis();
                if (!isHomeAirWrite()){
                    sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_TIMEOUT);
                }
            } else if (recordOption == Write) {
                // A fresh write resets the read-retry count used by MESSAGE_READ_RETURN_TIME_OUT.
                recordReadCount = 0;
                if (!isHomeAirWrite()){
                    sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELAY_TIME);
                }
            } else if (recordOption == WriteLock) {
                recordReadCount = 0;
                // WriteLock arms a three-second resend timer; handleMessage keeps
                // recordUnlockCount at 3 or less.
                if (recordUnlockCount < 4) {
                    sendEmptyMessageDelayed(MESSAGE_UNLOCK_TIME_OUT, UNLOCK_TIME_OUT);
                }
            } else if (recordOption == Lock) {
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
            } else if (recordOption == Unlock) {
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
            } else if (recordOption == Query) {
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
            } else if (recordOption == CheckCcSN) {
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
            }
        }

        @Override
        public void onSendFailed(Exception ex) {
            MLog.e(ex);
            if (writeCallbackContext != null) {
                // Only WriteLock reports a localized write failure; the other operations pass the
                // exception message through.
                if (recordOption == WriteLock) {
                    writeCallbackContext.error(getString(R.string.sn_tip_write_failure));
                } else {
                    writeCallbackContext.error(ex.getMessage());
                }
            }
            isActive = false;
            onDestroy();
        }

        @Override
        public void onReceive(final PacketFactory.Packet packet) {
            // Each branch below first cancels its own timer. It then either finishes and destroys
            // the session or sends the next packet.
            if (packet != null) {
                MLog.i("onReceive:" + new Gson().toJson(packet) + "; snCode:" + snCode + "； recordOption：" + recordOption);
            }
            if (recordOption == Read) {
                MLog.i("读取SN验证流程");
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                // A 22-character code is checked against the code the device returns, and a
                // 32-character code is accepted without comparison. Any other length leaves the
                // session waiting with no timer.
                if (snCode.length() == 22) {
                    if (snCode.equals(packet.getSnCode())) {
                        restart();
                    } else {
                        if (writeCallbackContext != null) {
                            writeCallbackContext.error(getString(R.string.sn_wifi_tip_reconnect));
                        }
                        isActive = false;
                        onDestroy();
                    }
                } else if (snCode.length() == 32) {
                    restart();
                }
            } else if (recordOption == Write) {
                MLog.i("recordOption == Write");
                // A valid reply with status 0 ends the run. Any other status with a code means the
                // device reports another code, so the loop writes that one next.
                if (packet != null && packet.isValid()) {
                    if (packet.getSnCode() == null) {
                        MLog.i("snCode is null");
                    }
                    boolean isFinish = packet.getStatus() == 0;
                    MLog.i("isFinish:" + isFinish);
                    if (isFinish) {
                        try {

                            // A code scores 1 only when it appears in snCodes past index 0 and
                            // snCodeMap holds a non-empty unlock code for it. For example, with no
                            // third argument snCodes is null and every code scores 0.
                            if (snCodes != null && snCodes.indexOf(snCode) > 0) {
                                if (snCodeMap != null && !TextUtils.isEmpty((String) snCodeMap.get(snCode))) {
                                    result.put(snCode, 1);
                                } else {
                                    result.put(snCode, 0);
                                }

                            } else {
                                result.put(snCode, 0);
                            }


                        } catch (Exception e) {
                            MLog.e(e);
                        }
                        if (writeCallbackContext != null) {
                            writeCallbackContext.success(result);
                        }
                        // Reports before restarting. The Restart reply then reports again and
                        // closes the session.
                        checkAndSendSocketPacket(Restart);
                        MLog.i("writeCallbackContext success :" + result);
                    } else {
                        if (packet.getSnCode() != null) {
                            try {
                                if (snCodes != null && snCodes.indexOf(snCode) > 0) {
                                    if (snCodeMap != null && !TextUtils.isEmpty((String) snCodeMap.get(snCode))) {
                                        result.put(snCode, 1);
                                    } else {
                                        result.put(snCode, 0);
                                    }

                                } else {
                                    result.put(snCode, 0);
                                }
                            } catch (Exception e) {
                                MLog.e(e);
                            } finally {
                                // The finally block runs even if recording the result throws, so
                                // the next write always goes out. The device's code becomes
                                // snCode, and its unlock code comes from snCodeMap or otherwise
                                // from the fixed default.
                                snCode = packet.getSnCode();
                                if (snCodeMap != null && !TextUtils.isEmpty((String) snCodeMap.get(snCode))) {
                                    unLockCode = (String) snCodeMap.get(snCode);
                                } else {
                                    unLockCode = "FFFFFFFF";
                                }
                                MLog.i("snCode=" + snCode);
                                checkAndSendSocketPacket(Write);
                            }


                        } else {
                            // A non-final reply that carries no code ends the run with an empty
                            // success and a restart.
                            if (writeCallbackContext != null) {
                                writeCallbackContext.success();
                            }
                            checkAndSendSocketPacket(Restart);
                        }
                    }
                } else {
                    // An invalid reply without a code replaces any pending read-back check with a
                    // new one, so the device is polled again after SN_TIMEOUT.
                    if (packet.getSnCode() == null) {
                        removeMessages(MESSAGE_CHECK_SNCODE);
                        sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_TIMEOUT);
                    }
                }
            } else if (recordOption == WriteLock) {
                // Any reply stops the resend timer and resets its counter.
                recordUnlockCount = 0;
                removeMessages(MESSAGE_UNLOCK_TIME_OUT);//移除消息
                // An empty snCode means this reply answers the read-SN packet. A code of 22 or 32
                // characters is stored, its unlock code is derived by PacketFactory, and WriteLock
                // is sent again, which now takes the transmit branch.
                if (TextUtils.isEmpty(snCode)) {
                    String readSnCode = packet.getSnCode();
                    if (TextUtils.isEmpty(readSnCode) || (readSnCode.length() != 22 && readSnCode.length() != 32)) {
                        MLog.i("WifiSnLog-----------------获取SN码失败");
                        if (writeCallbackContext != null) {
                            writeCallbackContext.error("获取SN码失败");
                        }
                        connectManger.close();
                        isActive = false;
                        onDestroy();
                    } else {
                        snCode = readSnCode;
                        MLog.i("WifiSnLog-----------------获取SN码成功，发送解锁指令，" + "snCode=" + snCode);
                        unLockCode = PacketFactory.generateUnLockCode(snCode);
                        MLog.i("WifiSnLog-----------------获取SN码成功，发送解锁指令");
                        checkAndSendSocketPacket(WriteLock);
                    }
                } else {
                    // With snCode set, this reply answers the unlock packet; success moves on to
                    // restarting the device.
                    if (packet != null && packet.isUnlockSuccess()) {
                        MLog.i("WifiSnLog-----------------发送重启指令");
                        if (writeCallbackContext != null) {
                            writeCallbackContext.success();
                        }
                        checkAndSendSocketPacket(Restart);
                    } else {
                        MLog.i("WifiSnLog-----------------解密失败");
                        if (writeCallbackContext != null) {
                            writeCallbackContext.error("解密失败");
                        }
                        connectManger.close();
                        isActive = false;
                        onDestroy();
                    }
                }
            } else if (recordOption == Restart) {
                // Every chain that reaches Restart ends here: the callback succeeds and the
                // connection closes.
                MLog.i("WifiSnLog-----------------重启成功");
                if (writeCallbackContext != null) {
                    writeCallbackContext.success("重启成功");
                }
                if (connectManger != null) {
                    connectManger.close();
                } else {
                    MLog.i("WifiSnLog-----------------连接已关闭");
                }
                isActive = false;
                onDestroy();
            } else if (recordOption == Lock || recordOption == Unlock) {
                removeMessages(MESSAGE_TIME_OUT);
                // The reply's data is read as a status byte: 1 reports a lock, 2 an unlock, and
                // any other value an error. The session ends in every case.
                byte status = (byte) packet.getData();
                if (status == 1) {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.success("加锁成功");
                    }
                } else if (status == 2) {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.success("解锁成功");
                    }
                } else {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.error("非法操作");
                    }
                }
                connectManger.close();
                isActive = false;
                onDestroy();
            } else if (recordOption == Query) {
                removeMessages(MESSAGE_TIME_OUT);
                // The reply's data is expected to be a CentralConditionInfo. It is returned as
                // JSON, or as an error when it is missing.
                CentralConditionInfo info = (CentralConditionInfo) packet.getData();
                if (info != null) {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.success(info.toJson());
                    }
                } else {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.error("Info is null");
                    }
                }
                connectManger.close();
                isActive = false;
                onDestroy();
            } else if (recordOption == CheckCcSN) {
                removeMessages(MESSAGE_TIME_OUT);
                // Data 0 means the device accepted the code sent with CheckCCSN. extras[0] then
                // picks the command: 1 means Lock, and any other value, including a missing one,
                // means Unlock. In lockDevice, extras is the whole args array.
                if (packet.getData() != null && (byte) packet.getData() == 0) {
                    int lockCmd = extras.optInt(0) == 1 ? Lock : 0;
                    if (lockCmd != 0) {
                        checkAndSendSocketPacket(lockCmd);
                    } else {
                        checkAndSendSocketPacket(Unlock);
                    }
                } else {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.error("Sncode not match");
                    }
                    connectManger.close();
                    isActive = false;
                    onDestroy();
                }
            }
        }

        @Override
        public void onReceiveFailed(Exception ex) {
            MLog.e(ex);
            if (writeCallbackContext != null) {
                // Mirrors onSendFailed: only WriteLock gets the localized read-failure text.
                if (recordOption == WriteLock) {
                    writeCallbackContext.error(getString(R.string.sn_tip_read_failure));
                } else {
                    writeCallbackContext.error(ex.getMessage());
                }
            }
            isActive = false;
            onDestroy();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fires SN_DELAY_TIME after a Write was sent and reads the code back to verify it.
                case MESSAGE_CHECK_SNCODE:
                    checkAndSendSocketPacket(Read);
                    break;
                case MESSAGE_READ_RETURN_TIME_OUT:
                    // Fires SN_TIMEOUT after a Read was sent. When abTime is not above
                    // SN_DELAY_TIME the message is dropped with no resend.
                    long abTime = System.currentTimeMillis() - readStartTime;
                    if (abTime > SN_DELAY_TIME) {//读取SN超时
                        // Counts 0 and 1 resend the read, and count 2 fails. One write therefore
                        // allows three reads in all.
                        if (recordReadCount < 2) {//重新读取SN 超过次数判定为写入失败
                            recordReadCount++;
                            checkAndSendSocketPacket(Read);
                        } else {
                            MLog.i("WifiSnLog-----------------MESSAGE_READ_RETURN_TIME_OUT");
                            if (writeCallbackContext != null) {
                                writeCallbackContext.error(getString(R.string.sn_tip_write_failure));
                            }
                            isActive = false;
                            onDestroy();
                        }
                    }
                    break;
                case MESSAGE_UNLOCK_TIME_OUT:
                    // One send plus three resends are allowed. Counts 0, 1 and 2 resend and count
                    // up, and the fourth timeout, at count 3, ends the session.
                    if (recordUnlockCount < 3) {//重发3次
                        recordUnlockCount++;
                        checkAndSendSocketPacket(WriteLock);
                        ToastUtils.showShort(context, "send code:" + unLockCode);
                    } else {
                        MLog.i("WifiSnLog-----------------MESSAGE_UNLOCK_TIME_OUT");
                        if (writeCallbackContext != null) {
                            writeCallbackContext.error("解锁失败，请将设备重新上电，重试解锁");
                        }
                        ToastUtils.showShort(context, "解锁失败，请将设备重新上电，重试解锁");
                        onDestroy();
                    }
                    break;
                case MESSAGE_TIME_OUT:
                    // Shared timeout for Lock, Unlock, Query and CheckCcSN; a received reply
                    // removes it first.
                    if (writeCallbackContext != null) {
                        writeCallbackContext.error("Operation timeout");
                    }
                    isActive = false;
                    onDestroy();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Stores recordOption before sending, so onSend and onReceive branch on the packet just
         * sent. Setting isActive here makes startSessionConnect skip a second connect.
         */
        private void checkAndSendSocketPacket(int writeOption) {
            MLog.i("SnCodePlugin= " + writeOption);
            try {
                MLog.i("snCode=" + snCode);
            } catch (Exception ex) {
            }

            isActive = true;
            recordOption = writeOption;
            if (writeOption == Lock) {
                PacketFactory.Packet packet = PacketFactory.createPacketForAction(PacketFactory.DeviceAction.Lock, null);
                connectManger.send(packet);
            } else if (writeOption == Unlock) {
                PacketFactory.Packet packet = PacketFactory.createPacketForAction(PacketFactory.DeviceAction.Unlock, null);
                connectManger.send(packet);
            } else if (writeOption == Query) {
                // Query and CheckCCSN packets carry the call's extras; Lock and Unlock carry none.
                PacketFactory.Packet packet = PacketFactory.createPacketForAction(PacketFactory.DeviceAction.Query, extras);
                connectManger.send(packet);
            } else if (writeOption == CheckCcSN) {
                PacketFactory.Packet packet = PacketFactory.createPacketForAction(PacketFactory.DeviceAction.CheckCCSN, extras);
                connectManger.send(packet);
            } else if (writeOption == WriteLock) {
                // WriteLock runs in two phases: with no snCode it reads the device's code first,
                // and with a valid code it transmits the unlock code.
                if (TextUtils.isEmpty(snCode)) {
                    MLog.i("WifiSnLog-----------------createPacketForReadSN()");
                    PacketFactory.Packet packet = PacketFactory.createPacketForReadSN();
                    connectManger.send(packet);
                } else {
                    if (snCode.length() == 22 || snCode.length() == 32) {
                        MLog.i("WifiSnLog-----------------createPacketForTransmitWriteLockcode");
                        PacketFactory.Packet packet = PacketFactory.createPacketForTransmitWriteLockcode(snCode, cvvCode, unLockCode);
                        connectManger.send(packet);
                    } else {
                        MLog.i("WifiSnLog-----------------SnCodePlugin " + writeOption + "; snCode=" + snCode);
                        if (writeCallbackContext != null) {
                            writeCallbackContext.error(getString(R.string.sn_tip_args_error));
                        }
                        connectManger.close();
                        isActive = false;
                        onDestroy();
                    }
                }
            } else {
                // Write, Read and Restart need an snCode of 22 or 32 characters. Otherwise the
                // callback gets an argument error; a code of the wrong length also ends the session.
                if (snCode != null) {
                    if (snCode.length() == 22 || snCode.length() == 32) {
                        if (writeOption == Restart) {
                            PacketFactory.Packet packet = PacketFactory.createPacketForRestart(snCode);
                            connectManger.send(packet);
                        } else {
                            MLog.i("SnCodePlugin snCode=" + snCode);
                            // The unlock and CVV codes are handed to PacketFactory before the
                            // packet is built. Write and Read both use createPacketForWriteSN,
                            // with the flag true only for Write.
                            PacketFactory.setUnLockCode(unLockCode);
                            PacketFactory.setCvvCode(cvvCode);
                            PacketFactory.Packet packet = PacketFactory.createPacketForWriteSN(snCode, writeOption == Write);
                            MLog.i("SnCodePlugin code=" + packet.getCode());
                            connectManger.send(packet);
                        }
                    } else {
                        MLog.i("SnCodePlugin " + writeOption + "; snCode=" + snCode);
                        if (writeCallbackContext != null) {
                            writeCallbackContext.error(getString(R.string.sn_tip_args_error));
                        }
                        isActive = false;
                        onDestroy();
                    }
                } else {
                    MLog.i("SnCodePlugin " + writeOption);
                    if (writeCallbackContext != null) {
                        writeCallbackContext.error(getString(R.string.sn_tip_args_error));
                    }
                }
            }
        }

        /**
         * Only logs Wi-Fi details. Any exception is caught, so the connect-failure path still
         * reports and destroys the session.
         */
        private void checkWifiConnected() {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return;
                }
                String ssid = wifiInfo.getSSID();
                String bssid = wifiInfo.getBSSID();
                int ipAddress = wifiInfo.getIpAddress();
                ipAddress = wifiInfo.getIpAddress();
                // getIpAddress packs the first dotted field into the lowest byte, so the shifts
                // read bytes from low to high. For example, 0x04030201 prints its fields as 1, 2,
                // 3 and 4 in that order.
                String ip = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                        (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                MLog.d("CurrentWiFi SSID: " + ssid + ", BSSID: " + bssid + " ,ipAddress :" + ip);

            } catch (Exception e) {
                MLog.e(e);
            }
        }

        private void restart() {
            // This interim OK has keepCallback set, so the JavaScript callback stays registered
            // for the Restart reply's final result.
            PluginResult dataResult = new PluginResult(PluginResult.Status.OK, getString(R.string.sn_wifi_tip));
            dataResult.setKeepCallback(true);
            if (writeCallbackContext != null) {
                writeCallbackContext.sendPluginResult(dataResult);
            }
            checkAndSendSocketPacket(Restart);
        }

        public boolean isHomeAirWrite() {
            return isHomeAirWrite;
        }

        /**
         * When true, onSend arms no read-back or read timeout timers for Write and Read.
         */
        public void setHomeAirWrite(boolean homeAirWrite) {
            isHomeAirWrite = homeAirWrite;
        }

        /**
         * All session timers are cleared here, so none can fire afterwards and reach a null
         * context and connectManger.
         */
        public void onDestroy() {
            removeMessages(MESSAGE_CHECK_SNCODE);
            removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
            removeMessages(MESSAGE_TIME_OUT);
            removeMessages(MESSAGE_UNLOCK_TIME_OUT);
            context = null;
            if (connectManger != null) {
                connectManger.close();
                connectManger.quit();
                connectManger = null;
            }
            writeCallbackContext = null;
            isActive = false;
            // The instance is spent after this: isDestroy makes initSnCodeProfession build a new
            // one on the next action.
            isDestroy = true;
        }
    }

    /**
     * The old connection and session are torn down first, so that initSnCodeProfession builds
     * fresh ones with an empty snCode. This forces the read-SN step before unlocking.
     */
    private void startUnlockSession(CallbackContext callbackContext, int recordOption, JSONArray extraValues) {

        if (connectManger != null) {
            connectManger.close();
            connectManger.quit();
            connectManger = null;
        }
        if (snCodeProfession != null) {
            snCodeProfession.onDestroy();
            snCodeProfession = null;
        }
        // The first session flag is fixed to true here rather than read from args.
        PacketFactory.createSession(true, false);
        initSnCodeProfession(callbackContext);
        snCodeProfession.setRecordOption(recordOption);
        snCodeProfession.setExtras(extraValues);
        snCodeProfession.setUnLockCode(null);
        snCodeProfession.setSnCode(null);
        snCodeProfession.setCvvCode(null);
        snCodeProfession.setHomeAirWrite(false);
    }

    /**
     * Same teardown as startUnlockSession, but the session's second flag is true and homeAirWrite
     * is set. snCode is not cleared here because execute sets it next.
     */
    private void startDcacSession(CallbackContext callbackContext, int recordOption, JSONArray extraValues) {
        if (connectManger != null) {
            connectManger.close();
            connectManger.quit();
            connectManger = null;
        }
        if (snCodeProfession != null) {
            snCodeProfession.onDestroy();
            snCodeProfession = null;
        }
        MLog.i("createSession");
        PacketFactory.createSession(true, true);
        MLog.i("initSnCodeProfession");

        initSnCodeProfession(callbackContext);
        snCodeProfession.setRecordOption(recordOption);
        snCodeProfession.setExtras(extraValues);
        snCodeProfession.setUnLockCode(null);
        snCodeProfession.setCvvCode(null);
        snCodeProfession.setHomeAirWrite(true);

    }

    /**
     * Does nothing while a session is active, so a call that arrives mid-operation only
     * reconfigures that session.
     */
    private void startSessionConnect() {
        MLog.i("WifiSnLog-----------------sessionConnect()");
        if (!snCodeProfession.isActive()) {
            MLog.i("WifiSnLog-----------------connectManger.open()");
            // The SN device's fixed address; sncode.device (host:port) points it elsewhere.
            String[] device = System.getProperty("sncode.device", "192.168.1.1:6444").split(":");
            // The setting is split at the colon into a host and a numeric port.
            connectManger.connect(device[0], Integer.parseInt(device[1]), false);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each matched action returns true, and its result arrives later through the callback.
        // Null args are answered at once.
        if (args != null) {
            MLog.i("action:" + action + "; args:" + args);
        }
        if (args == null) {
            callbackContext.error("args can not be null");
            return true;
        }
        if (WRITE_SN_CODE.equals(action)) {
            // args[1] defaults to 1, meaning auto unlock. The CVV code is used only when exactly
            // three args are given.
            boolean autoUnlock = args.optInt(1, 1) == 1;
            String cvvCode = args.length() == 3 ? args.optString(2) : null;
            initSnCodeProfession(callbackContext, SnCodeProfession.Write, args, autoUnlock);
            snCodeProfession.setSnCode(args.optString(0));
            snCodeProfession.setUnLockCode(null);
            snCodeProfession.setCvvCode(cvvCode);
            snCodeProfession.setRecordOption(SnCodeProfession.Write);
            startSessionConnect();
            return true;
        } else if (WRITE_SN_CODE_FOR_DCAC.equals(action)) {
            MLog.i("args.length=" + args.length());
            // Needs the snCode at index 0 and the unlock code at index 1. Index 2 may carry the
            // JSON map of further codes used by the write loop.
            if (args.length() >= 2) {
                startDcacSession(callbackContext, SnCodeProfession.Write, args);
                snCodeProfession.setSnCode(args.optString(0));
                if (args.length() >= 3) {
                    // opt(2).toString() turns a JSON object argument back into text, which Gson
                    // then parses into snCodeMap.
                    snCodeProfession.snCodes = args.opt(2).toString();
                    snCodeProfession.snCodeMap = new Gson().fromJson(snCodeProfession.snCodes, HashMap.class);
                }
                String unLockCode = args.optString(1);
                MLog.i("unLockCode length=" + unLockCode.length());
                // The unlock code must be exactly 8 characters. Otherwise an empty error is
                // returned and no connection is made.
                if (TextUtils.isEmpty(unLockCode) || unLockCode.length() != 8) {
                    callbackContext.error("");
                    return true;
                }
                snCodeProfession.setUnLockCode(unLockCode);
                snCodeProfession.setRecordOption(SnCodeProfession.Write);
                startSessionConnect();
            } else {
                callbackContext.error("");
                return true;
            }
            return true;
        } else if (WRITE_UNLOCK_CODE.equals(action)) {
            // args become extras, but the session starts with no snCode, so the device's own code
            // is read before unlocking.
            startUnlockSession(callbackContext, SnCodeProfession.WriteLock, args);
            snCodeProfession.setRecordOption(SnCodeProfession.WriteLock);
            startSessionConnect();
            return true;
        } else if (LOCK_DEVICE.equals(action)) {
            // The sncode at args[1] is only checked for presence. The CheckCCSN packet carries the
            // whole args array as extras, and args[0] later chooses lock or unlock.
            String snCode = args.optString(1);
            if (TextUtils.isEmpty(snCode)) {
                callbackContext.error("sncode can not be null or empty");
                return true;
            }
            int autoUnlock = args.optInt(2, 1);
            initSnCodeProfession(callbackContext, SnCodeProfession.CheckCcSN, args, autoUnlock == 1);
            startSessionConnect();
            return true;
        } else if (QUERY_CENTRAL_AIR_CONDITION_INFO.equals(action)) {
            // args[1] defaults to 1, and the whole args array is sent as the query's extras.
            int autoUnlock = args.optInt(1, 1);
            initSnCodeProfession(callbackContext, SnCodeProfession.Query, args, autoUnlock == 1);
            startSessionConnect();
            return true;
        }
        MLog.i("super execute");
        return super.execute(action, args, callbackContext);
    }


    /**
     * The manager runs on the main looper and is started once. It is reused until it is quit.
     */
    private void initConnectManger() {
        MLog.i("WifiSnLog-----------------initConnectManger()");
        if (connectManger == null || connectManger.isQuit()) {
            MLog.i("WifiSnLog-----------------connectManger.start()");
            connectManger = new ConnectManger(Looper.getMainLooper());
            connectManger.start();
        }
    }

    private void initSnCodeProfession(CallbackContext callbackContext) {
        MLog.i("WifiSnLog-----------------initSnCodeProfession()");
        // A new session uses the web view's context. A live one only takes the new callback, so
        // later results go to the latest caller.
        if (snCodeProfession == null || snCodeProfession.isDestroy()) {
            initConnectManger();
            snCodeProfession = new SnCodeProfession(webView.getContext(), callbackContext, connectManger);
        } else {
            snCodeProfession.writeCallbackContext = callbackContext;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the manager and the session on plugin teardown; the session's onDestroy also
        // removes its pending timers.
        super.onDestroy();
        if (connectManger != null) {
            connectManger.close();
            connectManger.quit();
            connectManger = null;
        }
        if (snCodeProfession != null) {
            snCodeProfession.onDestroy();
            snCodeProfession = null;
        }
    }

    @Override
    public void pluginInitialize() {
        // Adds nothing to base initialization. The manager and session are built on the first
        // matching action.
        super.pluginInitialize();
    }
}
