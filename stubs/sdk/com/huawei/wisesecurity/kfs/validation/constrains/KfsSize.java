// Stand-in for Huawei's wisesecurity kfs library (HMS internals), which no registry serves:
// the constraint annotation for a size of a string, array, collection or map between min and max (inclusive).
package com.huawei.wisesecurity.kfs.validation.constrains;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface KfsSize {
    String message() default "";
    int min() default 0;
    int max() default Integer.MAX_VALUE;
}
