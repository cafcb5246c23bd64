package com.branoro.web.plugin;

/**
 * The wallet plug-in's types that the app process reads; the pay result a web page reports is
 * parsed into PayResult (IWalletImpl.postPayEvent).
 */
public class MideaWalletPlugin {

    /** A payment's outcome as the wallet page sends it: {"result":..,"retinfo":..,"success":..}. */
    public static class PayResult {
        private String result;
        private String retinfo;
        private boolean success;

        public String getResult() {
            return result;
        }

        public String getRetinfo() {
            return retinfo;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
