/*
 * Reads the whole HTTP body as a string and turns it into a MideaResponseBody of error code,
 * message and data object. The JSON is searched for a code in "code", then "errorCode", then, in
 * open mode, an OAuth-style "error" field. Afterwards "msg" sets the message and "data" is
 * normalized into a JSONObject or null. A null or empty body never reaches the JSON parser and
 * yields the transport-empty error code with an empty data object.
 */
package com.branoro.iot.msmart.network.parser;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.http.io.StreamReader;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MAS服务器响应结果解析器
 */
public final class ResponseParser extends com.branoro.iot.msmart.common.http.ResponseParser {

    @Override
    public final Object parse(InputStream content) throws IOException, JSONException {
        return parseResponse(content);
    }

    /**
     * Static so callers can parse without an instance; parse() only delegates here. A body that is
     * not valid JSON makes the JSONObject constructor throw JSONException to the caller, because
     * that call sits outside the try.
     */
    public static MideaResponseBody parseResponse(final InputStream content) throws IOException, JSONException {
        StreamReader streamReader = new StreamReader();
        final String output = streamReader.read(content);

        if (null != output && !output.isEmpty()) {

            // Integer.MIN_VALUE marks that no code was found. It stays when none of the code
            // fields is present outside open mode, or when reading a code throws.
            int errorCode = Integer.MIN_VALUE;
            String message = null;
            JSONObject jsonData;
            JSONObject jsonResponse = new JSONObject(output);
            try {
                if (jsonResponse.has("code")) {
                    errorCode = jsonResponse.getInt("code");
                } else if (jsonResponse.has("errorCode")) {
                    errorCode = jsonResponse.getInt("errorCode");
                } else if (MSClientContext.getInstance().isOpenMode()) {
                    if (jsonResponse.has("error")) {
                        errorCode = Integer.valueOf(jsonResponse.getString("error"));
                        message = jsonResponse.getString("error_description");
                    } else {
                        // In open mode a body with none of the code or error fields counts as
                        // success, code 0.
                        errorCode = 0;
                    }
                }
            } catch (Exception e) {
                // Failures while reading the code are only logged, for example a non-numeric
                // "error" string making Integer.valueOf throw. Parsing then goes on with whatever
                // code and message were set before the failure.
                SdkLogger.logWarn("HttpResponse", output + " , but throw Exception : " + e.getMessage());
            }

            // This runs after the code block, so "msg" replaces any message taken from
            // "error_description".
            if (jsonResponse.has("msg")) {
                message = jsonResponse.getString("msg");
            }

            if (jsonResponse.has("data")) {
                String data = jsonResponse.getString("data");
                // A data value that reads as the text "null" gives null data rather than an empty
                // object.
                if (null == data || data.equals("null") ) {
                    jsonData = null;
                } else {
                    Object valueObjectData = jsonResponse.get("data");
                    jsonData = valueObjectData instanceof JSONObject ? (JSONObject) valueObjectData : null;
                    // Arrays are wrapped so callers always get a JSONObject; "data":[1,2] becomes
                    // {"data":[1,2]}. Numbers and booleans match no branch and leave the data
                    // null.
                    if (null == jsonData) {
                        if (valueObjectData instanceof JSONArray) {
                            jsonData = new JSONObject();
                            jsonData.put("data", valueObjectData);
                        }
                    }
                    // String data is wrapped the same way, so "data":"ok" becomes {"data":"ok"}.
                    if (valueObjectData instanceof String) {
                        jsonData = new JSONObject();
                        jsonData.put("data", valueObjectData);
                    }
                }
            } else {
                // Without a "data" key, the whole response object, including code and msg, is
                // handed on as the data.
                jsonData = jsonResponse;
            }

            return new MideaResponseBody(errorCode, message, jsonData);
        } else {
            return new MideaResponseBody(MSErrorCode.Network.CODE_TRANSPORT_RESULT_BODY_EMPTY,"response body is empty!", new JSONObject());
        }
    }
}
