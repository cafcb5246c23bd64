/*
 * Reads and writes fields and invokes methods through reflection, making each member it finds
 * accessible. reflectMethod and reflectObject do one-off lookups on the target's own class, either
 * directly or by invoking Class.getDeclaredMethod or getDeclaredField through reflection. On any
 * failure they log it and return null or a default. ReflectFiled and ReflectMethod bind a class
 * and member name, search that class and its superclasses on first use, cache the outcome, and
 * offer throwing and non-throwing variants. The static get, set and invoke helpers build a fresh
 * binder on every call.
 */
package com.branoro.agent.common.utils;

import android.os.Build;

import com.branoro.agent.common.logger.ApmLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @desc 反射相关工具类
 */
public class ReflectUtils {
    public static final String TAG = "Apm.ReflectUtils";

    /**
     * With isHard, Class.getDeclaredMethod is itself fetched and invoked on the target's class, so
     * the lookup goes through Method.invoke; otherwise getDeclaredMethod is called directly. Both
     * search only the target's exact runtime class, not its superclasses. A null target fails
     * inside the try and returns null after logging.
     */
    public static Method reflectMethod(Object target, boolean isHard, String name, Class<?>... paramType) {
        if (isHard) {
            try {
                Method declaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
                // paramType must list the declared parameter types exactly. When no such method
                // exists, invoke wraps the NoSuchMethodException in an InvocationTargetException,
                // which the catch below logs.
                Method method = (Method) declaredMethod.invoke(target.getClass(), name, paramType);//通过反射调用getDeclaredMethod进行查找
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                ApmLog.e(TAG, e.toString() + "isHard=%s\n" + "%s", true, ApmUtil.printException(e));
            }
        } else {
            try {
                Method method = target.getClass().getDeclaredMethod(name, paramType);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                ApmLog.e(TAG, e.toString() + "isHard=%s\n" + "%s", false, ApmUtil.printException(e));
            }
        }
        return null;
    }

    public static Method reflectMethod(Object target, String name, Class<?>... paramType) {
        // Uses the indirect lookup up to API 29 (Q) and the direct one from API 30 on.
        boolean isHard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
        return reflectMethod(target, isHard, name, paramType);
    }

    /**
     * 获取指定实例对象的属性值
     *
     * @param target       指定的类对象实例
     * @param name         指定的属性名称
     * @param defaultValue 当捕获到异常时，返回的缺省值
     */
    public static <T> T reflectObject(Object target, String name, T defaultValue) {
        // Defaults to the indirect getDeclaredField lookup on every API level, unlike
        // reflectMethod, which picks by API level.
        boolean isHard = true;
        return reflectObject(target, name, defaultValue, isHard);
    }

    /**
     * 获取指定实例对象的属性值
     *
     * @param target       指定的类对象实例
     * @param name         指定的属性名称
     * @param defaultValue 当捕获到异常时，返回的缺省值
     * @param isHard       控制使用的反射方式
     */
    @SuppressWarnings("unchecked")
    public static <T> T reflectObject(Object target, String name, T defaultValue, boolean isHard) {
        if (null == target)
            return defaultValue;

        if (isHard) {
            try {
                Method declaredMethod = Class.class.getDeclaredMethod("getDeclaredField", String.class);
                Field field = (Field) declaredMethod.invoke(target.getClass(), name);
                field.setAccessible(true);
                // The cast is unchecked because of erasure, so a wrong T surfaces as a
                // ClassCastException at the caller, not here. A field holding null returns null.
                // defaultValue is used only for a null target or a failed lookup or read.
                T result = (T) field.get(target);
                return result;
            } catch (Exception e) {
                ApmLog.e(TAG, e.toString() + "isHard=%s\n" + "%s", true, ApmUtil.printException(e));
            }
        } else {
            try {
                // Only fields declared by the target's own runtime class are found; an inherited
                // field ends in defaultValue.
                Field field = target.getClass().getDeclaredField(name);
                field.setAccessible(true);
                T result = (T) field.get(target);
                return result;
            } catch (Exception e) {
                ApmLog.e(TAG, e.toString() + "isHard=%s\n" + "%s", false, ApmUtil.printException(e));
            }
        }
        return defaultValue;
    }

    /**
     * 获取对象的属性
     */
    public static class ReflectFiled<Type> {
        public static final String TAG = "ReflectFiled";

        /**
         * mClazz and mFieldName are fixed at construction, while mField and mInit are filled by
         * prepare. Every access goes through synchronized methods of the same instance.
         */
        public Class<?> mClazz;
        public String mFieldName;
        public Field mField;
        /**
         * Set after the first lookup whether or not a field was found, so a missing field is not
         * searched for again and mField stays null.
         */
        public boolean mInit;

        /**
         * 构造反射对象
         *
         * @param clazz     对象的类
         * @param fieldName 要反射的对象名
         */
        public ReflectFiled(Class<?> clazz, String fieldName) {
            // Rejects a null class or a null or empty name up front, so prepare never searches
            // with them.
            if (clazz == null || fieldName == null || fieldName.length() == 0) {
                throw new IllegalArgumentException("Both of invoker and fieldName can not be null or nil.");
            }

            mClazz = clazz;
            mFieldName = fieldName;
        }

        private synchronized void prepare() {
            if (mInit)
                return;

            Class<?> tmp = mClazz;
            // Walks from mClazz up the superclass chain and keeps the first field declared with
            // the name, so a subclass's field hides a parent's field of the same name.
            // getSuperclass returns null past Object, which ends the loop.
            while (tmp != null) {
                try {
                    Field field = tmp.getDeclaredField(mFieldName);
                    field.setAccessible(true);
                    mField = field;
                    break;
                } catch (Exception e) {
                    tmp = tmp.getSuperclass();
                }
            }

            mInit = true;
        }

        /**
         * 获取自动变量
         *
         * @return 变量的具体Type类型值
         * @throws NoSuchFieldException 对象的字段名找不到
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        public synchronized Type get() throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            return get(false);
        }

        /**
         * 获取自动变量，并且所有异常不会导致函数抛出异常
         *
         * @return 变量的具体Type类型值，如果发生异常，返回默认值
         */
        public synchronized Type getWithoutThrow() {
            // Returns null when the field is missing, unreadable or given a wrong argument. Each
            // of the three exceptions is logged and reported the same way.
            Type result = null;
            try {
                result = get(true);
            } catch (NoSuchFieldException e) {
                ApmLog.printErrAndReport(TAG, e, "getWithoutThrow(), exception occur :%s");
            } catch (IllegalAccessException e) {
                ApmLog.printErrAndReport(TAG, e, "getWithoutThrow(), exception occur :%s");
            } catch (IllegalArgumentException e) {
                ApmLog.printErrAndReport(TAG, e, "getWithoutThrow(), exception occur :%s");
            }
            return result;
        }

        /**
         * 获取自动变量
         *
         * @param quiet 是否没有这个字段时不抛出异常
         * @return 变量的具体Type类型值
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        public synchronized Type get(boolean quiet) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            // Passes null as the receiver, so this form reads a static field.
            prepare();
            if (mField != null) {
                try {
                    return (Type) mField.get(null);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("unable to cast object");
                }
            }

            // Without quiet, a missing field throws NoSuchFieldException. With quiet, it logs a
            // warning and returns null, which callers cannot tell apart from a field whose value
            // is null.
            if (!quiet)
                throw new NoSuchFieldException();

            ApmLog.w(TAG, String.format("Field %s is no exists.", mFieldName));
            return null;
        }

        /**
         * 获取变量的值,并且所有异常不会导致函数抛出异常
         *
         * @param instance 进行反射字段的对象实例
         * @return 变量的具体Type类型值，如果发生异常，返回默认值
         */
        public synchronized Type getWithoutThrow(Object instance) {
            Type result = null;
            try {
                result = get(true, instance);
            } catch (NoSuchFieldException e) {
                ApmLog.printErrAndReport(TAG, e, "getWithoutThrow(Object instance), exception occur :%s");
            } catch (IllegalAccessException e) {
                ApmLog.printErrAndReport(TAG, e, "getWithoutThrow(Object instance), exception occur :%s");
            } catch (IllegalArgumentException e) {
                ApmLog.printErrAndReport(TAG, e, "getWithoutThrow(Object instance), exception occur :%s");
            }
            return result;
        }

        /**
         * 获取变量的值
         *
         * @param instance 进行反射字段的对象实例
         * @return 变量的具体Type类型值
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         */
        public synchronized Type get(Object instance) throws NoSuchFieldException, IllegalAccessException {
            return get(false, instance);
        }

        /**
         * 获取变量的值
         *
         * @param quiet    是否没有这个字段时不抛出异常
         * @param instance 进行反射字段的对象实例
         * @return 变量的具体Type类型值
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        public synchronized Type get(boolean quiet, Object instance) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            prepare();
            if (mField != null) {
                try {
                    // For an instance field, instance must be an object of mClazz or a subclass.
                    // For a static field, instance is ignored.
                    return (Type) mField.get(instance);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("unable to cast object");
                }
            }

            if (!quiet)
                throw new NoSuchFieldException();

            ApmLog.w(TAG, String.format("Field %s is no exists.", mFieldName));
            return null;
        }

        /**
         * 赋值自动字段
         *
         * @param val 指定变量的值
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         */
        public synchronized boolean set(Type val) throws NoSuchFieldException, IllegalAccessException {
            // Writes a static field, passing null as the receiver, and throws when the field is
            // missing.
            return set(null, val, false);
        }

        /**
         * 赋值自动字段，并且所有异常不会导致函数抛出异常
         *
         * @param val 指定变量的值
         * @return 返回赋值是否成功
         */
        public synchronized boolean setWithoutThrow(Type val) {
            boolean result = false;
            try {
                // Quiet mode turns a missing field into false. A type mismatch from Field.set
                // still throws IllegalArgumentException, which is caught here and also gives
                // false.
                result = set(null, val, true);
            } catch (NoSuchFieldException e) {
                ApmLog.printErrAndReport(TAG, e, "setWithoutThrow(Type val), exception occur :%s");
            } catch (IllegalAccessException e) {
                ApmLog.printErrAndReport(TAG, e, "setWithoutThrow(Type val), exception occur :%s");
            } catch (IllegalArgumentException e) {
                ApmLog.printErrAndReport(TAG, e, "setWithoutThrow(Type val), exception occur :%s");
            }
            return result;
        }

        /**
         * 赋值指定实例对象的对应字段的值
         *
         * @param instance 进行反射字段的对象实例
         * @param val      指定变量的值
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        public synchronized boolean set(Object instance, Type val) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            return set(instance, val, false);
        }

        /**
         * 赋值指定实例对象的对应字段的值
         *
         * @param instance 进行反射字段的对象实例
         * @param val      指定变量的值
         * @return 赋值是否成功
         */
        public synchronized boolean setWithoutThrow(Object instance, Type val) {
            boolean result = false;
            try {
                result = set(instance, val, true);
            } catch (NoSuchFieldException e) {
                ApmLog.printErrAndReport(TAG, e, "setWithoutThrow(Object instance, Type val), exception occur :%s");
            } catch (IllegalAccessException e) {
                ApmLog.printErrAndReport(TAG, e, "setWithoutThrow(Object instance, Type val), exception occur :%s");
            } catch (IllegalArgumentException e) {
                ApmLog.printErrAndReport(TAG, e, "setWithoutThrow(Object instance, Type val), exception occur :%s");
            }
            return result;
        }

        /**
         * 赋值指定实例对象的对应字段的值
         *
         * @param instance 进行反射字段的对象实例，静态字段传null
         * @param val      指定变量的值
         * @param quite    是否函数不抛出异常
         * @return 赋值是否成功
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         */
        public synchronized boolean set(Object instance, Type val, boolean quite) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            prepare();
            if (mField != null) {
                // Field.set unwraps a boxed value for a primitive field. A value of the wrong type
                // throws IllegalArgumentException even when quite is true.
                mField.set(instance, val);
                return true;
            }

            if (!quite)
                throw new NoSuchFieldException("Method " + mFieldName + " is not exists.");

            ApmLog.w(TAG, String.format("Field %s is no exists.", mFieldName));
            return false;
        }
    }

    /**
     * 获取和执行自动变量相关的函数
     */
    public static class ReflectMethod {
        public static final String TAG = "ReflectFiled";

        public Class<?> mClazz;
        /**
         * The types must match the declared parameters exactly, for example int.class rather than
         * Integer.class for an int parameter. A null array is treated by getDeclaredMethod as no
         * parameters.
         */
        public Class[] mParameterTypes;
        public String mMethodName;
        public Method mMethod;
        /**
         * Like the field binder, this is marked done even when nothing matched, so mMethod then
         * stays null for good.
         */
        public boolean mInit;

        /**
         * 构造反射对象
         *
         * @param clazz     对象的类
         * @param fieldName 要反射的函数名
         */
        public ReflectMethod(Class<?> clazz, String fieldName, Class<?> ... types) {
            if (clazz == null || fieldName == null || fieldName.length() == 0) {
                throw new IllegalArgumentException("Both of invoker and fieldName can not be null or nil.");
            }

            mClazz = clazz;
            mMethodName = fieldName;
            mParameterTypes = types;
        }

        private synchronized void prepare() {
            if (mInit)
                return;

            Class<?> tmp = mClazz;
            while (tmp != null) {
                try {
                    // Each class in the chain is asked for a method with this name and exact
                    // parameter list. The first match, searching from mClazz upward, is kept.
                    Method method = tmp.getDeclaredMethod(mMethodName, mParameterTypes);
                    method.setAccessible(true);
                    mMethod = method;
                    break;
                } catch (Exception e) {
                    tmp = tmp.getSuperclass();
                }
            }

            mInit = true;
        }

        /**
         * 调用自动变量函数
         *
         * @return 函数返回值的具体值
         * @throws NoSuchFieldException 函数名找不到
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         * @throws InvocationTargetException
         */
        public synchronized <T> T invoke(Object instance, Object ... args) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Throws NoSuchFieldException, not NoSuchMethodException, when the method is missing.
            return invoke(instance, false, args);
        }

        /**
         * 调用自动变量函数，并且所有异常不会导致函数抛出异常
         *
         * @return 函数返回值的具体值，失败时返回Null
         */
        public synchronized <T> T invokeWithoutThrow(Object instance, Object ... args) {
            T result = null;
            try {
                // An InvocationTargetException here wraps an exception thrown by the called method
                // itself. Like the lookup and access failures, it is logged and turns into a null
                // result.
                result = invoke(instance, true, args);
            } catch (NoSuchFieldException e) {
                ApmLog.printErrAndReport(TAG, e, "invokeWithoutThrow, exception occur :%s");
            } catch (IllegalAccessException e) {
                ApmLog.printErrAndReport(TAG, e, "invokeWithoutThrow, exception occur :%s");
            } catch (IllegalArgumentException e) {
                ApmLog.printErrAndReport(TAG, e, "invokeWithoutThrow, exception occur :%s");
            } catch (InvocationTargetException e) {
                ApmLog.printErrAndReport(TAG, e, "invokeWithoutThrow, exception occur :%s");
            }
            return result;
        }

        /**
         * 调用自动变量函数
         *
         * @param quiet 是否没有这个函数时不抛出异常
         * @return 函数返回值的具体值
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws IllegalArgumentException
         * @throws InvocationTargetException
         */
        public synchronized <T> T invoke(Object instance, boolean quiet, Object ... args) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            prepare();
            if (mMethod != null) {
                // instance is ignored for a static method, and args fill the method's parameters
                // in order. The result is cast to T without a check.
                return (T) mMethod.invoke(instance, args);
            }

            if (!quiet)
                throw new NoSuchFieldException("Method " + mMethodName + " is not exists.");
            // In quiet mode a missing method gives null, the same result as a method that returned
            // null or void.
            ApmLog.w(TAG, "Field %s is no exists", mMethodName);

            return null;
        }
    }

    /**
     * Each helper builds a new binder, so the superclass search runs again on every call, and the
     * String named method is a field name for get and set. This form reads a static field.
     */
    public static <T> T get(Class<?> clazz, String method) throws Exception{
        return (new ReflectFiled<T>(clazz, method)).get();
    }

    /**
     * Writes a static field and returns true on success; any failure throws.
     */
    public static boolean set(Class<?> clazz, String method, Object val) throws Exception{
        return (new ReflectFiled<Object>(clazz, method)).set(val);
    }

    /**
     * Reads an instance field declared on clazz or one of its superclasses.
     */
    public static <T> T get(Class<?> clazz, String method, Object instance) throws Exception{
        return (new ReflectFiled<T>(clazz, method)).get(instance);
    }

    public static boolean set(Class<?> clazz, String method, Object instance, Object val) throws Exception{
        return (new ReflectFiled<Object>(clazz, method)).set(instance, val);
    }

    /**
     * Looks the method up on clazz and its superclasses, then calls it on instance, which is null
     * for a static method.
     */
    public static <T> T invoke(Class<?> clazz, String method, Object instance, Object ... args) throws Exception{
        // Parameter types are taken from the runtime classes of args, so they must match the
        // declaration exactly.
        return (T) (new ReflectMethod(clazz, method, argTypes(args))).invoke(instance, args);
    }

    /**
     * A null args array gives no parameter types. A null element becomes Object.class, which
     * matches only a parameter declared as Object. Example: (5, null) gives {Integer.class,
     * Object.class}, so a method declared (int, Object) is not found.
     */
    private static Class<?>[] argTypes(Object... args) {
        if (args == null)
            return new Class<?>[0];
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? Object.class : args[i].getClass();
        }
        return types;
    }
}
