package com.branoro.rest;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The wallet's REST interface: RSA signing of a digest (on the RSA host), auth tokens (on the
 * wallet host), and the single-call API that answers the wallet page to open.
 */
public interface WalletNewClient {

    @FormUrlEncoded
    @POST("sign")
    Call<RSAResult> getRSAData(@retrofit2.http.Field("data") String md5);

    @FormUrlEncoded
    @POST("gateway/auth_token.htm")
    Call<TokenResult> getToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("gateway/redPacket_auth_token.htm")
    Call<TokenResult> getNewRedPacketToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("gateway/mxCard_auth_token.htm")
    Call<TokenResult> getNewWalletToken(@FieldMap Map<String, String> params);

    @POST("wallet/req")
    Observable<IRes<WalletUrl>> req(@Body Map<String, String> params);

    /** The RSA host's answer: the signature in msg. */
    class RSAResult {
        public String msg;

        public String getMsg() {
            return msg;
        }
    }

    /** The token host's answer: the token, or a result code and message when refused. */
    class TokenResult {
        public String token;
        public String result_code;
        public String result_msg;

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

    /** The wallet page to post to: its url and form parameters. */
    class WalletUrl {
        public String url;
        public String param;
    }

    class IRes<T> {
        public T data;
    }
}
