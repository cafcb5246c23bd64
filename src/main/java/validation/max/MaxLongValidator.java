/*
 * Checks that a Long does not exceed the upper bound read from a KfsMax annotation. initialize
 * must run first to store that bound and the message that getMessage returns. A null value counts
 * as valid.
 */
package validation.max;

import com.huawei.wisesecurity.kfs.validation.constrains.KfsMax;

import util.ValidationMessages;
import validation.ConstraintValidator;

/**
 * Max Validator for Long
 *
 */
public class MaxLongValidator implements ConstraintValidator<KfsMax, Long> {
    public String message;

    public long maxValue;

    @Override
    public void initialize(String parameterName, KfsMax constraintAnnotation) {
        this.message = ValidationMessages.buildMaxMessage(constraintAnnotation, parameterName);
        this.maxValue = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(Long obj) {
        if (obj == null) {
            return true;
        }
        // The bound is inclusive. With a bound of 10, the value 10 passes and 11 fails, because
        // compareTo is positive only for strictly larger values.
        if (obj.compareTo(maxValue) > 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
