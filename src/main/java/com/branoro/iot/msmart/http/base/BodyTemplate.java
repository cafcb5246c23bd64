/*
 * Base for request bodies: subclasses supply serialize(), and the static defaults give an empty
 * charset and null headers.
 */
package com.branoro.iot.msmart.http.base;

import java.util.HashMap;

public abstract class BodyTemplate
{

    public abstract String serialize();

    public static String defaultCharset()
    {
        return "";
    }

    public static HashMap<String, String> defaultHeaders()
    {
        return null;
    }

}
