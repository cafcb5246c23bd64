/*
 * A plugin that writes a serial code to a device on the local network, or queries, locks or
 * unlocks it, driven by web calls through Cordova. execute checks the arguments and configures the
 * shared SnCodeProfession and PacketFactory's static mode. It then starts a UDP broadcast search
 * that probes once per second until the first reply or for up to 120 ticks. That reply is parsed
 * for the device address, and connectDevice connects through ConnectManger, which reports back to
 * the profession as its listener. On onConnected the profession sends the packet for its current
 * option. It then moves through onSend, onReceive and delayed Handler messages until it answers
 * the callback and destroys itself.
 */
package com.branoro.other.sncode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.drarezo.log.MLog;
import com.branoro.connect.R;
import com.branoro.other.sncode.socket.CentralConditionInfo;
import com.branoro.other.sncode.socket.ConnectManger;
import com.branoro.other.sncode.socket.OnConnectionListener;
import com.branoro.other.sncode.socket.OnPacketListener;
import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.other.sncode.socket.UDPSendThread;
import com.branoro.web.plugin.MideaSalePlugin;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnCodePluginSmart extends MideaSalePlugin {

    /**
     * Action names matched in execute; any other action is passed to the superclass.
     */
    public static final String actionWriteSnCode = "writeSnCode";
    public static final String actionWriteSnCodeForDcac = "writeSNCodeForDCAC";
    public static final String actionLockDevice = "lockDevice";
    public static final String actionQueryCentralAirConditionInfo="queryCentralAirConditionInfo";

    /**
     * Holds the state of the current request; rebuilt by ensureProfession once its onDestroy has
     * run.
     */
    public SnCodeProfession profession;

    /**
     * The same object is handed to the profession, whose onDestroy closes and quits it; that is
     * why ensureConnectManager also checks isQuit.
     */
    public ConnectManger connectManager;

    /**
     * Set by the first broadcast reply; the takeWhile in startBroadcastSearch reads it to end the
     * search.
     */
    public boolean received = false;

    /**
     * Kept so that a new search or onDestroy can cancel the running broadcast timer.
     */
    private Disposable broadcastDisposable;

    /**
     * ensureProfession must run before the setters, because profession may be null or destroyed.
     * The unlock and cvv codes are cleared so values from an earlier request don't carry over.
     * homeAirWrite false lets onSend schedule the read-back check after a write.
     */
    private void prepareWrite(CallbackContext callbackContext, int recordOption, JSONArray extras,boolean isAirConditionWrite) {
        PacketFactory.setWriteMode(isAirConditionWrite,false);
        ensureProfession(callbackContext);
        profession.setRecordOption(recordOption);
        profession.setExtras(extras);
        profession.setUnLockCode(null);
        profession.setCvvCode(null);
        profession.setHomeAirWrite(false);
    }

    /**
     * Same as prepareWrite, but with write mode (true, true) and homeAirWrite true. With
     * homeAirWrite true, onSend skips the delayed read-back check and read timeout after a write.
     */
    private void prepareDcacWrite(CallbackContext callbackContext, int recordOption, JSONArray extras) {
        PacketFactory.setWriteMode(true,true);
        ensureProfession(callbackContext);
        profession.setRecordOption(recordOption);
        profession.setExtras(extras);
        profession.setUnLockCode(null);
        profession.setCvvCode(null);
        profession.setHomeAirWrite(true);
    }


    /**
     * The manager runs on the main looper; a new one is built and started after the old one was
     * quit by a profession's onDestroy.
     */
    private void ensureConnectManager() {
        if (connectManager == null || connectManager.isQuit()) {
            connectManager = new ConnectManger(Looper.getMainLooper());
            connectManager.start();
        }
    }

    /**
     * A new profession registers itself as the manager's connection and packet listener, replacing
     * whatever listener an earlier profession had set.
     */
    private void ensureProfession(CallbackContext callbackContext) {
        // A new profession is built only when none exists or the last one was destroyed. A live
        // one is reused with the callback of the current call.
        if (profession == null || profession.isDestroy()) {
            ensureConnectManager();
            profession = new SnCodeProfession(webView.getContext(), callbackContext, connectManager);
        } else {
            profession.writeCallbackContext = callbackContext;
        }
    }

    private void parseReceivedPacket(final DatagramPacket packet) {
        byte[] sourceData = packet.getData();
        int length = packet.getLength();
        // The receive buffer can be longer than the datagram, so only the first getLength bytes
        // are used.
        byte[] data = Arrays.copyOfRange(sourceData, 0, length);
        MLog.i("WifiSnLog - Receive Packet Data: " + PacketFactory.bytesToHex(data, length));
        try {
            if (packet.getPort() == 6445) {
                // Smart 2.0 broadcast reply
                if (data.length >= 48 && data[0 + 6] == 0x7a && data[0 + 7] == (byte) 0x80) {
                    byte[] ip = Arrays.copyOfRange(data,  40, 44);
                    final String deviceIp = String.format("%s.%s.%s.%s", ip[3] & 0xff, ip[2] & 0xff, ip[1] & 0xff, ip[0] & 0xff);
                    byte[] port = Arrays.copyOfRange(data,  44, 48);
                    // The byte order of the port is decided inside PacketFactory.bytesToInt.
                    final int devicePort = PacketFactory.bytesToInt(port, 0, port.length);
                    // false marks the connection as the older protocol, so later sends skip
                    // signing and use the older restart packet.
                    connectDevice(deviceIp, devicePort, false);
                } else {
                    MLog.e("WifiSnLog - Receive Packet Smart2.0 failed");
                    reportFailure("WifiSnLog - Receive Packet Smart2.0 failed");
                }
            } else {
                // Smart 4.0 broadcast reply
                byte[] descryptData = PacketFactory.decrypt(data);
                if (descryptData != null) {
                    JSONObject json = new JSONObject(new String(descryptData));
                    MLog.i("WifiSnLog - Receive Packet Smart4.0 descryptData: " + json.toString());
                    JSONObject broadcastJsonObj = json.optJSONObject("data");
                    if (broadcastJsonObj == null) {
                        MLog.e("WifiSnLog - Receive Packet Smart4.0 data is null");
                        reportFailure("WifiSnLog - Receive Packet Smart4.0 data is null");
                        return;
                    }
                    // Missing keys give "" and 0 here rather than throwing.
                    String deviceIp = broadcastJsonObj.optString("ip");
                    int devicePort = broadcastJsonObj.optInt("tcpPort");
                    String sn = broadcastJsonObj.optString("sn");
                    // Replaces the mode set by prepareWrite or prepareDcacWrite before the
                    // connection is opened.
                    PacketFactory.setWriteMode(false,false);
                    connectDevice(deviceIp, devicePort, true);
                } else {
                    MLog.e("WifiSnLog - Receive Packet Smart4.0 descryptData is null");
                    reportFailure("WifiSnLog - Receive Packet Smart4.0 descryptData is null");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Bad JSON in a decrypted reply ends up here; reportFailure sends its fixed text
            // whatever message is passed in.
            reportFailure("\u53d1\u9001\u5e7f\u64ad\u56de\u590d\u6570\u636e\u89e3\u6790\u5f02\u5e38\uff0cmsg=" + e.getMessage());
        }
    }

    /**
     * Any earlier search is disposed first, so only one timer runs at a time. intervalRange emits
     * 0 to 119, the first tick at once and then one per second, so probing lasts at most about two
     * minutes. Each tick makes a small observable whose send threads push replies to the observer,
     * and flatMap merges them into one stream.
     */
    private void startBroadcastSearch() {
        // Must be reset before subscribing; a true left over from the last request would make
        // takeWhile stop at the first tick.
        received = false;
        if (broadcastDisposable != null) {
            broadcastDisposable.dispose();
        }
        // Example: a reply after 3.5 s sets received, so the tick at 4 s fails the predicate and
        // no further probes are sent.
        broadcastDisposable = Observable.intervalRange(0, 120, 0, 1, TimeUnit.SECONDS).takeWhile(new Predicate<Long>() {
            @Override
            public boolean test(@NonNull Long aLong) throws Exception {
                return !received;
            }
        }).flatMap(new Function<Long, ObservableSource<DatagramPacket>>() {
            @Override
            public ObservableSource<DatagramPacket> apply(@NonNull Long aLong) throws Exception {
                return new Observable<DatagramPacket>() {
                    @Override
                    protected void subscribeActual(Observer<? super DatagramPacket> observer) {
                        // Both protocol generations are broadcast on every tick. The reply's
                        // source port (6445 or otherwise) then decides how it is parsed.
                        // sncode.broadcast points the probe at another address than the broadcast one.
                        String broadcast = System.getProperty("sncode.broadcast", "255.255.255.255");
                        // Each thread is given the observer, so any reply it gets becomes a
                        // DatagramPacket in the stream handled in accept below.
                        new UDPSendThread(observer, broadcast, 6446, PacketFactory.createSmart4BroadcastPacket().getBytes(), true).start();
                        new UDPSendThread(observer, broadcast, 6445, PacketFactory.createSmart2BroadcastPacket().getBytes(), true).start();
                    }
                };
            }
        }).subscribe(new Consumer<DatagramPacket>() {
            @Override
            public void accept(DatagramPacket datagramPacket) throws Exception {
                // Set before parsing so the next tick ends the search even if parsing reports a
                // failure.
                received = true;
                parseReceivedPacket(datagramPacket);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Errors from the stream go to the same failure path as parse errors.
                reportFailure("\u53d1\u9001\u5e7f\u64ad\u5931\u8d25, msg=" + throwable.getMessage());
            }
        });
    }

    /**
     * Reads the callback from profession, which execute always sets before a search starts. Once a
     * profession has been destroyed its callback is null and nothing is sent.
     */
    private void reportFailure(String msg) {
        CallbackContext callbackContext = profession.getWriteCallbackContext();
        if (callbackContext != null) {
            callbackContext.error("\u53d1\u9001\u5e7f\u64ad\u5931\u8d25");
        }
    }

    private void connectDevice(String ip, int port, boolean isSocket40) {
        if (!profession.isActive()) {
            connectManager.connect(ip, port, isSocket40);
        } else if (connectManager != null) {
            if (TextUtils.isEmpty(connectManager.getIp())
                    || !connectManager.getIp().equals(ip)
                    || connectManager.getPort() != port) {
                connectManager.connect(ip, port, isSocket40);
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // All actions index into args, so a null array is rejected before dispatch.
        if (args == null) {
            callbackContext.error("args can not be null");
            return true;
        }
        if (actionWriteSnCode.equals(action)) {
            // The second argument defaults to 1 when absent, which selects the air-conditioner
            // write mode.
            boolean isAirConditionWrite = (args.optInt(1, 1) == 1);
            String cvvCode = null;
            // A cvv code is used only when exactly three arguments are given.
            if (args.length() == 3) {
                cvvCode = args.optString(2);
            }
            // The whole argument array becomes the extras; only Query and CheckCcSN packets use
            // them.
            prepareWrite(callbackContext, SnCodeProfession.Write, args,isAirConditionWrite);
            profession.setSnCode(args.optString(0));
            profession.setUnLockCode(null);
            profession.setCvvCode(cvvCode);
            profession.setRecordOption(SnCodeProfession.Write);
            startBroadcastSearch();
            return true;
        }else  if (actionWriteSnCodeForDcac.equals(action)) {
            // Needs both the serial code and the unlock code.
            if (args.length()<2){
                callbackContext.error("");
                return true;
            }
            // This runs before the unlock code is checked, so a rejected call has still replaced
            // the profession's callback and settings.
            prepareDcacWrite(callbackContext, SnCodeProfession.Write, args);
            profession.setSnCode(args.optString(0));
            String unLockCode=args.optString(1);
            // The unlock code must be exactly 8 characters.
            if (TextUtils.isEmpty(unLockCode)|| unLockCode.length()!=8){
                callbackContext.error("");
                return true;
            }
            profession.setUnLockCode(unLockCode);
            profession.setRecordOption(SnCodeProfession.Write);
            startBroadcastSearch();
            return true;
        } else if (actionQueryCentralAirConditionInfo.equals(action)) {
            boolean isAirConditionWrite = (args.optInt(1, 1) == 1);
            // Query sends an action packet built from the extras and ends on the generic timeout
            // or the first reply.
            prepareWrite(callbackContext, SnCodeProfession.Query, args,isAirConditionWrite);
            startBroadcastSearch();
            return true;
        }else if (actionLockDevice.equals(action)) {
            // Index 1 is only checked for being non-empty; index 0 later decides between Lock (1)
            // and Unlock (anything else).
            String sncode=args.optString(1);
            if (TextUtils.isEmpty(sncode)){
                callbackContext.error("sncode can not be null or empty");
                return true;
            }
            boolean isAirConditionWrite = (args.optInt(2, 1) == 1);
            // Starts with CheckCcSN; onReceive moves to Lock or Unlock only if the device reports
            // a match.
            prepareWrite(callbackContext, SnCodeProfession.CheckCcSN, args,isAirConditionWrite);
            startBroadcastSearch();
            return true;
        } else {
            return super.execute(action, args, callbackContext);
        }
    }

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();
    }

    /**
     * The search is stopped first, so no broadcast reply can reach reportFailure after profession
     * is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastDisposable != null) {
            broadcastDisposable.dispose();
            broadcastDisposable = null;
        }
        if (connectManager != null) {
            connectManager.close();
            connectManager.quit();
            connectManager = null;
        }
        if (profession != null) {
            profession.onDestroy();
            profession = null;
        }
    }

    /**
     * A per-request state machine that is both a Handler and the manager's listener. The
     * no-argument Handler constructor binds it to the looper of the thread that creates it, so the
     * delayed check and timeout messages run there. recordOption selects what is sent and how
     * replies and timers are read.
     */
    public static class SnCodeProfession extends Handler implements OnConnectionListener, OnPacketListener {

        /**
         * Write and Read use the serial code; after a successful write the option moves to
         * Restart. The remaining codes are action packets.
         */
        public static final int Read = 2;
        public static final int Write = 1;
        public static final int Restart = 3;
        public static final int Lock = 4;
        public static final int Unlock = 5;
        public static final int CheckCcSN=7;
        public static final int Query = 6;

        /**
         * Message ids for the delayed read-back check, the read-reply timeout, and the generic
         * timeout.
         */
        public final int MESSAGE_CHECK_SNCODE = 2;
        public final int MESSAGE_READ_RETURN_TIME_OUT = 3;
        public final int MESSAGE_TIME_OUT = 4;
        /**
         * 1e4 ms, so every delay and timeout here is 10 seconds.
         */
        public final long SN_DELAY_TIME = (long) (1e4);
        public final long SN_TIMEOUT = (long) (1e4);

        public Context context;
        public CallbackContext writeCallbackContext;
        public String snCode, unLockCode, cvvCode;
        public ConnectManger connectManger;
        /**
         * uptimeMillis of the last Read send; the read timeout compares against it.
         */
        public long readStartTime = 0;
        /**
         * Re-reads done after the current write; reset to 0 on each write send.
         */
        public int recordReadCount = 0;
        public int recordOption = Write;
        public boolean isActive, isDestroy,isHomeAirWrite=false;
        public JSONArray extras=null;

        /**
         * Registers itself for both connection and packet events on the manager.
         */
        public SnCodeProfession(Context context, CallbackContext writeCallbackContext, ConnectManger cm) {
            this.context = context;
            this.writeCallbackContext = writeCallbackContext;
            this.connectManger = cm;
            this.connectManger.setConnectionListener(this);
            this.connectManger.setPacketListener(this);
            isActive = false;
        }

        private String getString(@StringRes int resid) {
            return context.getString(resid);
        }


        public void setSnCode(String snCode) {
            this.snCode = snCode;
        }

        public void setUnLockCode(String unLockCode) {
            this.unLockCode = unLockCode;
        }

        public void setCvvCode(String cvvCode) {
            this.cvvCode = cvvCode;
        }

        public void setExtras(JSONArray extras) {
            this.extras = extras;
        }

        public void setRecordOption(int recordOption) {
            this.recordOption = recordOption;
        }

        public CallbackContext getWriteCallbackContext() {
            return writeCallbackContext;
        }

        public boolean isActive() {
            return isActive;
        }

        public boolean isDestroy() {
            return isDestroy;
        }

        /**
         * Marks the request active, which makes connectDevice ignore replies for the same address.
         * It also stores the option that onSend and onReceive read. Write, Read and Restart need a
         * serial code of length 22 or 32; any other length fails with an argument error.
         */
        private void checkAndSendSocketPacket(int recordOption) {
            isActive = true;
            this.recordOption = recordOption;
            if (recordOption == Lock) {
                sendPacketForTransmit(PacketFactory.createActionPacket(PacketFactory.DeviceAction.Lock,null));
            }else if(recordOption==Unlock){
                sendPacketForTransmit(PacketFactory.createActionPacket(PacketFactory.DeviceAction.Unlock,null));
            }else if(recordOption==Query){
                sendPacketForTransmit(PacketFactory.createActionPacket(PacketFactory.DeviceAction.Query,extras));
            } else if(recordOption==CheckCcSN){
                sendPacketForTransmit(PacketFactory.createActionPacket(PacketFactory.DeviceAction.CheckCCSN,extras));
            }else {
                if (snCode != null && (snCode.length() == 22 || snCode.length() == 32)) {
                    if (recordOption == Restart) {
                        sendPacketForRestart();
                    } else {
                        // These are static on PacketFactory and must be set before
                        // createSnCodePacket builds the packet.
                        PacketFactory.setUnLockCode(unLockCode);
                        PacketFactory.setCvvCode(cvvCode);
                        // true builds a write packet for Write; false builds a read packet for
                        // Read.
                        sendPacketForTransmit(PacketFactory.createSnCodePacket(snCode, recordOption == Write));
                    }
                } else {
                    if (snCode != null) {
                        MLog.i("SnCodePlugin " + recordOption + "; snCode=" + snCode);
                    } else {
                        MLog.i("SnCodePlugin " + recordOption);
                    }
                    writeCallbackContext.error(getString(R.string.sn_tip_args_error));
                }
            }
        }

        private void restart() {
            // keepCallback keeps the callback open so the later restart result can still be
            // delivered on it.
            PluginResult result = new PluginResult(PluginResult.Status.OK, getString(R.string.sn_wifi_tip));
            result.setKeepCallback(true);
            if ((writeCallbackContext != null)) {
                writeCallbackContext.sendPluginResult(result);
            }
            checkAndSendSocketPacket(Restart);
        }

        private void sendPacketForRestart() {
            // The 4.0 restart packet is built without the serial code.
            PacketFactory.Packet restartPacket = (connectManger.isSocket40()) ? PacketFactory.createSocket40RestartPacket() : PacketFactory.createRestartPacket(snCode);
            connectManger.send(restartPacket);
        }

        /**
         * For 4.0 the signature covers the bytes between a 40-byte header and a 16-byte tail, and
         * signPacket adds it to the packet. Example: a 100-byte packet signs bytes 40 to 83, 44
         * bytes in all. Packets of 56 bytes or fewer are not sent on a 4.0 connection.
         */
        private void sendPacketForTransmit(PacketFactory.Packet packet) {
            if (connectManger.isSocket40()) {
                // socket 4.0 packets carry a signature over the payload
                byte[] data = packet.getBytes();
                if (data.length > 56) {
                    byte[] content = Arrays.copyOfRange(data,  40, data.length - 16);
                    byte[] sign = PacketFactory.calculateSign(content, content.length);
                    packet = PacketFactory.signPacket(packet, sign);
                    connectManger.send(packet);
                }
            } else {
                connectManger.send(packet);
            }
        }

        public boolean isHomeAirWrite(){
            return  isHomeAirWrite;
        }


        public void setHomeAirWrite(boolean homeAirWrite){
            isHomeAirWrite=homeAirWrite;
        }



        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHECK_SNCODE:
                    // Ten seconds after a write is sent, the serial code is read back to confirm
                    // it.
                    checkAndSendSocketPacket(Read);
                    break;
                case MESSAGE_READ_RETURN_TIME_OUT: {
                    long time = SystemClock.uptimeMillis();
                    // Acts only once at least 10 s have passed since the last read was sent. At
                    // most two re-reads follow, so there are three reads in total before failure
                    // is reported.
                    if (time - readStartTime >= 10000) {
                        if (recordReadCount < 2) {
                            recordReadCount++;
                            // Each re-read sends again, and onSend then restarts the 10-second
                            // read timer.
                            checkAndSendSocketPacket(Read);
                        } else {
                            writeCallbackContext.error(getString(R.string.sn_tip_write_failure));
                            isActive = false;
                            onDestroy();
                        }
                    }
                }
                break;
                // Used for lock, unlock, query and check; fails the request if no reply arrives
                // within 10 seconds.
                case MESSAGE_TIME_OUT: {
                    if (writeCallbackContext != null) {
                        writeCallbackContext.error("Operation timeout");
                    }
                    isActive = false;
                    onDestroy();
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Runs after each send and arms the timer for the current option. A Restart send arms
         * nothing, and with homeAirWrite true Read and Write arm nothing either.
         */
        @Override
        public void onSend(PacketFactory.Packet packet) {

            if (recordOption == Read) {
                readStartTime = SystemClock.uptimeMillis();
                if(!isHomeAirWrite()){
                    sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_TIMEOUT);
                }
            } else if (recordOption == Write) {
                // Resets the retry count so each write allows three reads before failure.
                recordReadCount = 0;
                if(!isHomeAirWrite()){
                    sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELAY_TIME);
                }
            } else if(recordOption == Lock) {
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_DELAY_TIME);
            } else if(recordOption == Unlock) {
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_DELAY_TIME);
            }else if (recordOption == Query){
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_DELAY_TIME);
            }else if (recordOption == CheckCcSN){
                sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_DELAY_TIME);
            }
        }

        @Override
        public void onReceive(PacketFactory.Packet packet) {
            if (recordOption == Read) {
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                // A 22-character code must equal the reply's code exactly. A 32-character code is
                // compared on the first 32 characters, so a 40-character reply code starting with
                // the same 32 characters matches.
                if (snCode.length() == 22) {
                    if (snCode.equals(packet.getSnCode())) {
                        restart();
                    } else {
                        writeCallbackContext.error(getString(R.string.sn_wifi_tip_reconnect));
                    }
                } else if (snCode.length() == 32) {
                    if (packet.getSnCode() != null && packet.getSnCode().length() >= 32
                            && snCode.substring(0, 32).equals(packet.getSnCode().substring(0, 32))) {
                        restart();
                    } else {
                        writeCallbackContext.error(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }
            } else if (recordOption == Write) {
                // On a 4.0 connection the restart goes through checkAndSendSocketPacket, which
                // switches the option to Restart. On the older protocol the restart packet is sent
                // directly and the option stays Write.
                if (packet != null && packet.isSuccess()) {
                    writeCallbackContext.success();
                    if (connectManger.isSocket40()) {
                        checkAndSendSocketPacket(Restart);
                    } else {
                        PacketFactory.Packet singlePacket = PacketFactory.createRestartPacket(snCode);
                        connectManger.send(singlePacket);
                    }

                } else {
                    // A reply that is neither a success nor carries a code delays the read-back
                    // check by another 10 seconds.
                    if (packet.getSnCode() == null) {
                        removeMessages(MESSAGE_CHECK_SNCODE);
                        sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_TIMEOUT);
                    }
                }
            } else if (recordOption == Restart) {
                // Any reply in Restart counts as success and ends the request.
                MLog.i("\u91cd\u542f\u6210\u529f");
                writeCallbackContext.success("\u91cd\u542f\u6210\u529f");
                connectManger.close();
                isActive = false;
                onDestroy();
            } else if (recordOption == Lock || recordOption==Unlock) {
                removeMessages(MESSAGE_TIME_OUT);
                // The result is expected to be a Byte: 1 and 2 give the two success texts, and any
                // other value is an error.
                int status=(Byte)packet.getResult();
                if (status==1){
                    writeCallbackContext.success("\u52a0\u9501\u6210\u529f");
                }else if(status==2){
                    writeCallbackContext.success("\u89e3\u9501\u6210\u529f");
                }else {
                    writeCallbackContext.error("\u975e\u6cd5\u64cd\u4f5c");
                }
                connectManger.close();
                isActive = false;
                onDestroy();
            } else if (recordOption == Query) {
                removeMessages(MESSAGE_TIME_OUT);
                Object messageObject=packet.getResult();
                // The result is expected to be a CentralConditionInfo, returned to the caller as
                // JSON.
                CentralConditionInfo info= (CentralConditionInfo) messageObject;
                if (info!=null){
                    writeCallbackContext.success(info.toJson());
                }else {
                    writeCallbackContext.error("Info is null");
                }
                connectManger.close();
                isActive = false;
                onDestroy();
            }else if (recordOption==CheckCcSN){
                removeMessages(MESSAGE_TIME_OUT);
                // Result 0 means the code matched. The connection stays open and the follow-up
                // Lock or Unlock packet is sent on it.
                if (packet.getResult()!=null && ((Byte)packet.getResult())==0){
                    checkAndSendSocketPacket(extras.optInt(0)==1?Lock:Unlock);
                }else {
                    writeCallbackContext.error("Sncode not match");
                    connectManger.close();
                    isActive = false;
                    onDestroy();
                }
            }
        }

        /**
         * A receive failure reports its message and ends the request.
         */
        @Override
        public void onReceiveFailed(Exception e) {
            MLog.e(e);
            if (writeCallbackContext != null) {
                writeCallbackContext.error(e.getMessage());
            }
            isActive = false;
            onDestroy();
        }

        /**
         * A send failure is handled the same way as a receive failure.
         */
        @Override
        public void onSendFailed(Exception e) {
            MLog.e(e);
            if (writeCallbackContext != null) {
                writeCallbackContext.error(e.getMessage());
            }
            isActive = false;
            onDestroy();
        }

        @Override
        public void onConnected() {
            // The option set by execute decides the first packet; connecting alone sends nothing
            // else.
            checkAndSendSocketPacket(recordOption);
        }

        @Override
        public void onConnectFailed(Exception e) {
            if (writeCallbackContext != null) {
                writeCallbackContext.error(getString(R.string.sn_tip_write_failure));
            }
            isActive = false;
            onDestroy();
        }

        /**
         * Removes the pending check and read-reply messages, then closes and quits the shared
         * manager. The plugin's ensureConnectManager sees isQuit, and ensureProfession sees
         * isDestroy, so the next call builds new ones.
         */
        public void onDestroy() {
            removeMessages(MESSAGE_CHECK_SNCODE);
            removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
            context = null;
            if (connectManger != null) {
                connectManger.close();
                connectManger.quit();
                connectManger = null;
            }
            writeCallbackContext = null;
            isActive = false;
            isDestroy = true;
        }

    }

}
