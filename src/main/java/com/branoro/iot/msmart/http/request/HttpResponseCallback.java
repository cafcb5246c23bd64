/*
 * Turns a TokenRefreshRequest's HTTP response into MSDataCallback calls, first publishing the
 * exchange as an SDK event. The route depends on whether MSClientContext holds a global error
 * handler. With a handler, a business error code on a 200 response is offered to that handler once
 * per request, guarded by the request's tokenRefreshed flag. Without a handler, a token error code
 * triggers a token refresh and a synchronous resend whose body replaces the first one. Either way,
 * a 200 body is stamped with the start time, the request URL and the server Date before it is
 * delivered.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.MSTokenRefresh;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import org.json.JSONObject;

public final class HttpResponseCallback implements ResponseCallback
{
    public TokenRefreshRequest request;
    public MSDataCallback dataCallback;

    public HttpResponseCallback(TokenRefreshRequest request, MSDataCallback dataCallback)
    {
        this.request = request;
        this.dataCallback = dataCallback;
    }

    @Override
    public final void onResponse(BaseRequest2 sender, HttpResponse m)
    {
        // Any exception while building the report, such as a null body making toString fail, is
        // logged and does not stop delivery below.
        try {
        	Object responseBody = m.getBody();
        	
        	// In the event, reqTime receives the response end time and timeCost receives the start
        	// time, following dispatchHttpEvent's parameter order.
        	TokenRefreshRequest.dispatchHttpEvent(
        			this.request,
        			this.request.getUrl(),
        			this.request.getHeaders().getHeaders(),
        			this.request.getBody().getJson(),
        			m.getEndTime(),
        			this.request.getRequestMethod(),
        			responseBody.toString(),
        			m.getHeaders().getHeaders(),
        			m.getStatusCode(),
        			m.getStatusMessage(),
        			m.getStartTime()
        			);
		} catch (Exception e) {
			e.printStackTrace();
			
			/**
			 * 错误
			 */
            SdkLogger.logError("http response report error", "message = " + e.getMessage());
		}
        
        MSInterface.MSGlobalErrorHandler handler = MSClientContext.getInstance().getErrorHandler();
        if(handler != null)
        {
            if (m.getStatusCode() == 200)
            {
                MideaResponseBody mideaData = (MideaResponseBody) m.getBody();

                // With a handler present, a null 200 body is error 9005; the no-handler branch
                // substitutes an empty body instead.
                if (mideaData == null)
                {
                    dataCallback.onError(new MSErrorMessage(9005, "body is null", m.getBody()));
                    return;
                }

                // Stamping comes before the business-code check, so the handler and the callback
                // both see the URL, start time and server date.
                mideaData.setLocalTime(m.getStartTime());
                mideaData.setContent(request.getUrl());
                mideaData.setServerDate(m.getHeaders().getHeader("Date"));

                // Business codes 0 and 200 count as success; any other code, such as 401, is
                // offered to the handler.
                if (mideaData.getCode() != 0 && mideaData.getCode() != 200)
                {
                    // The tokenRefreshed flag allows one accepted handler attempt per request:
                    // once it is set, later responses for the same request fall through to
                    // onComplete.
                    if (handler != null && !TokenRefreshRequest.isTokenRefreshed(request))
                    {
                        // the global handler gets one chance to handle the business error
                        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.NETWORK, MSErrorCode.SrcCode.SRC_IOT, 0);
                        MSErrorMessage errorMessage = new MSErrorMessage(errCode, mideaData.getCode(), mideaData.getMessage(), mideaData);

                        // On true, nothing more is called on dataCallback here; the handler was
                        // given the request and the callback along with the error.
                        if (handler.handleError(errorMessage, request, this.dataCallback))
                        {
                            TokenRefreshRequest.markTokenRefreshed(request, true);
                            return;
                        }
                    }
                }

                // Reached for success codes, when the flag is already set, or when the handler
                // returned false, so business errors arrive through onComplete.
                this.dataCallback.onComplete(mideaData);
            }
            else
            {
                // Status -2 is reported twice: the handler gets a 9003 error, and dataCallback
                // then receives its own 9003 error whatever the handler did.
                if (-2 == m.getStatusCode())
                {
                    if (handler != null)
                    {
                        MSErrorMessage errorMessage = new MSErrorMessage(9003,
                                m.getStatusMessage());
                        handler.handleError(errorMessage, request, this.dataCallback);
                    }

                    MSErrorMessage error = new MSErrorMessage(9003, m.getStatusMessage());

                    dataCallback.onError(error);

                }
                else
                {
                    dataCallback.onError(new MSErrorMessage(m.getStatusCode(), m.getStatusMessage(), m.getBody()));
                }
            }
        }
        else
        {

            if (m.getStatusCode() == 200)
            {
                MideaResponseBody mideaData = (MideaResponseBody) m.getBody();

                if (mideaData != null)
                {
                    mideaData.setLocalTime(m.getStartTime());
                    mideaData.setContent(request.getUrl());
                    mideaData.setServerDate(m.getHeaders().getHeader("Date"));

                    int code = mideaData.getCode();

                    // Token codes come from the request's HttpRequestConfig, which was chosen when
                    // the request was built.
                    if (TokenRefreshRequest.handlerOf(request).getTokenCodes().contains(code))
                    {
                        try
                        {

                            MSTokenRefresh tokenRefresher = MSClientContext.getInstance().getTokenRefresher();
                            // A null refresher, a false result or any exception in this block
                            // leaves mideaData as the first response's body.
                            if (tokenRefresher != null && tokenRefresher.refreshToken())
                            {
                                // The new token replaces the accessToken header before
                                // prepareRetry and the resend, so the retried request carries it.
                                request.getHeaders().setHeader("accessToken", MSClientContext.getInstance().getToken());

                                request.prepareRetry();

                                // The resend passes no executor and no callback, so its result is
                                // read back from the sender instead of arriving here again.
                                sender.send(null, null);

                                HttpResponse httpResponse = null;


                                // Reading the raw response bypasses
                                // TokenRefreshRequest.getResponse, which would otherwise run a
                                // second refresh and resend on top of this one.
                                if (sender instanceof TokenRefreshRequest)
                                {
                                    TokenRefreshRequest refreshRequest = (TokenRefreshRequest) sender;
                                    httpResponse = refreshRequest.getRawResponse();
                                }
                                else
                                {
                                    httpResponse = sender.getResponse();
                                }
                                mideaData = (MideaResponseBody) httpResponse.getBody();
                                // A null retry body makes these setters throw; the empty catch
                                // leaves mideaData null so that the fallback below supplies a
                                // body.
                                try
                                {
                                    mideaData.setLocalTime(httpResponse.getStartTime());
                                    mideaData.setContent(request.getUrl());
                                    // The server date still comes from the first response's
                                    // headers, not from the retry.
                                    mideaData.setServerDate(m.getHeaders().getHeader("Date"));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }

                }

                if (mideaData == null)
                {
                    // The fallback has empty data and uses the HTTP status as its code, for
                    // example 200 with the status text, or "success" when that text is null.
                    mideaData = new MideaResponseBody(m.getStatusCode(), m.getStatusMessage(), new JSONObject());
                }

                dataCallback.onComplete(mideaData);
            }
            else
            {
                // Without a handler, every non-200 status, -2 included, goes straight to onError.
                dataCallback.onError(new MSErrorMessage(m.getStatusCode(), m.getStatusMessage(), m.getBody()));
            }
        }

    }
}
