package com.branoro.rest;

import com.drarezo.http.result.Result;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Scan login (MAS): the phone confirms or refuses the login of another device whose QR code it
 * scanned. The code's uuid first buys a token, which confirm and cancel send back with it.
 */
public interface MasScanLoginClient {

    /** The token for a scanned code (fields: uuid). */
    @FormUrlEncoded
    @POST("qrcode/request")
    Observable<Result<QrcodeToken>> qrcodeRequest(@FieldMap Map<String, String> fields);

    /** Confirms the other device's login (fields: uuid, token). */
    @FormUrlEncoded
    @POST("qrcode/login")
    Observable<Result<Object>> qrcodeLogin(@FieldMap Map<String, String> fields);

    /** Refuses it (fields: uuid, token). */
    @FormUrlEncoded
    @POST("qrcode/cancel")
    Observable<Result<Object>> qrcodeCancel(@FieldMap Map<String, String> fields);

    class QrcodeToken {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
