/*
 * Parsed business response: a JsonWrapper over the data object, plus the business code and
 * message. The callbacks stamp it after receipt with the request URL, the local start time and the
 * server time parsed from the Date header.
 */
package com.branoro.iot.msmart.http.response;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.network.JsonWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class MideaResponseBody extends JsonWrapper
{
    public int code;
    public long localTime;
    public long serverDate;
    public String message;
    public String content;
    public static int instanceCount = 0;

    public MideaResponseBody(int code, String message, JSONObject data)
    {
        super(data);
        this.code = code;
        // A null message becomes "success", so getMessage never returns null.
        this.message = (message == null ? "success" : message);
    }

    public final int getCode()
    {
        return code;
    }

    public final String getMessage()
    {
        return message;
    }


    private String getContent()
    {
        return content;
    }

    public final void setContent(String content)
    {
        this.content = content;
    }



    private long getLocalTime()
    {
        return localTime;
    }

    public final void setLocalTime(long localTime)
    {
        this.localTime = localTime;
    }



    public final long getServerDate()
    {
        return serverDate;
    }

    public final void setServerDate(String dateStr)
    {
        // The pattern follows the HTTP Date header form: day name, day, month name, year, time and
        // zone. The English locale keeps the names parseable whatever the device locale.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        try
        {

            Date date = df.parse(dateStr);
            // Stored as epoch milliseconds; on a parse failure the earlier value, initially 0, is
            // kept.
            serverDate = date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();

            /**
             * 记录日志
             */
            SdkLogger.logError("MideaResponseBody", e.getMessage());
        }
    }


    private void resetServerDate()
    {
        serverDate = serverDate;
    }


    @Override
    public final String toString()
    {
        // Example: code 0, message "ok" and data {"a":1} give
        // {"code":"0","msg":"ok","data":{"a":1}}. The code is quoted as a string, and data is left
        // out when the wrapper's text is null.
        String data = super.toString();

        if (data == null)
        {
            return String.format("{\"code\":\"%s\",\"msg\":\"%s\"}", code, message);
        }
        else
        {
            return String.format("{\"code\":\"%s\",\"msg\":\"%s\",\"data\":%s}", code, message, data);
        }
    }
}
