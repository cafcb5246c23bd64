package validation.check;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsSize;

/** Rejects a size constraint whose bounds make no sense (negative, or max below min). */
public final class SizeConstraintChecker {
    private SizeConstraintChecker() {
    }

    public static void checkParameters(KfsSize size) throws KfsValidationException {
        if (size.min() < 0) {
            throw new KfsValidationException("The min parameter cannot be negative.");
        }
        if (size.max() < 0) {
            throw new KfsValidationException("The max parameter cannot be negative.");
        }
        if (size.max() < size.min()) {
            throw new KfsValidationException("The length cannot be negative.");
        }
    }
}
