/*
 * Builds a POST request whose body is a set of form parameters, kept both as an ordered list and
 * as a map keyed by name. Every add goes through addEntry, which checks the inherited locked flag
 * and keeps the two collections in step. openStream turns the parameters into a URL-encoded body
 * through toFormString and then hands off to the base class stream. The nested Param class holds
 * one name/value pair and also static reflection helpers; their "Safe" variants print the stack
 * trace and return null instead of throwing.
 */
package com.branoro.iot.msmart.common.http.params;

import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PostRequest extends BaseRequest2 {

    /**
     * params fixes the order of the body and paramMap gives lookup by name; both hold the same
     * Param objects, so changing a value found through the map also changes the body.
     */
    public List<Param> params = new CopyOnWriteArrayList<>();
    public Map<String, Param> paramMap = new ConcurrentHashMap<>();

    public PostRequest(String url, ResponseParser<?> responseParser) {
        super(url, responseParser);
    }

    private void addEntry(Param param) {
        // While the request is locked, adds are silently dropped.
        if (!locked) {
            // A name that is null or only whitespace is rejected; for example "  " trims to length
            // 0 and throws.
            if (Param.getName(param) == null || Param.getName(param).trim().length() == 0) {
                throw new IllegalArgumentException("Params name is null!");
            }
            Param stored = paramMap.get(Param.getName(param));
            if (stored == null) {
                params.add(param);
                paramMap.put(Param.getName(param), param);
                return;
            }
            // A duplicate name overwrites the stored value in place and keeps its position: adding
            // a=1, b=2, then a=3 gives "a=3&b=2".
            Param.setValue(stored, Param.getValue(param));
        }
    }

    private void addParams(Map<String, String> map) {
        // A null or empty map does nothing; each entry goes through addParam, so the lock and
        // duplicate rules still hold, and the order follows the map's key iteration.
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                addParam(key, map.get(key));
            }
        }
    }

    private void clearParams() {
        // Both collections are cleared together so the list and the map never disagree.
        params.clear();
        paramMap.clear();
    }

    private void removeParam(String name) {
        // The param is removed from both collections; a locked request, a null name or an unknown
        // name leaves everything unchanged.
        if (!locked && name != null) {
            Param param = paramMap.get(name);
            if (param != null) {
                params.remove(param);
                paramMap.remove(name);
            }
        }
    }

    private String getParamValue(String name) {
        Param param = paramMap.get(name);
        if (param != null) {
            return Param.getValue(param);
        }
        // Null is returned both for an unknown name and for a param whose stored value is null.
        return null;
    }

    public static class Param {
        public String name;
        public String value;

        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public static Object getField(
            Class cls, Object obj, String name)
            throws IllegalAccessException, NoSuchFieldException {
            // getDeclaredField finds only fields declared on cls itself, not inherited ones;
            // setAccessible lets private fields be read.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        }

        public static Object invokeMethod(
            Class cls, Object obj, String name, Class[] parameterTypes, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Method method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(obj, args);
        }

        public static Object invokeMethodByArgs(
            Class cls, Object obj, String name, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            // Parameter types come from the runtime classes of the args, so an Integer argument
            // matches m(Integer) but not m(int); a null element throws NullPointerException at
            // getClass.
            Class[] classes = null;
            if (args != null) {
                classes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    classes[i] = args[i].getClass();
                }
            }
            Method method = cls.getDeclaredMethod(name, classes);
            method.setAccessible(true);
            return method.invoke(obj, args);
        }

        public static Object getFieldByName(
            String className, Object obj, String name)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
            Class cls = Class.forName(className);
            return getField(cls, obj, name);
        }

        public static Object invokeMethodByName(
            String className, Object obj, String name, Class[] parameterTypes, Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Class cls = Class.forName(className);
            return invokeMethod(cls, obj, name, parameterTypes, args);
        }

        public static Object invokeMethodByNameArgs(
            String className, Object obj, String name, Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Class cls = Class.forName(className);
            return invokeMethodByArgs(cls, obj, name, args);
        }

        public static String getName(Param param) {
            return param.name;
        }

        public static String setValue(Param param, String value) {
            // The assignment expression returns the new value.
            return param.value = value;
        }

        public static void setField(
            Class cls, Object obj, String name, Object value)
            throws IllegalAccessException, NoSuchFieldException {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(obj, value);
        }

        public static void setFieldByName(
            String className, Object obj, String name, Object value)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
            Class cls = Class.forName(className);
            setField(cls, obj, name, value);
        }

        public static Object getFieldSafe(Class cls, Object obj, String name) {
            // Every exception is caught, so a null result can mean either a failure or a field
            // that really holds null.
            try {
                return getField(cls, obj, name);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static Object invokeMethodSafe(Class cls, Object obj, String name, Class[] parameterTypes, Object... args) {
            try {
                return invokeMethod(cls, obj, name, parameterTypes, args);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public static Object getFieldSafeByName(String className, Object obj, String name) {
            try {
                // Only a failed class lookup is handled here; any other failure is handled inside
                // getFieldSafe.
                Class cls = Class.forName(className);
                return getFieldSafe(cls, obj, name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static Object invokeMethodSafeByName(String className, Object obj, String name, Class[] parameterTypes, Object... args) {
            try {
                Class cls = Class.forName(className);
                return invokeMethodSafe(cls, obj, name, parameterTypes, args);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String getValue(Param param) {
            return param.value;
        }

        public static void setFieldSafe(Class cls, Object obj, String name, Object value) {
            try {
                setField(cls, obj, name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void setFieldSafeByName(String className, Object obj, String name, Object value) {
            try {
                Class cls = Class.forName(className);
                setFieldSafe(cls, obj, name, value);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public final void addParam(String name, String value) {
        addEntry(new Param(name, value));
    }

    public final Map<String, String> toMap() {
        // The result is a HashMap, so parameter order is lost; names are already unique because
        // addEntry merges duplicates.
        Map<String, String> map = new HashMap<>();
        for (Param param : params) {
            map.put(Param.getName(param), Param.getValue(param));
        }
        return map;
    }

    // The request body is the form-encoded parameter string.
    @Override
    public final InputStream openStream() throws FileNotFoundException {
        // getBytes uses the platform default charset. Names and values are URL-encoded as UTF-8
        // by toFormString.
        byte[] bytes = toFormString().getBytes();
        // With no parameters the bytes are empty and inputStream is left as it was, so the base
        // class decides what stream is returned.
        if (bytes.length > 0) {
            inputStream = new ByteArrayInputStream(bytes);
        }
        return super.openStream();
    }

    public final String toFormString() {
        StringBuilder sb = new StringBuilder();
        for (Param param : params) {
            // Each pair gets a leading "&" and the first one is stripped at the end: a=1 and b="x
            // y" give "&a=1&b=x+y", which becomes "a=1&b=x+y". URLEncoder turns a literal "&" into
            // %26, so replaceFirst can only hit the leading separator. An empty list yields "".
            sb.append("&");
            sb.append(
                String.format("%s=%s", new Object[]{encode(Param.getName(param)), encode(Param.getValue(param))})
            );
        }
        return sb.toString().replaceFirst("&", "");
    }

    private static String encode(String s) {
        try {
            // String.valueOf turns a null name or value into the text "null", which is then sent
            // as-is. UTF-8 is always supported on the Java platform, so the catch only wraps the
            // checked exception.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Renders the request line, then one "name:value" line per header, then a blank CRLF line,
        // then the form body.
        StringBuilder sb = new StringBuilder();
        sb.append("\r\nPOST");
        sb.append("  ");
        sb.append(getUrl());
        sb.append("   1.0");
        sb.append("\r\n");
        for (String key : getHeaders().getHeaders().keySet()) {
            sb.append(key);
            sb.append(":");
            sb.append(getHeaders().getHeader(key));
            sb.append("\r\n");
        }
        sb.append("\r\n");
        sb.append(toFormString());
        return sb.toString();
    }
}
