/*
 * Adapts a caller's MSCallback so that the outcome of a CertRequester request is routed through
 * CertRequester.notifyComplete and notifyError. Those methods pass the result, with the original
 * callback, to the requester's own notifySuccess or notifyError.
 */
package com.branoro.iot.msmart.cert.session;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class CertCallbackWrapper implements MSCallback
{
    public MSCallback callback;
    public CertRequester requester;

    public CertCallbackWrapper(CertRequester requester, MSCallback callback)
    {
        this.requester = requester;
        this.callback = callback;
    }

    @Override
    public void onComplete()
    {
        CertRequester.notifyComplete(requester, callback);
    }

    @Override
    public void onError(MSErrorMessage errorMsg)
    {
        CertRequester.notifyError(requester, callback, errorMsg);
    }
}
