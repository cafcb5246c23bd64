/*
 * A Gson-mapped response whose data payload carries an authority, a request domain and a
 * signature, reusing the code, msg and timestamp envelope inherited from ResponseData.
 */
package com.branoro.agent.common.bean.http;

import com.google.gson.annotations.SerializedName;

public class DataSignature extends ResponseData<DataSignature.Data> {

    /**
     * Gson fills each field from the JSON key named in its SerializedName, and a key absent from
     * the response leaves that field null.
     */
    public static class Data {
        @SerializedName("authority")
        public String authority;
        @SerializedName("requestDomain")
        public String requestDomain;
        @SerializedName("signature")
        public String signature;

        public String getAuthority() {
            return authority;
        }

        public String getRequestDomain() {
            return requestDomain;
        }

        public String getSignature() {
            return signature;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public void setRequestDomain(String requestDomain) {
            this.requestDomain = requestDomain;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        @Override
        public String toString() {
            // It labels itself DataDTO, the same text that ParamResponseBean.DataDTO prints, so
            // log output alone does not tell the two types apart.
            return "DataDTO{" +
                    "authority='" + authority + '\'' +
                    ", requestDomain='" + requestDomain + '\'' +
                    ", signature='" + signature + '\'' +
                    '}';
        }
    }

}
