/*
 * Runtime exception carrying an error code, an optional sub-code, a message and an extras object
 * to pass upward, so it can be thrown or handed on as a value. The static
 * getErrorMessageByHttpCode maps an HTTP status into a combined code built by
 * MSErrorCode.getErrCode, keeping the raw status as the sub-code. Setters return this so calls can
 * be chained.
 */
package com.branoro.iot.msmart.entity;

import com.branoro.iot.msmart.common.utils.MSErrorCode;

import java.io.Serializable;

/**
 * 异常抛出实体类
 *
 */
public final class MSErrorMessage extends RuntimeException implements Serializable {
    /**
     * 序列版本号
     */
    public static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 错误信息
     */
    public String errorMessage;

    /**
     * 透传给上层的的额外信息
     */
    public Object extras;

    /**
     * 异常码，默认值为{@link Integer#MIN_VALUE}
     */
    public int subErrorCode = Integer.MIN_VALUE;

    /**
     * 空构造函数，直接调用{@link RuntimeException#RuntimeException()}的无参构造函数
     */
    public MSErrorMessage() {
        super();
    }

    /**
     * Passes an empty message to RuntimeException, so getMessage returns "" while the errorMessage
     * field stays null.
     */
    public MSErrorMessage(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    /**
     * {@link MSErrorMessage}构造函数
     *
     * @param errorCode    错误码，分配标准参见 {@link MSErrorCode}
     * @param errorMessage 错误异常描述
     * @param extras       透传的额外信息
     */
    public MSErrorMessage(int errorCode, String errorMessage, Object extras) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.extras = extras;
    }

    /**
     * {@link MSErrorMessage}构造函数
     *
     * @param errorCode    异常码，分配标准参见 {@link MSErrorCode}
     * @param subErrorCode 子异常码
     * @param errorMessage 错误异常描述
     * @param extras       透传给上层的额外信息
     */
    public MSErrorMessage(int errorCode, int subErrorCode, String errorMessage, Object extras) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
        this.extras = extras;
    }

    /**
     * {@link MSErrorMessage}构造函数
     *
     * @param errorCode    异常码，分配标准参见 {@link MSErrorCode}
     * @param errorMessage 错误异常描述
     */
    public MSErrorMessage(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * 通过HTTP请求错误码构造一个业务异常
     * @param httpCode HTTP错误码
     * @param errorMsg 具体的错误信息
     * @return 错误信息实体
     */
    public static MSErrorMessage getErrorMessageByHttpCode(int httpCode, String errorMsg){
        // Picks the combined code by status. -1 and -2 use SrcCode.SRC_SDK with the fixed detail
        // codes 9002 and 9003. Every other value uses SrcCode.SRC_IOT with the status itself as
        // detail, e.g. 404 passes 404 to getErrCode. In all three branches subErrorCode holds the
        // original httpCode and extras is null.
        final MSErrorMessage errorMsgObj;
        if(httpCode == -1){
            final int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.NETWORK,
                    MSErrorCode.SrcCode.SRC_SDK, 9002);
            errorMsgObj = new MSErrorMessage(errCode, httpCode, errorMsg, null);
        }else if(httpCode == -2){
            final int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.NETWORK,
                    MSErrorCode.SrcCode.SRC_SDK, 9003);
            errorMsgObj = new MSErrorMessage(errCode, httpCode, errorMsg, null);
        }else{
            final int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.NETWORK,
                    MSErrorCode.SrcCode.SRC_IOT, httpCode);
            errorMsgObj = new MSErrorMessage(errCode, httpCode, errorMsg, null);
        }
        return errorMsgObj;
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    final public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取异常码的具体错误信息
     *
     * @return 异常码的具体的错误信息
     */
    final public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 获取透传给上层的的额外信息
     *
     * @return 透传给上层的的额外信息
     */
    final public Object getExtras() {
        return extras;
    }

    /**
     * 获取子异常码，默认值为{@link Integer#MIN_VALUE}
     *
     * @return 异常码
     */
    final public int getSubErrorCode() {
        return subErrorCode;
    }

    /**
     * 设置异常码
     *
     * @return 异常实体，便于链式调用
     */
    final public MSErrorMessage setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    /**
     * 设置异常异常说明
     *
     * @return 异常实体，便于链式调用
     */
    final public MSErrorMessage setErrorMessage(String errorMessage) {
        // Changes only the field; the message given to RuntimeException at construction, which
        // getMessage returns, stays as it was.
        this.errorMessage = errorMessage;
        return this;
    }

    /**
     * 设置额外的异常信息，透传参数
     *
     * @return 异常实体，便于链式调用
     */
    final public MSErrorMessage setExtras(Object extras) {
        this.extras = extras;
        return this;
    }

    /**
     * 设置子异常码，默认值为{@link Integer#MIN_VALUE}
     *
     * @return 异常实体，便于链式调用
     */
    final public MSErrorMessage setSubErrorCode(int subErrorCode) {
        this.subErrorCode = subErrorCode;
        return this;
    }

    @Override
    final public String toString() {
        // Replaces Throwable's toString, so printed instances show the codes and the errorMessage
        // field but neither extras nor getMessage.
        return "MSErrorMessage{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", subErrorCode=" + subErrorCode +
                '}';
    }
}
