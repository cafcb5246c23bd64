/*
 * Wraps a TransferManager payload in a team/transfer_managers request. The constructor stamps the
 * fixed sid and cid and calls generateSq once for the sq. Build then attaches the payload as data.
 * TransferManager is a Gson-mapped holder for the id, from, to, leave flag, fApp and toApp values,
 * and its accessors only read and write those fields.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class TransferManagerReq extends BaseInfo<TransferManagerReq.TransferManager>{


    public static final String SID="team";
    public static final String CID="transfer_managers";


    public TransferManagerReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Build passes the payload straight to setData without checking it. Fill in the payload before
     * or after the call, as long as it is done before sending.
     */
    public static TransferManagerReq Build(TransferManager transferManager){
        TransferManagerReq req= new TransferManagerReq();
        req.setData(transferManager);
        return req;
    }

    public static class TransferManager {

        @SerializedName("id")
        public String id;
        @SerializedName("from")
        public String from;
        @SerializedName("to")
        public String to;
        /**
         * Primitive boolean, so it is false when never set and is always written, unlike the
         * String fields.
         */
        @SerializedName("leave")
        public boolean leave;
        @SerializedName("fApp")
        public String fApp;
        @SerializedName("toApp")
        public String toApp;

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getTo() {
            return to;
        }

        public String getToApp() {
            return toApp;
        }

        /**
         * The getter and setter use FApp capitalisation while the JSON key stays "fApp".
         */
        public String getFApp() {
            return fApp;
        }

        public boolean isLeave() {
            return leave;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLeave(boolean leave) {
            this.leave = leave;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setToApp(String toApp) {
            this.toApp = toApp;
        }

        public void setFApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
