/*
 * Reflection helpers that read or write a field and call a method on a given class, including
 * private members, by calling setAccessible(true) before each access. Each operation comes in
 * layers: the base method takes a Class, a ByName wrapper resolves the class with Class.forName
 * first, and Quietly wrappers catch the failure, print its stack trace and return null or nothing.
 * Lookups use getDeclaredField and getDeclaredMethod, so only members declared directly on that
 * class are found, not inherited ones. For static members the target object may be null.
 */
package com.branoro.iot.msmart.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils2 {

    public static Object getFieldValue(Class cls, Object object, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Returns the value boxed for primitive fields; with a null object the field must be
        // static.
        return field.get(object);
    }

    public static Object invokeMethodWithTypes(Class cls, Object obj, String methodName,
                                               Class[] types, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Explicit types are needed when the target has primitive or supertype parameters, e.g.
        // int.class for a method taking int.
        Method method = cls.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object invokeMethod(Class cls, Object obj, String methodName, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // With no varargs passed, args is an empty array and the lookup finds a no-argument
        // method; only an explicit null array leaves types null.
        Class[] types = null;
        if (args != null) {
            types = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // Uses each argument's runtime class, so invokeMethod(cls, obj, "setCount", 5)
                // looks for setCount(Integer) rather than setCount(int), and a null argument
                // throws NullPointerException here.
                types[i] = args[i].getClass();
            }
        }

        Method method = cls.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object getFieldValueByName(String className, Object object, String fieldName)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // Class.forName with a single name uses the caller's class loader and initializes the
        // class, so its static initializers may run.
        return getFieldValue(Class.forName(className), object, fieldName);
    }

    public static Object invokeMethodWithTypesByName(String className, Object obj, String methodName, Class[] types, Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodWithTypes(Class.forName(className), obj, methodName, types, args);
    }

    public static Object invokeMethodByName(String className, Object obj, String methodName, Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(Class.forName(className), obj, methodName, args);
    }

    public static void setFieldValue(Class cls, Object object, String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    public static void setFieldValueByName(String className, Object object, String fieldName, Object value)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        setFieldValue(Class.forName(className), object, fieldName, value);
    }

    public static Object getFieldValueQuietly(Class cls, Object object, String fieldName) {
        try {
            // A null return means either the lookup failed or the field holds null; the two cases
            // cannot be told apart.
            return getFieldValue(cls, object, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeMethodWithTypesQuietly(Class cls, Object obj, String methodName, Class[] types, Object... args) {
        try {
            // A failure thrown inside the target method arrives wrapped in
            // InvocationTargetException and is swallowed here like a lookup failure, so null also
            // comes back from void methods.
            return invokeMethodWithTypes(cls, obj, methodName, types, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object getFieldValueQuietlyByName(String className, Object object, String fieldName) {
        try {
            // Only ClassNotFoundException is caught here, because the inner Quietly method already
            // handles the reflection exceptions.
            return getFieldValueQuietly(Class.forName(className), object, fieldName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeMethodWithTypesQuietlyByName(String className, Object obj, String methodName, Class[] types, Object... args) {
        try {
            return invokeMethodWithTypesQuietly(Class.forName(className), obj, methodName, types, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setFieldValueQuietly(Class cls, Object object, String fieldName, Object value) {
        try {
            // Failures, including a value of the wrong type, are printed and otherwise ignored, so
            // the caller gets no sign that the field was left unchanged.
            setFieldValue(cls, object, fieldName, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFieldValueQuietlyByName(String className, Object object, String fieldName, Object value) {
        try {
            setFieldValueQuietly(Class.forName(className), object, fieldName, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
