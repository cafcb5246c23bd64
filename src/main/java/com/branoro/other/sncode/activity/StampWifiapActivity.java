/*
 * Writes a serial number taken from the launching intent into a device reached through its Wi-Fi
 * access point, then reads it back and restarts the device. The activity first checks the SN. It
 * then polls Wi-Fi scans into a list every two seconds. When the user taps an entry, it joins that
 * network and shows a dialog that opens a socket through ConnectManger. SnCodeProfession is a
 * Handler created on the main thread. It drives the steps Write, Read and Restart, using delayed
 * messages as timers and the shared recordOption field to decide how each send and reply callback
 * is handled. The activity finishes on success or on final failure.
 */
package com.branoro.other.sncode.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.other.sncode.adapter.WifiapAdapter;
import com.branoro.other.sncode.bean.SnRecordInfo;
import com.branoro.other.sncode.socket.ConnectManger;
import com.branoro.other.sncode.socket.OnConnectionListener;
import com.branoro.other.sncode.socket.OnPacketListener;
import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.other.sncode.socket.WifiUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The lifecycle, touch and key overrides at the bottom only call the superclass, wrapped in the
 * instrumentation agent's begin and end hooks.
 */
@NBSInstrumented
public class StampWifiapActivity extends McBaseActivity {
    /**
     * ButterKnife.bind in onCreate fills these fields through the generated view binding. They
     * stay non-private so that class can assign them.
     */
    @BindView(R.id.device_sn)
    public TextView deviceSN;

    @BindView(R.id.wifi_hot)
    public ListView wifiHot;

    /**
     * Set in init only when the SN is valid. Scan polling and item clicks use it, and neither
     * starts until init has set it.
     */
    public WifiManager wifiManager;
    /**
     * Comes from the EXTRA_SALE_SN extra. init checks it with PacketFactory.isSnCodeValid before
     * any packet code reads it.
     */
    public String scanSnValue;
    /**
     * A single instance serves as the handler and as every listener, so all session state lives in
     * it. It is created in onCreate on the main thread, so its messages run there.
     */
    public SnCodeProfession snCodeProfession;
    public ConnectManger connectManger;
    public WifiapAdapter adapter;

    public static final String EXTRA_SALE_SN = "sn_code";

    /**
     * SN码填写对话框
     */
    public final int SnCondDialog = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sn_code);
        ButterKnife.bind(this);

        // Started here and quit in onDestroy. Its connection and packet listeners are attached
        // only later, in init.
        connectManger = new ConnectManger(Looper.getMainLooper());
        connectManger.start();
        snCodeProfession = new SnCodeProfession();

        PacketFactory.configure(true, false);

        scanSnValue = getIntent().getStringExtra(EXTRA_SALE_SN);

        checkAndInit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 验证并初始化必要控件
     */
    public void checkAndInit() {
        // moreWifi is fixed to false, so init never takes its toast-and-finish branch from this
        // call.
        boolean moreWifi = false;

        init(moreWifi);
    }

    public void getWifiList() {
        // Starts a scan on an IO thread, then hands the adapter, on the main thread, whatever
        // results WifiManager holds at that moment. startScan only requests a scan, so these
        // results may come from an earlier one.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Object>() {
                    @Override
                    public Object apply(String s) throws Exception {
                        if (wifiManager.isWifiEnabled()) {
                            wifiManager.startScan();
                        }
                        // A placeholder value, because RxJava 2 does not allow map to return null.
                        return new Object();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        refreshAdapter(wifiManager.getScanResults());
                    }
                });
    }

    public void init(boolean moreWifi) {
        if (moreWifi) {
            ToastUtils.showShort(CommonApplication.getApp(), getString(R.string.sn_wifi_tip_more));
            finish();
            return;
        }

        // An invalid SN shows the scan-failure toast and finishes without creating the adapter or
        // starting the scan loop.
        boolean isScanSnValid = PacketFactory.isSnCodeValid(scanSnValue);
        if (isScanSnValid) {
            deviceSN.setText(scanSnValue);

            wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // Wi-Fi is switched on only when it is neither connected nor enabled.
            if (!(WifiUtil.isWifiConnected(this) || wifiManager.isWifiEnabled())) {
                wifiManager.setWifiEnabled(true);
            }

            adapter = new WifiapAdapter(this);
            wifiHot.setAdapter(adapter);
            wifiHot.setOnItemClickListener(snCodeProfession);

            connectManger.setConnectionListener(snCodeProfession);
            connectManger.setPacketListener(snCodeProfession);

            // Starts the two-second scan loop in handleMessage. The loop runs until onDestroy
            // clears the handler's messages.
            snCodeProfession.startCheckWifi();
        } else {
            ToastUtils.showShort(CommonApplication.getApp(), getString(R.string.sn_wifi_tip_scan_fail));
            finish();
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.sn_wifi_title;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case SnCondDialog:
                return snCodeProfession.createSnCodeDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case SnCondDialog:
                snCodeProfession.prepareSnCodeDialog();
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // 停止轮询扫描与超时检测
        snCodeProfession.removeCallbacksAndMessages(null);
        // Pending messages are removed first, so no scan or timeout message runs after
        // ConnectManger has quit.
        connectManger.quit();
        super.onDestroy();
    }

    /**
     * Returns the day only, with no time of day, in the device's default time zone. onReceive
     * stores it in the SnRecordInfo after a successful restart.
     */
    private String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Passes the raw scan results to the adapter, which decides which to keep, then redraws the
     * list.
     */
    public void refreshAdapter(List<ScanResult> scanResults) {
        adapter.filterBrandResults(scanResults);
        adapter.notifyDataSetChanged();
    }

    /**
     * Tracks one write session. recordOption holds the current step, readStartTime and
     * restartStartTime stamp the latest Read and Restart sends, and recordReadCount counts Read
     * retries.
     */
    @NBSInstrumented
    public class SnCodeProfession extends Handler implements OnConnectionListener, OnPacketListener,
            View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener,
            AdapterView.OnItemClickListener {
        public TextView ssidTV;
        public TextView snCodeTV;
        public Button stateAndSendPacketBN;
        public String ssid;

        /**
         * These are handler message ids. They share the values 1 to 3 with the Write, Read and
         * Restart options below, but the code never compares the two sets.
         */
        public final int MESSAGE_CHECK_WIFI = 1;
        public final int MESSAGE_CHECK_SNCODE = 2;
        public final int MESSAGE_READ_RETURN_TIME_OUT = 3;
        public final int MESSAGE_RESTART_RETURN_TIME_OUT = 4;

        public final int Write = 1;
        public final int Read = 2;
        public final int Restart = 3;

        /**
         * Both values are in milliseconds. 2000 is the scan poll period; 5000 is the wait between
         * a write and its read-back, and also each reply timeout.
         */
        public final long WIFI_DELLAY_TIME = 2 * 1000;
        public final long SN_DELLAY_TIME = 5 * 1000;

        public long readStartTime = 0;
        public long restartStartTime = 0;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        public int recordReadCount = 0;
        /**
         * Starts at Write. onConnected sets it again, as does each call to
         * checkAndSendSocketPacket with a non-null SN.
         */
        public int recordOption = Write;

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                // Scans, then posts itself again, so the poll repeats every two seconds.
                case MESSAGE_CHECK_WIFI:
                    getWifiList();
                    sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI, WIFI_DELLAY_TIME);
                    break;
                // onSend posts this five seconds after a Write packet, to read the SN back.
                case MESSAGE_CHECK_SNCODE:
                    checkAndSendSocketPacket(Read);
                    break;
                case MESSAGE_READ_RETURN_TIME_OUT:
                    // Acts only if more than five seconds have passed since the latest Read send.
                    // onReceive removes this message when a reply arrives first.
                    if (System.currentTimeMillis() - readStartTime > SN_DELLAY_TIME) {
                        // recordReadCount goes from 0 to 1 to 2 across the retries, so at most
                        // three Read packets are sent before the failure toast. Each Write send
                        // resets it to 0.
                        if (recordReadCount < 2) {
                            recordReadCount++;
                            checkAndSendSocketPacket(Read);
                        } else {
                            ToastUtils.showShort(StampWifiapActivity.this,
                                    getString(R.string.sn_tip_write_failure));
                            StampWifiapActivity.this.finish();
                        }
                    }
                    break;
                case MESSAGE_RESTART_RETURN_TIME_OUT:
                    // Restart has no retry: a single timeout ends the activity.
                    if (System.currentTimeMillis() - restartStartTime > SN_DELLAY_TIME) {
                        ToastUtils.showShort(StampWifiapActivity.this,
                                getString(R.string.sn_tip_restart_failure));
                        StampWifiapActivity.this.finish();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public void startCheckWifi() {
            sendEmptyMessage(MESSAGE_CHECK_WIFI);
        }

        /**
         * @param option 选择操作:写SN码（Write）
         *               读取写入SN码是否正确（Read）
         *               写入SN成功后并读取正确后重启设备（Restart）
         */
        private void checkAndSendSocketPacket(int option) {
            // Only 22- or 32-character SNs are sent. Restart builds a restart packet; the other
            // options build an SN packet whose boolean is true only for Write.
            String snValue = scanSnValue;
            if (snValue != null) {
                if (snValue.length() == 22 || snValue.length() == 32) {
                    PacketFactory.Packet packet = option == Restart ?
                            PacketFactory.createRestartPacket(scanSnValue)
                            : PacketFactory.createSnPacket(scanSnValue, option == Write);
                    connectManger.send(packet);
                } else {
                    ToastUtils.showShort(StampWifiapActivity.this,
                            getString(R.string.sn_tip_args_error));
                }
                // Assigned after send() returns, even when the length check failed and nothing was
                // sent. onSend and onReceive branch on this value.
                recordOption = option;
            } else {
                ToastUtils.showShort(StampWifiapActivity.this,
                        getString(R.string.sn_tip_args_error));
            }
        }

        public Dialog createSnCodeDialog(Context context) {
            Dialog dialog = new Dialog(context, com.exmidea.R.style.McAlertDialog_Light);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The views are kept in fields so that prepareSnCodeDialog and the connection
            // callbacks can update them later.
            View snCodeView = inflater.inflate(R.layout.view_sn_code_dialog, null);

            ssidTV = (TextView) snCodeView.findViewById(R.id.ssid);
            snCodeTV = (TextView) snCodeView.findViewById(R.id.sn);
            stateAndSendPacketBN = (Button) snCodeView.findViewById(R.id.state_and_send_packet);
            stateAndSendPacketBN.setOnClickListener(this);

            dialog.setContentView(snCodeView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);

            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, StampWifiapActivity.this.getResources().getDisplayMetrics());
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, StampWifiapActivity.this.getResources().getDisplayMetrics());
            // These assignments replace the 300 dp sizes computed above, so the window wraps its
            // content.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);

            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);
            // Outside touches are ignored, so the dialog closes only through back (cancel) or
            // dismiss, and both close the socket.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * The button stays disabled with a waiting label until onConnected enables it. ssid is
         * whatever onItemClick last stored.
         */
        public void prepareSnCodeDialog() {
            ssidTV.setText(ssid);
            snCodeTV.setText(scanSnValue);
            stateAndSendPacketBN.setEnabled(false);
            stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect_waiting));
            sendOpenSocketMessage();
        }

        public void sendOpenSocketMessage() {
            // The SN device's fixed address; sncode.device (host:port) points it elsewhere, as in SnCodePlugin.
            String[] device = System.getProperty("sncode.device", "192.168.1.1:6444").split(":");
            // A property value without ':' makes device[1] throw ArrayIndexOutOfBoundsException,
            // and a non-numeric port throws NumberFormatException.
            connectManger.connect(device[0], Integer.parseInt(device[1]), false);
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        @Override
        public void onConnected() {
            // The null check covers a connection made before the dialog ever existed. Otherwise
            // the step resets to Write and the button becomes usable.
            if (stateAndSendPacketBN != null) {
                recordOption = Write;
                stateAndSendPacketBN.setEnabled(true);
                stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect));
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissing and cancelling both close the socket, so the next onPrepareDialog starts
            // from a fresh connection.
            connectManger.close();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            connectManger.close();
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            switch (v.getId()) {
                //发送写入SN码的数据包
                case R.id.state_and_send_packet:
                    // A click sends only at the Write step. The button is disabled at once, which
                    // blocks repeat writes until a new connection enables it again.
                    if (recordOption == Write) {
                        stateAndSendPacketBN.setEnabled(false);
                        stateAndSendPacketBN.setText(getString(R.string.sn_tip_wait));
                        checkAndSendSocketPacket(Write);
                    }
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position);
            // Joins the tapped access point as WPA2 with a fixed key. Only on success is the SSID
            // stored and the dialog shown.
            if (wifiManager.isWifiEnabled()) {
                ScanResult scanResult = adapter.getItem(position);
                boolean isWifiConnect = WifiUtil.connectNetwork(wifiManager, scanResult.SSID,
                        "12345678", WifiUtil.WifiCipherType.WIFICIPHER_WPA2);
                if (isWifiConnect) {
                    snCodeProfession.setSsid(scanResult.SSID);
                    showDialog(SnCondDialog);
                } else {
                    ToastUtils.showShort(StampWifiapActivity.this,
                            getString(R.string.sn_tip_connect_failure));
                }
            } else {
                ToastUtils.showShort(StampWifiapActivity.this,
                        getString(R.string.sn_tip_enable_wifi));
            }
            NBSActionInstrumentation.onItemClickExit();
        }

        @Override
        public void onConnectFailed(Exception e) {

        }

        @Override
        public void onSend(PacketFactory.Packet packet) {
            // After a Write send, the retry count is cleared and the read-back is scheduled five
            // seconds later. After a Read or Restart send, the time is stamped and a five-second
            // timeout is scheduled.
            if (recordOption == Read) {
                readStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_DELLAY_TIME);
            } else if (recordOption == Write) {
                recordReadCount = 0;
                sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELLAY_TIME);
            } else if (recordOption == Restart) {
                restartStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_RESTART_RETURN_TIME_OUT, SN_DELLAY_TIME);
            }
        }

        @Override
        public void onReceive(PacketFactory.Packet packet) {
            if (recordOption == Read) {
                // Every Read reply cancels the pending timeout. A match moves on to Restart; a
                // mismatch only relabels the button and sends nothing more.
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                // A 22-character SN must match the reply fully; for 32 characters only the first
                // 32 of the reply are compared, and a missing or shorter reply SN is a mismatch.
                if (scanSnValue.length() == 22) {
                    if (scanSnValue.equals(packet.getSn())) {
                        checkAndSendSocketPacket(Restart);
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }

                if (scanSnValue.length() == 32) {
                    if (packet.getSn() != null && packet.getSn().length() >= 32
                            && scanSnValue.substring(0, 32)
                            .equals(packet.getSn()
                                    .substring(0, 32))) {
                        checkAndSendSocketPacket(Restart);
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }
            } else if (recordOption == Restart) {
                removeMessages(MESSAGE_RESTART_RETURN_TIME_OUT);
                // On success, an SnRecordInfo is filled with the SN, the user id and the day
                // stamp, and the activity finishes. On failure only a toast is shown, and the
                // activity stays open.
                if (PacketFactory.isRestartSuccess(packet)) {
                    SnRecordInfo snRecordInfo = new SnRecordInfo();
                    snRecordInfo.setSn(scanSnValue);
                    snRecordInfo.setUid(ConnectApplication.getInstance().getUid());
                    snRecordInfo.setTime(getCurrentTime());
                    ToastUtils.showShort(StampWifiapActivity.this, getString(R.string.sn_wifi_tip));
                    StampWifiapActivity.this.finish();
                } else {
                    ToastUtils.showShort(StampWifiapActivity.this, getString(R.string.sn_wifi_restart_fail));
                }
            }
        }

        @Override
        public void onReceiveFailed(Exception e) {

        }

        @Override
        public void onSendFailed(Exception e) {

        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }
}
