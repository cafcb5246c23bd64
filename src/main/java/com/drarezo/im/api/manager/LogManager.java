package com.drarezo.im.api.manager;

/** Logging of the IM engine, and the record of users who logged in on this device. */
public interface LogManager {
    void v(String msg, Object... args);

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

    void e(String msg, Object... args);

    void e(Throwable throwable);

    boolean existsLoginUser(String username);

    void saveLoginHistory(String username, String empId);
}
