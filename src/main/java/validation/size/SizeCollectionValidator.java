/*
 * Checks that a Collection's element count lies within the min and max of a KfsSize annotation.
 * initialize must run first: it checks the annotation, copies both bounds and builds the message
 * that getMessage returns. A null collection passes.
 */
package validation.size;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsSize;

import util.ValidationMessages;
import validation.ConstraintValidator;
import validation.check.SizeConstraintChecker;

import java.util.Collection;

/**
 * Size Validator for Collection
 *
 */
public class SizeCollectionValidator implements ConstraintValidator<KfsSize, Collection> {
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
    public boolean isValid(Collection obj) {
        if (obj == null) {
            return true;
        }

        int size = obj.size();
        // Both bounds are inclusive. With min 1 and max 3, a collection of 0 or 4 elements fails,
        // while 1 to 3 elements pass.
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
