package com.branoro.rest;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The wallet's REST API as WalletNewBean calls it: the RSA host signs an MD5 digest
 * (getRSAData), the wallet host hands out tokens for signed parameter sets, and the one-call API
 * (req) answers the page to post to directly.
 */
public interface WalletNewClient {

    @POST("rsa/sign")
    Call<RSAResult> getRSAData(@Query("data") String md5);

    @FormUrlEncoded
    @POST("auth/token.htm")
    Call<TokenResult> getToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redPacket/token.htm")
    Call<TokenResult> getNewRedPacketToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("mxCard/token.htm")
    Call<TokenResult> getNewWalletToken(@FieldMap Map<String, String> params);

    @POST("wallet/req")
    Observable<WalletUrlResult> req(@Body Map<String, String> params);

    /** The RSA host's answer: msg holds the signature. */
    class RSAResult {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }

    /** The wallet host's token answer; result_code/result_msg say why when token is empty. */
    class TokenResult {
        private String token;
        private String result_code;
        private String result_msg;

        public String getToken() {
            return token;
        }

        public String getResult_code() {
            return result_code;
        }

        public String getResult_msg() {
            return result_msg;
        }
    }

    /** The one-call API's answer: the wallet page's url and the parameters to post to it. */
    class WalletUrlResult {
        public WalletUrl data;
    }

    class WalletUrl {
        public String url;
        public String param;
    }
}
