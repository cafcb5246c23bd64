/*
 * Initialization callback whose onInit may run on any thread and receives an InitResult holding
 * one string that may be null.
 */
package app.log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface InitListener {
    @AnyThread
    void onInit(@NonNull InitResult result);

    /**
     * Container of result
     */
    final class InitResult {
        public InitResult(@Nullable String value) {
            this.value = value;
        }

        @Nullable
        public final String value;
    }
}
