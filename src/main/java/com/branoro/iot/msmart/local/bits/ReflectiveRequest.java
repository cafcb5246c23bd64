/*
 * Turns a received datagram into a parsed object by creating a new instance of the stored parser
 * class through its no-argument constructor and calling its parse method; a null class yields null
 * and reflective construction failures propagate.
 */
package com.branoro.iot.msmart.local.bits;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.local.parser.ResultParser2;

/**
 * * 反射请求
 * * 调用泛型类{@link ResultParser2} 的parse返回对象
 */
public final class ReflectiveRequest<V extends ResultParser2> extends RequestProcessor {

    public final Class<V> requestClass;

    public ReflectiveRequest(Class<V> requestClass) {
        this.requestClass = requestClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final V execute(WifiDatagram wifiDatagram) throws IllegalAccessException, InstantiationException {
        if (requestClass != null) {
            // A new parser is built for each call, so no parse state carries over between
            // datagrams.
            V v = requestClass.newInstance();
            return (V) v.parse(wifiDatagram);
        }
        return null;
    }

    @Override
    public final Object executeObject(WifiDatagram wifiDatagram) throws IllegalAccessException, InstantiationException {
        if (requestClass != null) {
            V instance = requestClass.newInstance();
            return instance.parse(wifiDatagram);
        }
        return null;
    }

}
