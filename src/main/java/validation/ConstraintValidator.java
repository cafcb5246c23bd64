package validation;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;

import java.lang.annotation.Annotation;

/**
 * Checks one value against one constraint annotation: initialize reads the annotation for the
 * named parameter, isValid tests a value, getMessage tells what a failing value broke.
 */
public interface ConstraintValidator<A extends Annotation, T> {
    void initialize(String parameterName, A constraintAnnotation) throws KfsValidationException;

    boolean isValid(T value);

    String getMessage();
}
