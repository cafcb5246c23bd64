package util;

import com.huawei.wisesecurity.kfs.validation.constrains.KfsMax;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsMin;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsNotEmpty;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsSize;

/**
 * The message a failed constraint reports: the annotation's own message when it has one, else
 * one naming the parameter and the bound it broke.
 */
public final class ValidationMessages {
    private ValidationMessages() {
    }

    private static String orDefault(String message, String fallback) {
        return message == null || message.isEmpty() ? fallback : message;
    }

    public static String buildSizeMessage(KfsSize size, String parameterName) {
        return orDefault(size.message(),
                parameterName + " size must be between " + size.min() + " and " + size.max());
    }

    public static String buildMinMessage(KfsMin min, String parameterName) {
        return orDefault(min.message(), parameterName + " must be greater than or equal to " + min.value());
    }

    public static String buildMaxMessage(KfsMax max, String parameterName) {
        return orDefault(max.message(), parameterName + " must be less than or equal to " + max.value());
    }

    public static String buildNotEmptyMessage(KfsNotEmpty notEmpty, String parameterName) {
        return orDefault(notEmpty.message(), parameterName + " must not be empty");
    }
}
