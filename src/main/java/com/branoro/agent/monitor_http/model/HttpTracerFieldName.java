/*
 * String keys used in the request and response maps of a trace record. RESPONSE_SIZE matches the
 * literal "size" written directly by HttpTraceData.
 */
package com.branoro.agent.monitor_http.model;

public class HttpTracerFieldName {

    /**
     * 请求方法类型。
     */
    public static final String REQUEST_METHOD = "method";

    /**
     * 响应包大小。
     */
    public static final String RESPONSE_SIZE = "size";

    /**
     * 响应包返回状态码。
     */
    public static final String RESPONSE_STATUS_CODE = "statusCode";

    /**
     * 返回消息
     */
    public static final String RESPONSE_MESSAGE = "message";
}
