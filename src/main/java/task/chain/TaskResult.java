/*
 * Models a task outcome as one of three final subclasses (success, failure or retry), each built
 * through static factories. Success and failure carry output data and use Data.b when none is
 * given. Retry never assigns outputData, so its getOutputData returns null. Equality needs the
 * exact same class and, for success and failure, equal output data. Each subclass adds its own
 * constant to the hash, so a success and a failure holding equal data usually hash differently.
 */
package task.chain;

import androidx.annotation.NonNull;

import com.huawei.location.lite.common.chain.Data;

public abstract class TaskResult {
    /** 存储的数据信息 */
    public Data outputData;

    @NonNull
    public static TaskResult failure() {
        return new FailureResult();
    }

    @NonNull
    public static TaskResult failure(@NonNull Data outputData) {
        return new FailureResult(outputData);
    }

    @NonNull
    public static TaskResult retry() {
        return new RetryResult();
    }

    @NonNull
    public static TaskResult success() {
        return new SuccessResult();
    }

    @NonNull
    public static TaskResult success(@NonNull Data outputData) {
        return new SuccessResult(outputData);
    }

    public Data getOutputData() {
        return outputData;
    }

    public static final class FailureResult extends TaskResult {
        public FailureResult() {
            // The no-argument form delegates to the data constructor, so a plain failure still has
            // its output set.
            this(Data.b);
        }

        public FailureResult(@NonNull Data outputData) {
            this.outputData = outputData;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            // Comparing getClass rather than using instanceof means a FailureResult never equals a
            // SuccessResult holding the same data.
            if (o == null || FailureResult.class != o.getClass()) {
                return false;
            }

            FailureResult that = (FailureResult)o;

            // Calls equals on this instance's outputData, relying on it being non-null as the
            // @NonNull constructor parameter requires.
            return outputData.equals(that.outputData);
        }

        @Override
        public int hashCode() {
            return outputData.hashCode() - 1087636498;
        }

        @Override
        public String toString() {
            return "Failure {" + "outputData=" + outputData + '}';
        }
    }

    /**
     * A {@link TaskResult} associated with retrying TaskRequest execution.
     */
    public static final class RetryResult extends TaskResult {
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || RetryResult.class != o.getClass()) {
                return false;
            }

            // All RetryResult instances are equal to one another, which matches the fixed hash
            // code below.
            return true;
        }

        @Override
        public int hashCode() {
            return 429412720;
        }

        @Override
        public String toString() {
            return "Retry";
        }
    }

    public static final class SuccessResult extends TaskResult {
        public SuccessResult() {
            // As in FailureResult, the no-argument form falls back to Data.b so that outputData is
            // assigned.
            this(Data.b);
        }

        public SuccessResult(@NonNull Data outputData) {
            this.outputData = outputData;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || SuccessResult.class != o.getClass()) {
                return false;
            }

            SuccessResult that = (SuccessResult)o;

            return outputData.equals(that.outputData);
        }

        @Override
        public int hashCode() {
            return outputData.hashCode() + 483703957;
        }

        @Override
        public String toString() {
            return "Success {" + "outputData=" + outputData + '}';
        }
    }
}
