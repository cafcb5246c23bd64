/*
 * Takes an SN from the launching intent, lists nearby Wi-Fi hotspots, joins the one the user taps,
 * then writes the SN to the device over a socket and reads it back to confirm it. WifiapActivity
 * sets up the views, the ConnectManger and the scan list, and hands every event to the inner
 * SnCodeProfession. That one object is the main-thread Handler, the socket's connection and packet
 * listener, the list's click listener and the dialog's button, dismiss and cancel listener.
 * Control runs from a periodic scan to a tapped hotspot, then a dialog that opens the socket, a
 * button that sends the write, a delayed read and finally the comparison of the reply with the
 * scanned SN. scanSnValue, recordOption and the handler's message queue are the state these steps
 * share.
 */
package com.branoro.other.sncode.activity;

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
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.other.sncode.adapter.WifiapAdapter;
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

import java.util.List;

/**
 * Every callback of the write-and-verify sequence lands on the single SnCodeProfession created in
 * onCreate, so its fields carry the state from one step to the next.
 */
@NBSInstrumented
public class WifiapActivity extends McBaseActivity {

    @BindView(R.id.device_sn)
    public TextView deviceSN;
    @BindView(R.id.wifi_hot)
    public ListView wifiHot;
    public WifiManager wifiManager;
    public WifiapAdapter adapter;

    /**
     * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    public final int SnCondDialog = 1;

    public SnCodeProfession snCodeProfession;
    public ConnectManger connectManger;

    /**
     * Set from EXTRA_SALE_SN; if PacketFactory.isValidSn rejects it the activity finishes at once,
     * and only lengths 22 and 32 ever produce a packet.
     */
    public String scanSnValue;

    public static final String EXTRA_SALE_SN = "sn_code";

    @Override
    public int getActionBarTitle() {
        return R.string.wifiap_activity_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sn_code);
        ButterKnife.bind(this);
        // ConnectManger is given the main Looper and started before any listener is set; onDestroy
        // quits it.
        connectManger = new ConnectManger(Looper.getMainLooper());
        connectManger.start();
        snCodeProfession = new SnCodeProfession();
        PacketFactory.configure(false, false);
        scanSnValue = getIntent().getStringExtra(EXTRA_SALE_SN);
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // With managed dialogs the framework calls this once per id, so the views are built
            // only once, while onPrepareDialog runs on every showDialog and reopens the socket
            // each time.
            case SnCondDialog:
                dialog = snCodeProfession.createSnCodeDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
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
        connectManger.quit();
        // A null token removes every pending message, which stops the scan loop, a queued read and
        // any read timeout.
        snCodeProfession.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A valid SN wires the list and both socket listeners and starts the scan loop; an invalid or
     * missing SN shows a toast and finishes without touching Wi-Fi.
     */
    public void afterViews() {
        if (PacketFactory.isValidSn(scanSnValue)) {
            deviceSN.setText(scanSnValue);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // Wi-Fi is switched on only when it is off and the device is not running its own
            // hotspot.
            if (!WifiUtil.isWifiApEnabled(this) && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            adapter = new WifiapAdapter(this);
            wifiHot.setAdapter(adapter);
            wifiHot.setOnItemClickListener(snCodeProfession);
            connectManger.setConnectionListener(snCodeProfession);
            connectManger.setPacketListener(snCodeProfession);
            snCodeProfession.startCheckWifi();
        } else {
            ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_wifi_tip_scan_fail));
            finish();
        }

    }


    @NBSInstrumented
    public class SnCodeProfession extends Handler implements OnConnectionListener, OnPacketListener, View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

        public TextView ssidTV;
        public TextView snCodeTV;
        public Button stateAndSendPacketBN;

        public String ssid;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        /**
         * Message codes for the scan loop, the delayed read and the read timeout.
         */
        public final int MESSAGE_CHECK_WIFI = 1;
        public final int MESSAGE_CHECK_SNCODE = 2;
        public final int MESSAGE_READ_RETURN_TIME_OUT = 3;

        /**
         * Both delays are 5 000 ms: the scan period, and the wait before a read and before its
         * timeout.
         */
        public final long WIFI_DELLAY_TIME = 5 * 1000;
        public final long SN_DELLAY_TIME = 5 * 1000;

        /**
         * readStartTime marks the last read send, recordReadCount counts read retries, and
         * recordOption tells onSend and onReceive whether the last packet was a write or a read.
         */
        public long readStartTime = 0;
        public int recordReadCount = 0;
        public final int Write = 1;
        public final int Read = 2;
        public int recordOption = Write;

        public void startCheckWifi() {
            sendEmptyMessage(MESSAGE_CHECK_WIFI);
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case MESSAGE_CHECK_WIFI:
                    getWifiList();
                    // Re-posts itself every 5 seconds for as long as the handler lives; onDestroy
                    // removes the pending messages, which ends this loop.
                    sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI, WIFI_DELLAY_TIME);
                    break;
                case MESSAGE_CHECK_SNCODE:
                    checkAndSendSocketPacket(Read);
                    break;
                case MESSAGE_READ_RETURN_TIME_OUT:
                    // Acts only when more than 5 s have passed since the last read was sent. The
                    // count is reset to 0 after a write, so reads are sent at counts 0, 1 and 2
                    // (three tries in all); the next timeout, with the count at 2, shows the
                    // failure toast and finishes.
                    if (System.currentTimeMillis() - readStartTime > SN_DELLAY_TIME) {
                        if (recordReadCount < 2) {
                            ++recordReadCount;
                            checkAndSendSocketPacket(Read);
                        } else {
                            ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_tip_write_failure));
                            finish();
                        }
                    }
                    // falls through
                default:
                    super.handleMessage(msg);
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        /**
         * Keeps the inflated TextViews and Button in fields, since prepareSnCodeDialog and the
         * socket callbacks update them later.
         */
        public Dialog createSnCodeDialog(Context context) {
            Dialog pickerDialog = new Dialog(context, com.exmidea.R.style.McAlertDialog_Light);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View myView = inflater.inflate(R.layout.view_sn_code_dialog, null);
            ssidTV = (TextView) myView.findViewById(R.id.ssid);
            snCodeTV = (TextView) myView.findViewById(R.id.sn);
            stateAndSendPacketBN = (Button) myView.findViewById(R.id.state_and_send_packet);
            stateAndSendPacketBN.setOnClickListener(this);

            pickerDialog.setContentView(myView);
            Window window = pickerDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            attributes.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            pickerDialog.setOnDismissListener(this);
            pickerDialog.setOnCancelListener(this);
            // Outside touches are ignored; leaving the dialog by dismiss or cancel closes the
            // socket.
            pickerDialog.setCanceledOnTouchOutside(false);
            return pickerDialog;
        }

        public void prepareSnCodeDialog(){
            ssidTV.setText(ssid);
            snCodeTV.setText(scanSnValue);
            // The button stays disabled until onConnected re-enables it.
            stateAndSendPacketBN.setEnabled(false);
            stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect_waiting));
            sendOpenSocketMessage();
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void sendOpenSocketMessage() {
            // The SN device's fixed address; sncode.device (host:port) points it elsewhere, as in SnCodePlugin.
            String[] device = System.getProperty("sncode.device", "192.168.1.1:6444").split(":");
            // The value must be host:port: without a colon device[1] throws
            // ArrayIndexOutOfBoundsException, and a port that is not a number throws
            // NumberFormatException.
            connectManger.connect(device[0], Integer.parseInt(device[1]), false);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dialog.cancel also dismisses, so a cancel reaches close through both callbacks.
            connectManger.close();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            connectManger.close();
        }

        @Override
        public void onConnected() {
            // The button exists only once the dialog has been created; a connect before that
            // changes nothing. Resetting to Write lets the next click send a write.
            if (stateAndSendPacketBN != null) {
                recordOption = Write;
                stateAndSendPacketBN.setEnabled(true);
                stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect));
            }
        }

        @Override
        public void onConnectFailed(Exception e) {

        }

        @Override
        public void onSend(PacketFactory.Packet packet) {
            // checkAndSendSocketPacket sets recordOption only after calling send. After a read,
            // the timeout check is armed; after a write, the read count is reset and a read is
            // queued 5 s later.
            if(recordOption == Read){
                readStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_DELLAY_TIME);
            }else if(recordOption == Write){
                recordReadCount = 0;
                sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELLAY_TIME);
            }
        }

        @Override
        public void onSendFailed(Exception e) {

        }

        @Override
        public void onReceive(PacketFactory.Packet packet) {
            // Only replies to a read are checked; replies to a write are ignored. Removing the
            // timeout stops a retry once a reply arrives.
            if (recordOption == Read) {
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                // For a 22-character SN the reply must match exactly; a mismatch leaves the dialog
                // open with a reconnect hint.
                if (scanSnValue.length() == 22) {
                    if (scanSnValue.equals(packet.getSn())) {
                        ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_wifi_tip));
                        WifiapActivity.this.finish();
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                } else if(scanSnValue.length() == 32) {
                    // For 32 characters only the first 32 characters of the reply are compared, so
                    // a longer reply SN still matches; a shorter or missing reply does not match.
                    if (packet.getSn() != null && packet.getSn().startsWith(scanSnValue)) {
                        ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_wifi_tip));
                        WifiapActivity.this.finish();
                    }else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }
            }
        }

        @Override
        public void onReceiveFailed(Exception e) {

        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            switch (v.getId()) {
                case R.id.state_and_send_packet:
                    // The button sends only while recordOption is Write, and it is disabled at
                    // once so a second tap cannot send another write before onConnected.
                    if (recordOption == Write) {
                        stateAndSendPacketBN.setEnabled(false);
                        checkAndSendSocketPacket(Write);
                    }
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position);
            // Joins the tapped hotspot as WPA2; only a successful join stores its SSID and shows
            // the dialog, whose prepare step then opens the socket.
            if (wifiManager.isWifiEnabled()) {
                ScanResult wifiap = adapter.getItem(position);
                // fixed password of the device hotspot
                String password = "12345678";
                boolean isConnected = WifiUtil.connectNetwork(wifiManager, wifiap.SSID, password, WifiUtil.WifiCipherType.WIFICIPHER_WPA2);
                if (isConnected) {
                    snCodeProfession.setSsid(wifiap.SSID);
                    showDialog(SnCondDialog);
                } else {
                    ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_tip_connect_failure));
                }
            } else {
                ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_tip_enable_wifi));
            }
            NBSActionInstrumentation.onItemClickExit();
        }

        /**
         * @param option Read OR Write
         */
        private void checkAndSendSocketPacket(int option) {
            if (scanSnValue != null) {
                // Lengths other than 22 or 32 only show a toast, yet recordOption still takes the
                // new option; a null SN leaves it unchanged.
                if (scanSnValue.length() == 22 || scanSnValue.length() == 32) {
                    PacketFactory.Packet packet = PacketFactory.createSnPacket(scanSnValue, option == Write);
                    connectManger.send(packet);
                } else {
                    ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_tip_args_error));
                }
                recordOption = option;
            } else {
                ToastUtils.showShort(WifiapActivity.this, getString(R.string.sn_tip_args_error));
            }
        }
    }

    public void getWifiList() {
        // startScan runs on the IO scheduler and the results are read on the main thread.
        // getScanResults returns the last completed scan, so the list can lag one period behind.
        Observable.just("").subscribeOn(Schedulers.io()).map(new Function<String, Object>() {
            @Override
            public Object apply(String o) throws Exception {
                if (wifiManager.isWifiEnabled())
                    wifiManager.startScan();
                return new Object();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                refreshAdapter(wifiManager.getScanResults());
            }
        });
    }

    public void refreshAdapter(List<ScanResult> results) {
        // The adapter filters the raw results itself before the list is redrawn.
        adapter.filterBrandResults(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * These overrides only wrap the super calls with the monitoring agent's hooks.
     */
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

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

}
