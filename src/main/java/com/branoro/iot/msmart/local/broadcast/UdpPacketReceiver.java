/*
 * Turns incoming UDP datagrams into device scan results and hands each one to a single group of
 * the manager's listeners. A datagram passes through BroadcastParser, then WifiDatagram parsing, a
 * frame-id filter and MSDeviceScanResult parsing, and a failure at any stage drops it silently.
 * The result is then filled in from the outer packet and the datagram header before dispatch.
 */
package com.branoro.iot.msmart.local.broadcast;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.net.DatagramPacket;

/**
 * UDP数据包接收类
 */
public class UdpPacketReceiver implements UdpDatagramManager.PacketListener {
    public UdpScanManager manager;

    public UdpPacketReceiver(UdpScanManager _manager) {
        super();
        manager = _manager;
    }

    @Override
    public final void onPacketReceived(DatagramPacket packet) {
        BroadcastPacket pack = BroadcastParser.parsePacket(packet);
        if (pack == null) {
            // 忽略当前无法解析的包
            return;
        }
        
        byte[] body = pack.getData();

        SdkLogger.logDebug("Receive broadcast:" + ByteUtils.bytesToHex(body));
        SdkLogger.logInfo("APConfig","onReceiveUDPData ："+ ByteUtils.bytesToHex(body));
        WifiDatagram wifiDatagram = WifiDatagram.parse(WifiDatagram.padPayload(body));
        if (wifiDatagram == null) {
            return;
        }

        // Frames with id 146 are dropped; 146 is also the value UdpScanManager passes to
        // WifiDatagram.build for its outgoing requests.
        if (wifiDatagram.getFrameId() == 146) {
            return;
        }

        // Only these three frame ids are turned into a scan result; any other id falls through and
        // is ignored.
        if (wifiDatagram.getFrameId() == -32646 ||
                wifiDatagram.getFrameId() == -32622 ||
                wifiDatagram.getFrameId() == 122) {
            byte[] bodyData = wifiDatagram.getPayload();
            SdkLogger.logInfo("Receive broadcast body:" + ByteUtils.bytesToHex(bodyData));
            MSDeviceScanResult scanResult = MSDeviceScanResult.parseDataBytes(bodyData, wifiDatagram.getTimestamp());
            SdkLogger.logInfo("APConfig","scanResult= " + scanResult);
            if (scanResult == null) {
                return;
            }

            scanResult.setWifiProVersion(wifiDatagram.getVersion());
            scanResult.setLegacy(pack.isPlain());
            scanResult.setUdpId(pack.getSuffix());
            // The device id comes from the datagram's MAC bytes as hex, formatted by ByteUtils,
            // not from the parsed body.
            scanResult.setDeviceID(
                    ByteUtils.formatDeviceId(ByteUtils.bytesToHex(wifiDatagram.getMacAddress()))
            );

            // Fallback when the body reports type 0: the type is looked up from an SSID longer
            // than 8 characters, a "0x" prefix is stripped, the hex is decoded and only the first
            // byte kept, so "0x1A" would give 0x1A. If the lookup or decoding yields null, the
            // type stays 0.
            if (scanResult.getDeviceType() == 0 && scanResult.getDeviceSSID() != null &&
                    scanResult.getDeviceSSID().length() > 8) {
                String type = HttpResponse.getTypeFromSsid(scanResult.getDeviceSSID());
                if (type != null) {
                    byte[] typeData = ByteUtils.hexToBytes(type.replace("0x", ""));
                    if (typeData != null) {
                        scanResult.setDeviceType(typeData[0]);
                    }
                }
            }
            SdkLogger.logDebug("Receive broadcast result:" + scanResult.toString());

            // 配网搜索优先于普通搜索
            if (UdpScanManager.getNetConfigListeners(manager).size() > 0) {
                for (UdpScanManager.ScanCallback netConfigListener : UdpScanManager.getNetConfigListeners(manager)) {
                    netConfigListener.onDeviceFound(scanResult);
                }
                return;
            }
            // AP配网优先于普通搜索
            if (UdpScanManager.getApListeners(manager).size() > 0) {
                for (UdpScanManager.ScanCallback apListener : UdpScanManager.getApListeners(manager)) {
                    apListener.onDeviceFound(scanResult);
                }
                return;
            }

            for (UdpScanManager.ScanCallback scanCallback : UdpScanManager.getListeners(manager)) {
                scanCallback.onDeviceFound(scanResult);
            }
        }
    }

}
