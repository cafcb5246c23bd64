package com.branoro.luckymoney.rest;

import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByJidInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.model.LMPayResult;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSendAgainInfo;
import com.branoro.luckymoney.model.LMSplitRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSplitResult;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The lucky money service; each call posts its signed fields as a form. */
public interface LMRxRestClient {

    @FormUrlEncoded
    @POST("redEnvelope/pack")
    Observable<LMRedEnvelopeInfo> packRedEnvelope(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/send")
    Observable<LMSendAgainInfo> sendRedEnvelope(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/get")
    Observable<LMRedEnvelopeInfo> getRedEnvelope(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/rob")
    Observable<LMBase> robRedEnvelope(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/split")
    Observable<LMSplitRedEnvelopeInfo> splitRedEnvelope(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/saveMessage")
    Observable<LMBase> saveMessage(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/listByJid")
    Observable<LMGetRedEnvelopeByJidInfo> getRedEnvelopeByJid(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redEnvelope/statisticalByJid")
    Observable<LMGetStatisticalByReceivedIdInfo> getRedEnvelopeStatisticalByJid(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redpack/pay")
    Observable<LMPayResult> redpackPay(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redpack/payResult")
    Observable<LMBase> redpackPayResult(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redpack/rob")
    Observable<LMBase> redpackRob(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("redpack/split")
    Observable<LMSplitResult> redpackSplit(@FieldMap Map<String, String> fields);
}
