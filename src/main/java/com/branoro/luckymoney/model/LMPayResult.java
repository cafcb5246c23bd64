package com.branoro.luckymoney.model;

/** Reply of the new payment call: the wallet page to open and its parameters. */
public class LMPayResult extends LMBase {
    private PayResult data;

    public PayResult getData() {
        return data;
    }

    public void setData(PayResult data) {
        this.data = data;
    }

    public static class PayResult {
        private String url;
        private String param;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }
}
