/*
 * Finds a Wi-Fi module by UDP broadcast and hands the address in its reply to connectDevice.
 * startListening emits up to 120 one-second ticks; each tick subscribes a UdpProbeObservable that
 * broadcasts two probe packets. The first reply sets received, which ends further ticks, and
 * handlePacket parses it. Replies from one port are binary and carry the IP and port. The others
 * are decrypted JSON with ip, tcpPort and sn. connectDevice either builds a SnCodeProfession on a
 * main-looper ConnectManger or makes a live one send the SN write packet. A static singleton
 * instance is created in the static initializer.
 */
package com.branoro.other.sncode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.StringRes;

import app.display.ActivityTracker;

import com.drarezo.log.MLog;
import com.branoro.other.sncode.socket.ConnectManger;
import com.branoro.other.sncode.socket.OnConnectionListener;
import com.branoro.other.sncode.socket.OnPacketListener;
import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.other.sncode.socket.PacketFactory.Packet;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sn码写入切面
 */
@Aspect
public class Smart4_0_Aspect {

    /**
     * Reset by startListening and set by the first reply; takeWhile checks it on each tick.
     */
    public boolean received = false;
    public ConnectManger connectManger;
    public SnCodeProfession profession;

    /*AspectJ*/
    public static Smart4_0_Aspect instance = null;
    /**
     * Keeps any failure from the static initializer so that getInstance can attach it as the
     * cause.
     */
    public static Throwable initError;

    static {
        try {
            initInstance();
        }catch(Throwable e) {
            initError = e;
        }
    }

    /**
     * Helper for the aspects.
     */
    public static void initInstance() {
        instance = new Smart4_0_Aspect();
    }

    /**
     * Throws NoAspectBoundException if the static initializer failed to create the instance.
     */
    public static Smart4_0_Aspect getInstance() {
        if(null == instance) {
            throw new NoAspectBoundException("com.branoro.other.sncode.Smart4_0_Aspect", initError);
        } else {
            return instance;
        }
    }

    /**
     * Aspect constructor.
     */
    public Smart4_0_Aspect() {
    }

    /**
     * 开始切面
     */
    private void start() {
        //获取具体设备的IP和端口号并连接;
        startListening();
    }

    public static boolean isInstanceBound() {
        return instance != null;
    }

    /**
     * 实例连接socket
     */
    private void ensureConnectManger() {
        // A quit manager cannot be restarted, so a new one is built on the main looper and
        // started.
        if (connectManger == null || connectManger.isQuit()) {
            connectManger = new ConnectManger(Looper.getMainLooper());
            //启动connectManager
            connectManger.start();
        }
    }

    /**
     * 连接目标设备
     *
     * @param sn
     * @param ip
     * @param port
     */
    private void connectDevice(String sn, String ip, int port) {
        // A missing or destroyed profession is rebuilt around the current manager with the new SN.
        // A live one just takes the new SN and sends the write packet through its existing
        // manager. A binary reply supplies an empty SN.
        if (profession == null || profession.isDestroy()) {
            ensureConnectManger();
            profession = new SnCodeProfession(ActivityTracker.getContext(),
                    connectManger);
            profession.setSnCode(sn);
            onDeviceFound(ip, port);
        } else {
            profession.setSnCode(sn);
            profession.checkAndSendSocketPacket();
        }
    }

    /**
     * 找到具体设备
     *
     * @param appAddress    (目标设备IP)
     * @param hardwarePort  (目标设备端口)
     */
    private void onDeviceFound(String appAddress, int hardwarePort) {
    }

    /**
     * 处理收到的UDP数据包
     * @param datagramPacket
     */
    private void handlePacket(DatagramPacket datagramPacket) {
        // getData returns the whole receive buffer, so only the first getLength bytes are kept.
        byte[] receiveBuffer = datagramPacket.getData();
        int len = datagramPacket.getLength();
        byte[] validData = Arrays.copyOfRange(receiveBuffer, 0, len);
        String dataString = PacketFactory.bytesToHexString(validData, len);
        MLog.i("WifiSnLog - Receive Packet Data: " + dataString);
        // A reply from this source port is parsed as fixed-layout binary; a reply from any other
        // port is treated as encrypted JSON.
        if (datagramPacket.getPort() == 6445){
            // At least 48 bytes are needed: bytes 40..43 hold the IP and 44..47 the port. Bytes 6
            // and 7 must match the expected header values.
            if (validData.length >= 48 && validData[6] == 0x7A && validData[7] == (byte) 0x80) {
                byte[] ipValidData = Arrays.copyOfRange(validData, 40, 44);
                // The IP bytes are stored lowest octet first, so bytes a,b,c,d print as d.c.b.a.
                // The & 0xFF turns a signed byte such as -64 into 192.
                String ip = String.format("%s.%s.%s.%s", ipValidData[3] & 0xFF, ipValidData[2] & 0xFF,
                        ipValidData[1] & 0xFF, ipValidData[0] & 0xFF);
                byte[] portData = Arrays.copyOfRange(validData, 44, 48);
                int port = PacketFactory.bytesToInt(portData, 0, 4);
                // the binary reply carries no SN
                connectDevice("", ip, port);
            } else {
                MLog.e("WifiSnLog - Receive Packet Smart2.0 failed");
            }
        } else {
            try {
                byte[] descryptData = PacketFactory.decrypt(validData);
                if (descryptData != null) {
                    JSONObject descryptJSONObject = new JSONObject(new String(descryptData));
                    MLog.i("WifiSnLog - Receive Packet Smart4.0 descryptData: " + descryptJSONObject.toString());
                    JSONObject JsonObject = descryptJSONObject.optJSONObject("data");
                    String ip = JsonObject.optString("ip");
                    int port = JsonObject.optInt("tcpPort");
                    String sn = JsonObject.optString("sn");
                    //与设备建立TCP连接
                    PacketFactory.setMode(false, false);
                    connectDevice(sn, ip, port);
                } else {
                    MLog.e("WifiSnLog - Receive Packet Smart4.0 descryptData is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 广播
     */
    private void startListening () {
        // Ticks 0..119 start at once, one second apart. flatMap merges the replies of every probe
        // started so far into the same subscriber.
        received = false;
        Observable.intervalRange(0, 120, 0, 1, TimeUnit.SECONDS)
                .takeWhile(integer -> !received)
                .flatMap(aLong -> new UdpProbeObservable(this))
                .subscribe(new Consumer<DatagramPacket>() {
                    @Override
                    public void accept(DatagramPacket datagramPacket) throws Exception {
                        // Set before parsing so the next tick stops the probing.
                        received = true;
                        //接收到目标Wi-Fi模块udp广播应答
                        handlePacket(datagramPacket);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors are only printed, and the stream then ends.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 内部类
     */
    @NBSInstrumented
    public static class SnCodeProfession
            extends Handler
            implements OnConnectionListener, OnPacketListener {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        public final int MESSAGE_CHECK_SNCODE = 2;
        public final int MESSAGE_READ_RETURN_TIME_OUT = 3;
        public final int MESSAGE_TIME_OUT = 4;
        /**
         * Only SN_TIMEOUT is used here, as the delay for MESSAGE_TIME_OUT after each send.
         */
        public final long SN_DELAY_TIME = 10 * 1000;
        public final long SN_TIMEOUT = 10 * 1000;
        public long readStartTime = 0;
        public int recordReadCount = 0;
        public Context context;
        public ConnectManger connectManger;
        public String snCode;
        public boolean isActive;
        public boolean isDestroy;

        /**
         * Bound to the main looper explicitly, so it can be built from any thread. It then
         * registers itself as both listeners of the manager.
         */
        public SnCodeProfession(Context context,
                                ConnectManger connectManger) {
            super(Looper.getMainLooper());
            this.context = context;
            this.connectManger = connectManger;
            this.connectManger.setConnectionListener(this);
            this.connectManger.setPacketListener(this);
            this.isActive = false;
        }

        public void setSnCode(String snCode) {
            this.snCode = snCode;
        }

        public boolean isActive() {
            return isActive;
        }

        public boolean isDestroy() {
            return isDestroy;
        }

        /**
         * Builds a write SN packet, then resends only the bytes between a 40-byte head and a
         * 16-byte tail, re-encoded as a transmit string. Example: a 100-byte packet keeps bytes
         * 40..83, which is 44 bytes. Packets of 56 bytes or fewer are not sent.
         */
        public void checkAndSendSocketPacket() {
            if (snCode != null && snCode.length() == 22 || snCode.length() == 32) {
                Packet packet =
                        PacketFactory.createSnCodePacket(snCode, true);
                byte[] data = packet.getBytes();
                if (data.length > 40 + 16){
                    byte[] queryDevicePacketRealData =
                            Arrays.copyOfRange(data,  40,  data.length - 16);
                    String queryDevicePacketRealDataString = PacketFactory.bytesToTransmitString(queryDevicePacketRealData, queryDevicePacketRealData.length);
                    MLog.i("WifiSnLog - Send Packet Transmit Data: " + queryDevicePacketRealDataString);
                    Packet queryDevicePacket = PacketFactory.createTransmitPacket(packet, queryDevicePacketRealDataString);
                    connectManger.send(queryDevicePacket);
                }
            }
        }
        @Override
        public void onConnected() {
            checkAndSendSocketPacket();
        }

        @Override
        public void onConnectFailed(Exception e) {
            isActive = false;
            onDestroy();
        }

        @Override
        public void onSend(Packet packet) {
            sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
        }

        @Override
        public void onSendFailed(Exception e) {
            MLog.e(e);
            isActive = false;
            onDestroy();
        }

        /**
         * Every reply is answered with a reply packet, whatever it contains; the job is not ended
         * here.
         */
        @Override
        public void onReceive(Packet packet) {
            Packet thriftPacket = PacketFactory.createReplyPacket();
            connectManger.send(thriftPacket);
        }

        @Override
        public void onReceiveFailed(Exception e) {
            MLog.e(e);
            isActive = false;
            onDestroy();
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                // these messages are consumed without any action
                case MESSAGE_CHECK_SNCODE:
                case MESSAGE_READ_RETURN_TIME_OUT:
                case MESSAGE_TIME_OUT:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        /**
         * After this, isDestroy makes connectDevice build a new profession instead of reusing this
         * one.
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
            isActive = false;
            isDestroy = true;
        }

        private String getString(@StringRes int resId) {
            return context.getString(resId);
        }
    }

}
