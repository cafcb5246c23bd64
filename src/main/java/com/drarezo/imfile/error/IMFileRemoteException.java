/*
 * Runtime exception carrying a remote command failure: the sequence number, the numeric result
 * code and the command type in either the older or the V5 enum. Its message is built from the
 * code.
 */
package com.drarezo.imfile.error;

import android.text.TextUtils;

import com.drarezo.imfile.type.FileCmdType;
import com.drarezo.imfile.type.FileCmdV5Type;

import app.config.core.error.RemoteErrors;

public class IMFileRemoteException extends RuntimeException {
    /**
     * Each constructor fills only one of cmdType and cmdTypeV5. The other stays null until a
     * setter is called.
     */
    public FileCmdType cmdType;
    public FileCmdV5Type cmdTypeV5;
    public int code;
    public int sq;

    public IMFileRemoteException(int sq, FileCmdType cmdType, int code) {
        this.cmdType = cmdType;
        this.code = code;
        this.sq = sq;
    }

    public IMFileRemoteException(int sq, FileCmdV5Type cmdType, int code) {
        this.cmdTypeV5 = cmdType;
        this.code = code;
        this.sq = sq;
    }

    public FileCmdType getCmdType() {
        return cmdType;
    }

    public FileCmdV5Type getCmdTypeV5() {
        return cmdTypeV5;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        String msg;
        // A non-empty text from RemoteErrors for the code wins. Otherwise the superclass message
        // is used.
        if (!TextUtils.isEmpty(RemoteErrors.messageOf(code))) {
            msg = RemoteErrors.messageOf(code);
        } else {
            msg = super.getMessage();
        }

        // Positive codes are labelled as backend errors, while zero and negative codes are
        // labelled as local ones.
        if(code > 0){
            return "(后台错误:" + code + ")" + msg;
        }
        return "(本地错误:" + code + ")" + msg;
    }

    public int getSq() {
        return sq;
    }

    public void setCmdType(FileCmdType cmdType) {
        this.cmdType = cmdType;
    }

    public void setCmdTypeV5(FileCmdV5Type cmdTypeV5) {
        this.cmdTypeV5 = cmdTypeV5;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }
}
