/*
 * Checks that an Integer does not exceed the upper bound from a KfsMax annotation. initialize must
 * run first: it stores the bound and builds the failure message that getMessage returns. A null
 * value passes.
 */
package validation.max;

import com.huawei.wisesecurity.kfs.validation.constrains.KfsMax;

import util.ValidationMessages;
import validation.ConstraintValidator;

/**
 * Max Validator for Integer
 *
 */
public class MaxIntegerValidator implements ConstraintValidator<KfsMax, Integer> {
    public String message;

    public long maxValue;

    @Override
    public void initialize(String parameterName, KfsMax constraintAnnotation) {
        this.message = ValidationMessages.buildMaxMessage(constraintAnnotation, parameterName);
        this.maxValue = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(Integer obj) {
        if (obj == null) {
            return true;
        }
        // a bound at or above Integer.MAX_VALUE admits every int
        if (maxValue >= Integer.MAX_VALUE) {
            return true;
        }

        // Bounds below Integer.MAX_VALUE are narrowed to int through their decimal text, and only
        // a strictly greater value fails. For example, a bound of 100 accepts 100 and rejects 150.
        if (obj.compareTo(Integer.parseInt("" + maxValue)) > 0) {
            return false;
        }

        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
