/*
 * Builds a new parser from the stored class for each datagram and returns what its parse produces,
 * or null when no class is set.
 */
package com.branoro.iot.msmart.local.bits;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.local.parser.ResultParser2;

public class RequestProcessor {

    public Class requestClass;

    public RequestProcessor() {
    }

    public RequestProcessor(Class requestClass) {
        this();
        this.requestClass = requestClass;
    }

    public ResultParser2 execute(WifiDatagram wifiDatagram) throws IllegalAccessException, InstantiationException {
        if (requestClass != null) {
            // The class needs an accessible no-argument constructor, and a class that is not a
            // parser fails the cast.
            ResultParser2 instance = (ResultParser2) requestClass.newInstance();
            return instance.parse(wifiDatagram);
        }
        return null;
    }

    public Object executeObject(WifiDatagram wifiDatagram) throws IllegalAccessException, InstantiationException {
        // Subclasses that override execute change this result too, since it only delegates.
        return execute(wifiDatagram);
    }
}
