package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;

/**
 * to parser the result data of each query response result.
 */

public abstract class ResultParser2 {
    /**
     * Returns the parsed result, which subclasses may return as null when the payload is too
     * short; callers must check before use.
     */
    public abstract ResultParser2 parse(WifiDatagram data);

}
