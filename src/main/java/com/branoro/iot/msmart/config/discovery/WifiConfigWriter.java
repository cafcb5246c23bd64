package com.branoro.iot.msmart.config.discovery;

import android.content.Context;
import android.os.Message;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.UdpDatagramManager;
import com.branoro.iot.msmart.local.packet.NetworkConfigPacket;
import com.branoro.iot.msmart.local.parser.StatusResult;

import java.net.DatagramPacket;

/**
 * Writes the router settings to a device in AP mode over UDP: the Wi-Fi configuration frame
 * (0x70) is broadcast on port 6445 every 50 ms until the device answers 0x8070 or 3 s pass, the
 * way {@link LastConfigErrorQueryTask} asks for the last error.
 */
public final class WifiConfigWriter extends HandlerTask implements UdpDatagramManager.PacketListener {
    public static final String TAG = "WifiConfigWriter";
    public Context context;
    public volatile boolean running;
    public volatile MSDataCallback<StatusResult> dataCallback;
    public UdpDatagramManager broadcaster = new UdpDatagramManager();
    public String routerSSID;
    public String routerPassword;
    public String routerBSSID;
    public byte[] routerInfo;
    public int channel;
    public boolean enableExtra;
    public boolean needCheckPassword;
    public boolean needCheckFastTransition;
    public byte timeZone;
    public int countryChannelCount;
    public byte[] countryChannelList;
    public String moduleServerDomain;
    public int moduleServerPort;
    public int regionId;
    public byte functionType;
    public int adsId;
    public String adsDomain;
    public int adsPort;

    public WifiConfigWriter(Context context, MSDataCallback<StatusResult> dataCallback) {
        this.context = context;
        this.dataCallback = dataCallback;
    }

    public WifiConfigWriter setRouterSSID(String routerSSID) { this.routerSSID = routerSSID; return this; }
    public WifiConfigWriter setRouterPassword(String routerPassword) { this.routerPassword = routerPassword; return this; }
    public WifiConfigWriter setRouterBSSID(String routerBSSID) { this.routerBSSID = routerBSSID; return this; }
    public WifiConfigWriter setRouterInfo(byte[] routerInfo) { this.routerInfo = routerInfo; return this; }
    public WifiConfigWriter setChannel(int channel) { this.channel = channel; return this; }
    public WifiConfigWriter setEnableExtra(boolean enableExtra) { this.enableExtra = enableExtra; return this; }
    public WifiConfigWriter setNeedCheckPassword(boolean needCheckPassword) { this.needCheckPassword = needCheckPassword; return this; }
    public WifiConfigWriter setNeedCheckFastTransition(boolean needCheckFastTransition) { this.needCheckFastTransition = needCheckFastTransition; return this; }
    public WifiConfigWriter setTimeZone(byte timeZone) { this.timeZone = timeZone; return this; }
    public WifiConfigWriter setCountryChannelCount(int countryChannelCount) { this.countryChannelCount = countryChannelCount; return this; }
    public WifiConfigWriter setCountryChannelList(byte[] countryChannelList) { this.countryChannelList = countryChannelList; return this; }
    public WifiConfigWriter setModuleServerDomain(String moduleServerDomain) { this.moduleServerDomain = moduleServerDomain; return this; }
    public WifiConfigWriter setModuleServerPort(int moduleServerPort) { this.moduleServerPort = moduleServerPort; return this; }
    public WifiConfigWriter setRegionId(int regionId) { this.regionId = regionId; return this; }
    public WifiConfigWriter setFunctionType(byte functionType) { this.functionType = functionType; return this; }
    public WifiConfigWriter setAdsId(int adsId) { this.adsId = adsId; return this; }
    public WifiConfigWriter setAdsDomain(String adsDomain) { this.adsDomain = adsDomain; return this; }
    public WifiConfigWriter setAdsPort(int adsPort) { this.adsPort = adsPort; return this; }

    @Override
    public final synchronized boolean cancel() {
        running = false;
        if (broadcaster != null) {
            broadcaster.removePortListener(7083, this);
            broadcaster.removePortListener(15000, this);
            broadcaster.close();
            broadcaster = null;
        }
        dataCallback = null;
        return true;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            MSDataCallback<StatusResult> callback = dataCallback;
            cancel();
            if (callback != null) {
                callback.onError(new MSErrorMessage(-1, "write wifi configuration timeout!", null));
            }
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public final void run() {
        running = true;
        broadcaster.addSendListener(this);
        handler.sendEmptyMessageDelayed(1, 3000);
        byte[] body = new NetworkConfigPacket(routerSSID, routerPassword, routerBSSID, routerInfo, 0, false, false, null,
                (byte) -128, 0, null, null, -1, -1, (byte) -128, -1, moduleServerDomain, moduleServerPort, null).toBytes();
        while (running) {
            synchronized (this) {
                if (broadcaster == null) {
                    break;
                }
                try {
                    WifiDatagram datagram = WifiDatagram.build(body, (short) 112, 0, "000000000000", true, true);
                    broadcaster.sendPacket(UdpDatagramManager.buildPacket(datagram.getPacket(),
                            UdpDatagramManager.getBroadcastAddress(context), 6445));
                } catch (Exception e) {
                    SdkLogger.logInfo(TAG, "--->udp send wifi configuration fail " + e);
                }
            }
            try {
                Thread.sleep(LastConfigErrorQueryTask.SEND_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public final void onPacketReceived(DatagramPacket packet) {
        if (!running || packet == null) {
            return;
        }
        WifiDatagram d = WifiDatagram.parse(WifiDatagram.padPayload(packet.getData()));
        if (d != null && d.getFrameId() == -32656) {
            MSDataCallback<StatusResult> callback = dataCallback;
            handler.removeMessages(1);
            cancel();
            if (callback != null) {
                callback.onComplete(StatusResult.fromBytes(d.getPayload()));
            }
        }
    }
}
