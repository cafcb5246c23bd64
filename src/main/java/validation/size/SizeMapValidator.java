/*
 * Checks that a Map's entry count lies within the min and max of a KfsSize annotation. initialize
 * must run first: it checks the annotation, copies both bounds and builds the message that
 * getMessage returns. A null map passes.
 */
package validation.size;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsSize;

import util.ValidationMessages;
import validation.ConstraintValidator;
import validation.check.SizeConstraintChecker;

import java.util.Map;

/**
 * Size Validator for Map
 *
 */
public class SizeMapValidator implements ConstraintValidator<KfsSize, Map> {
    public String message;

    public int min;

    public int max;

    @Override
    public void initialize(String parameterName, KfsSize constraintAnnotation) throws KfsValidationException {
        // This runs before the bounds are read. If it throws, min, max and message are not
        // assigned by this call.
        SizeConstraintChecker.checkParameters(constraintAnnotation);

        min = constraintAnnotation.min();
        max = constraintAnnotation.max();
        this.message = ValidationMessages.buildSizeMessage(constraintAnnotation, parameterName);
    }

    @Override
    public boolean isValid(Map obj) {
        if (obj == null) {
            return true;
        }

        int size = obj.size();
        // Both bounds are inclusive and count entries, not keys plus values. With min 0 and max 2,
        // a map of 3 entries fails.
        if (size < min || size > max) {
            return false;
        }

        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
