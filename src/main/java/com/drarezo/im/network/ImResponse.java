/*
 * Decodes one received frame into public fields. The constructor runs parseBytes, which splits the
 * frame into a type byte, four length bytes, a payload and two CRC bytes; then getRawData, which
 * turns the payload into JSON text, plain UTF-8 or decrypted and gunzipped, and into a JsonObject;
 * then parseMessage, which reads sq, sid and cid and sets responseCode with either error fields or
 * data. Each step reads what the previous one filled, so the order cannot change. The netty
 * context is not parsed; it is attached later through setCtx.
 */
package com.drarezo.im.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drarezo.im.api.type.ImResponseCode;
import com.drarezo.im.api.type.TransmissionType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImSecurity;
import com.drarezo.im.core.RequestBytesWrapper;

import app.im.manager.LogManagerAccessor;

import io.netty.channel.ChannelHandlerContext;

import java.util.Arrays;

public class ImResponse {
    public byte[]               mCrcArray;
    public String               cid;
    public JsonObject           data;
    public byte[]               mDataArray;
    public String               mRawData;
    public JsonObject           mRawDataObj;
    public byte[]               mBytes;
    public byte[]               mLengthArray;
    public byte                 mType;
    public String               errorCode;
    public String               errorMsg;
    public int                  sq;
    public String               sid;
    public ImResponseCode        responseCode;
    public ChannelHandlerContext      ctx;

    /**
     * The given code replaces whatever parseMessage chose; error fields are overwritten only for a
     * non-success code, so with a success code any error fields parsed from the payload remain.
     */
    public ImResponse(byte[] responseBytes, ImResponseCode responseCode) {
        this(responseBytes);
        this.responseCode = responseCode;
        if (!responseCode.isSuccess()) {
            errorCode = responseCode.getCode();
            errorMsg = responseCode.getMsg();
        }
    }

    public ImResponse(byte[] responseBytes) {
        parseBytes(responseBytes);
        getRawData();
        parseMessage();
    }

    /**
     * Decodes only while mRawData is empty, so later calls return the cached text; any decrypt,
     * gunzip or parse exception is logged and leaves mRawDataObj null.
     */
    private String getRawData() {
        if (ImTextUtils.isEmpty(mRawData)) {
            // An empty payload leaves mRawDataObj null. parseMessage then reports JSON types as
            // failed.
            if (mDataArray == null || mDataArray.length <= 0) {
                return mRawData;
            }
            try {
                switch (getType()) {
                    case JSON: {
                        // 不加密
                        mRawData = new String(mDataArray, "utf-8");
                    }
                    break;
                    case JSON_ENCRYPT: {
                        // 加密
                        mRawData = new String(RequestBytesWrapper.gzipDecompress(ImSecurity.decrypt(mDataArray)), "utf-8");
                    }
                    break;
                    // Other types leave mRawData null; Gson returns null for null input, so
                    // mRawDataObj stays null.
                    default:
                        break;
                }
                mRawDataObj = new Gson().fromJson(mRawData, JsonObject.class);
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
            }
        }
        return mRawData;
    }

    private void parse() {
        switch (getType()) {
            case JSON:
            case JSON_ENCRYPT:
                if (mRawDataObj.has("sq")) {
                    sq = mRawDataObj.get("sq").getAsInt();
                }
                if (mRawDataObj.has("sid")) {
                    sid = mRawDataObj.get("sid").getAsString();
                }
                if (mRawDataObj.has("cid")) {
                    cid = mRawDataObj.get("cid").getAsString();
                }
        }
    }

    /**
     * Layout: byte 0 is the type, bytes 1 to 4 the length, bytes 5 up to the last two the payload,
     * the last two the CRC. A 12-byte frame gives a 5-byte payload at indices 5 to 9; input
     * shorter than 7 bytes makes indexing or copyOfRange throw.
     */
    private void parseBytes(byte[] bytes) {
        mBytes = bytes;
        mType = bytes[0];
        mLengthArray = Arrays.copyOfRange(bytes, 1, 5);
        mDataArray = Arrays.copyOfRange(bytes, 5, bytes.length - 2);
        mCrcArray = Arrays.copyOfRange(bytes, bytes.length - 2, bytes.length);
    }

    private void parseMessage() {
        switch (getType()) {
            case JSON:
            case JSON_ENCRYPT:
                if (mRawDataObj == null) {
                    responseCode = ImResponseCode.IM_1003;
                    errorCode = responseCode.getCode();
                    errorMsg = responseCode.getMsg();
                    break;
                }
                if (mRawDataObj.has("sq")) {
                    sq = mRawDataObj.get("sq").getAsInt();
                }
                if (mRawDataObj.has("sid")) {
                    sid = mRawDataObj.get("sid").getAsString();
                }
                if (mRawDataObj.has("cid")) {
                    cid = mRawDataObj.get("cid").getAsString();
                }
                // An err member marks failure even when data is also present; code and msg are
                // copied only if present, otherwise those fields stay null.
                if (mRawDataObj.has("err")) {
                    responseCode = ImResponseCode.IM_1003;
                    JsonObject errObj = mRawDataObj.getAsJsonObject("err");
                    if (errObj.has("code")) {
                        errorCode = errObj.get("code").getAsString();
                    }
                    if (errObj.has("msg")) {
                        errorMsg = errObj.get("msg").getAsString();
                    }
                } else {
                    // IM_1000 is what the no-error path sets; data stays null when the payload has
                    // no data member.
                    responseCode = ImResponseCode.IM_1000;
                    if (mRawDataObj.has("data")) {
                        JsonElement dataObj = mRawDataObj.get("data");
                        if (dataObj.isJsonObject()) {
                            data = dataObj.getAsJsonObject();
                        } else if (dataObj.isJsonNull()) {
                            data = null;
                        } else {
                            // A non-object value is read as JSON text and parsed into an
                            // object.
                            data = new JsonParser().parse(dataObj.getAsString()).getAsJsonObject();
                        }
                    }
                }
                break;
            // Any non-JSON transmission type is reported as IM_1006 without reading the payload.
            default:
                responseCode = ImResponseCode.IM_1006;
                errorCode = responseCode.getCode();
                errorMsg = responseCode.getMsg();
        }

    }

    public byte[] getBytes() {
        return mBytes;
    }

    public byte[] getCRC() {
        return mCrcArray;
    }

    public String getCid() {
        return cid;
    }

    public ChannelHandlerContext getCtx(){
        return ctx;
    }

    public JsonObject getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Returns an empty string, never null, when the payload did not parse.
     */
    public String getRawDataObj() {
        return mRawDataObj != null ? mRawDataObj.toString() : "";
    }

    public String getSid() {
        return sid;
    }

    public int getSq() {
        return sq;
    }

    public TransmissionType getType() {
        return TransmissionType.valueOf(mType);
    }

    /**
     * Every branch of parseMessage sets responseCode, so after a constructor returns normally this
     * does not dereference null.
     */
    public boolean isSuccess() {
        return responseCode.isSuccess();
    }

    public void setCtx(ChannelHandlerContext ctx){
        this.ctx = ctx;
    }

    /**
     * Forces the failed state with the given code and message, overwriting whatever parsing
     * produced.
     */
    public void testError(String code, String msg) {
        responseCode = ImResponseCode.IM_1003;
        errorCode = code;
        errorMsg = msg;
    }
}
