/*
 * Checks that an Integer is not below the lower bound from a KfsMin annotation. initialize must
 * run first: it stores the bound and builds the failure message that getMessage returns. A null
 * value passes.
 */
package validation.min;

import com.huawei.wisesecurity.kfs.validation.constrains.KfsMin;

import util.ValidationMessages;
import validation.ConstraintValidator;

/**
 * Min Validator for Integer
 *
 */
public class MinIntegerValidator implements ConstraintValidator<KfsMin, Integer> {
    public String message;

    public long minValue;

    @Override
    public void initialize(String parameterName, KfsMin constraintAnnotation) {
        this.message = ValidationMessages.buildMinMessage(constraintAnnotation, parameterName);
        this.minValue = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(Integer obj) {
        if (obj == null) {
            return true;
        }
        // a bound at or above Integer.MAX_VALUE rejects every int
        if (minValue >= Integer.MAX_VALUE) {
            return false;
        }
        // Bounds below Integer.MAX_VALUE are narrowed to int through their decimal text, and only
        // a strictly smaller value fails. For example, a bound of 5 accepts 5 and rejects 4.
        if (obj.compareTo(Integer.parseInt("" + minValue)) < 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
