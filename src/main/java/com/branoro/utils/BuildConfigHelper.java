package com.branoro.utils;

import androidx.annotation.NonNull;

import javax.annotation.Nullable;

public class BuildConfigHelper {
  public static final String PACKAGE_NAME = "com.branoro.connect";


  public static String string(@NonNull String key) {
    return string(key, null);
  }

  public static Integer intV(@NonNull String key) {
    return intV(key, null);
  }

  public static boolean booleanV(@NonNull String key, boolean _default) {
    try {
      Class<?> cls = Class.forName("h.i0.z.a");
      return (Boolean) cls.getField(key.toUpperCase()).get(null);
    } catch (Exception e) {
      e.printStackTrace();
      return _default;
    }
  }

  public static Integer intV(@NonNull String key, @Nullable Integer _default) {
    try {
      Class<?> cls = Class.forName("h.i0.z.a");
      return (Integer) cls.getField(key.toUpperCase()).get(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return _default;
  }

  public static String string(@NonNull String key, @Nullable String _default) {
    try {
      Class<?> cls = Class.forName("h.i0.z.a");
      return cls.getField(key.toUpperCase()).get(null).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return _default;
  }
}
