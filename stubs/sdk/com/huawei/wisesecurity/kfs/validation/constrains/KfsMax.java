// Stand-in for Huawei's wisesecurity kfs library (HMS internals), which no registry serves:
// the constraint annotation for a number at most value.
package com.huawei.wisesecurity.kfs.validation.constrains;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface KfsMax {
    String message() default "";
    long value();
}
