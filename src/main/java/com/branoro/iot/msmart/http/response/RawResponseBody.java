/*
 * Wraps plain response text in a JsonWrapper; toString returns the text unchanged, without the
 * code and msg envelope that MideaResponseBody adds.
 */
package com.branoro.iot.msmart.http.response;

import com.branoro.iot.msmart.network.JsonWrapper;

public final class RawResponseBody extends JsonWrapper
{
    public String text;

    public RawResponseBody(String text)
    {
        this.text = text;
    }

    @Override
    public final String toString()
    {
        return this.text;
    }
}
