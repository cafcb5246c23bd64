/*
 * Rejects a char array of length zero under a KfsNotEmpty constraint. initialize builds the
 * failure message, and getMessage returns it.
 */
package validation.notempty;

import com.huawei.wisesecurity.kfs.validation.constrains.KfsNotEmpty;

import util.ValidationMessages;
import validation.ConstraintValidator;

/**
 * Not empty char array validator
 *
 */
public class NotEmptyCharArrayValidator implements ConstraintValidator<KfsNotEmpty, char[]> {
    public String message;

    @Override
    public void initialize(String parameterName, KfsNotEmpty constraintAnnotation) {
        this.message = ValidationMessages.buildNotEmptyMessage(constraintAnnotation, parameterName);
    }

    @Override
    public boolean isValid(char[] object) {
        // A null array is accepted here. Only a present array with no elements fails, and the
        // contents, such as whitespace characters, are not inspected.
        if (object == null) {
            return true;
        }
        if (object.length <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
