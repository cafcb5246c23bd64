/*
 * Builds the byte frames the client sends. Each frame is one type byte, a four-byte big-endian
 * payload length, the payload, and two checksum bytes, so a frame is seven bytes longer than its
 * payload. encodeRequest serializes a BaseInfo to JSON and gzips and encrypts it when emm() is
 * set; the logging, callback and wrapping variants all end in it. encodeFileRequest frames a
 * FileDataByteUtil payload the same way. Heartbeat and negotiate frames are fixed arrays.
 */
package com.drarezo.im.core;

import com.google.gson.Gson;
import com.google.protobuf.MessageLite;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.type.FileCmdType;
import com.drarezo.im.api.type.TransmissionType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.utils.FileDataByteUtil;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.SqManagerAccessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class RequestBytesWrapper {

    /**
     * 文件上传传输协议
     */
    public static byte[] encodeFileRequest(int sq, FileCmdType transType, MessageLite messageLite) {
        // The file payload is framed as-is, with no gzip or encryption, and the type byte below is
        // JSON whatever transType is.
        byte[] data = FileDataByteUtil.encode(sq, transType, messageLite);

        // The checksum covers only the payload, not the type byte or the length field.
        CRC16Modbus crc16Modbus = new CRC16Modbus();
        crc16Modbus.reset();
        crc16Modbus.update(data, 0, data.length);
        byte[] crcBytes = crc16Modbus.getChecksum();

        //协议所有数据长度
        byte[] bytes = new byte[0 + data.length + 7];

        //type
        bytes[0] = TransmissionType.JSON.getByte();//消息体类型
        // For a 300-byte payload the four length bytes are 0, 0, 1, 44 and the frame is 307 bytes
        // long.
        bytes[1] = (byte) (data.length >> 24 & 0xFF);//消息体长度4个字节
        bytes[2] = (byte) (data.length >> 16 & 0xFF);//消息体长度4个字节
        bytes[3] = (byte) (data.length >> 8 & 0xFF);//消息体长度4个字节
        bytes[4] = (byte) (data.length & 0xFF);//消息体长度4个字节
        // Copies the payload into positions 5 to length+4, leaving the last two slots for the
        // checksum.
        for (int i = 5, j = 0; i < data.length + 5; i++, j++) {
            bytes[i] = data[j];
        }
        //crc16 2个字节
        bytes[bytes.length - 2] = crcBytes[1];
        // Together with the line above, this writes getChecksum's two bytes in reverse order,
        // element 1 before element 0.
        bytes[bytes.length - 1] = crcBytes[0];

        return bytes;
    }

    /**
     * 心跳请求
     */
    public static byte[] buildHeartbeatRequest() {
        // Logging needs both debug mode and the command's heartbeat switch to be on.
        if (MIMClient.isDebug() && MIMClient.getCommand().isHeartBeatOpen()) {
            LogManagerAccessor.getLogManager().v("send HeartBeat");
        }
        // This is a complete frame with a zero length field and 0xFF 0xFF in the checksum
        // positions.
        return new byte[]{TransmissionType.HEARTBEAT_RSP.getByte(), 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF};
    }

    /**
     * 非调试模式下发包时打印日志
     */
    public static byte[] encodeRequestLogged(BaseInfo baseInfo) {
        // Logs at info level only outside debug mode, while encodeRequestDebug covers debug mode.
        // The BaseInfo is serialized once here and again inside encodeRequest.
        if (!MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().i("SendRequest: " + new Gson().toJson(baseInfo));
        }
        return encodeRequest(baseInfo);
    }


    public static byte[] encodeRequestDebug(BaseInfo baseInfo) {
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().d("SendRequest: " + new Gson().toJson(baseInfo));
        }
        return encodeRequest(baseInfo);
    }

    public static byte[] encodeRequestWithCallback(BaseInfo baseInfo, ImCallBack callBack) {
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().d("SendRequest: " + new Gson().toJson(baseInfo));
        }
        // A zero sq gets a generated one before encoding, so the JSON carries the same sq that the
        // callback is registered under.
        if (baseInfo.getSq() == 0) {
            baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
        }
        if (callBack != null) {
            ImCallBackMap.put(baseInfo.getSq(), callBack);
        }
        return encodeRequest(baseInfo);
    }

    public static RequestWrapper wrapRequest(BaseInfo baseInfo) {
        if (MIMClient.isDebug()) {
            LogManagerAccessor.getLogManager().d("SendRequest: " + new Gson().toJson(baseInfo));
        }
        // Pairs the BaseInfo with its frame so that execute can send the bytes and wait on the
        // same sq. No sq is generated here, so a zero sq is sent as it is.
        return new RequestWrapper(baseInfo, encodeRequest(baseInfo));
    }


    public static byte[] buildNegotiateRequest() {
        if (MIMClient.isDebug())
            LogManagerAccessor.getLogManager().v("send GotiateReq");
        // Length field 1, a single payload byte, then two bytes in the checksum positions.
        // buildNegotiateResponse differs only in its type byte.
        byte[] bytes = {TransmissionType.NEGOTIATE_REQ.getByte(), 0, 0, 0, 1, (byte) 0x2a, (byte) 0x9f, (byte) 0x3e};
        return bytes;
    }

    public static byte[] buildNegotiateResponse() {
        if (MIMClient.isDebug())
            LogManagerAccessor.getLogManager().v("send GotiateRsp");
        byte[] bytes = {TransmissionType.NEGOTIATE_RSP.getByte(), 0, 0, 0, 1, (byte) 0x2a, (byte) 0x9f, (byte) 0x3e};
        return bytes;

    }


    //byte数组转换为int
    public static int bytesToInt(byte[] bytes) {
        // Reads the first four bytes as a big-endian signed int, so {0, 0, 1, 2} gives 258. The
        // array needs at least four elements.
        int r = 0;
        r |= (bytes[0] << 24);
        // Shifting left 24 and then unsigned right 8 puts byte 1 in bits 16 to 23 with zeros above
        // it, dropping its sign extension.
        r |= (bytes[1] << 24) >>> 8;
        r |= (bytes[2] << 8) & 0x0000FF00;
        r |= bytes[3] & 0xFF;
        return r;
    }

    /**
     * 使用gzip进行压缩
     */
    public static byte[] gzipCompress(byte[] primStr) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(primStr.length);
        GZIPOutputStream gzip;
        gzip = new GZIPOutputStream(out);
        gzip.write(primStr);
        // Closing writes the remaining deflate data and the gzip trailer, so the buffer must be
        // read only after this.
        gzip.close();
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    /**
     * 解压
     */
    public static byte[] gzipDecompress(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // Stays null when the input is not valid gzip or reading fails, so callers get null rather
        // than an exception.
        byte[] result = null;
        try {
            GZIPInputStream ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            result = out.toByteArray();
            ungzip.close();
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 构造消息格式
     */
    public static byte[] encodeRequest(BaseInfo baseInfo) {
        byte[] data = null;

        String jsonStr = new Gson().toJson(baseInfo);
        try {
            // Without braces, the else below belongs to the inner emm() check. An empty JSON
            // string skips both branches and leaves data null.
            if (!ImTextUtils.isEmpty(jsonStr))
            if (AndroidManagerAccessor.getAndroidManager().emm()) {
                byte[] zipData = gzipCompress(jsonStr.getBytes());
                //加密
                data = ImSecurity.encrypt(zipData);
            } else {
                data = jsonStr.getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Empty JSON or any failure in compression or encryption leaves an empty payload,
            // which gives a seven-byte frame with length 0.
            if (data == null) {
                data = new byte[0];
            }
        }

        CRC16Modbus crc16Modbus = new CRC16Modbus();
        crc16Modbus.reset();
        crc16Modbus.update(data, 0, data.length);
        byte[] crcBytes = crc16Modbus.getChecksum();

        //协议所有数据长度
        byte[] bytes = new byte[0 + data.length + 7];
        //type
        bytes[0] = AndroidManagerAccessor.getAndroidManager().emm() ? TransmissionType.JSON_ENCRYPT.getByte() : TransmissionType.JSON.getByte();//消息体类型
        // The layout matches encodeFileRequest, but the type byte set above is JSON_ENCRYPT when
        // emm() holds and JSON otherwise.
        bytes[1] = (byte) (data.length >> 24 & 0xFF);//消息体长度4个字节
        bytes[2] = (byte) (data.length >> 16 & 0xFF);//消息体长度4个字节
        bytes[3] = (byte) (data.length >> 8 & 0xFF);//消息体长度4个字节
        bytes[4] = (byte) (data.length & 0xFF);//消息体长度4个字节
        for (int i = 5, j = 0; i < data.length + 5; i++, j++) {
            bytes[i] = data[j];
        }
        //crc16 2个字节
        bytes[bytes.length - 2] = crcBytes[1];
        bytes[bytes.length - 1] = crcBytes[0];

        return bytes;
    }

}
