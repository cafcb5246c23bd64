/*
 * Checks that an int array's length lies within the min and max of a KfsSize annotation.
 * initialize must run first: it checks the annotation, copies both bounds and builds the message
 * that getMessage returns. A null array passes.
 */
package validation.size.array;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsSize;

import util.ValidationMessages;
import validation.ConstraintValidator;
import validation.check.SizeConstraintChecker;

/**
 * Size Validator for int array
 *
 */
public class SizeIntArrayValidator implements ConstraintValidator<KfsSize, int[]> {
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
    public boolean isValid(int[] obj) {
        if (obj == null) {
            return true;
        }

        int size = obj.length;
        // Both bounds are inclusive. With min 1 and max 2, an empty array fails, 1 or 2 elements
        // pass, and 3 fail.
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
