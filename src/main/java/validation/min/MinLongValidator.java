/*
 * Checks that a Long is not below the lower bound read from a KfsMin annotation. initialize must
 * run first to store that bound and the message that getMessage returns. A null value counts as
 * valid.
 */
package validation.min;

import com.huawei.wisesecurity.kfs.validation.constrains.KfsMin;

import util.ValidationMessages;
import validation.ConstraintValidator;

/**
 * Min Validator for Long
 *
 */
public class MinLongValidator implements ConstraintValidator<KfsMin, Long> {
    public String message;

    public long minValue;

    @Override
    public void initialize(String parameterName, KfsMin constraintAnnotation) {
        this.message = ValidationMessages.buildMinMessage(constraintAnnotation, parameterName);
        this.minValue = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(Long obj) {
        if (obj == null) {
            return true;
        }
        // The bound is inclusive. With a bound of -3, the value -3 passes and -4 fails, because
        // compareTo is negative only for strictly smaller values.
        if (obj.compareTo(minValue) < 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
