/*
 * Records whether a pooled object is currently released, so code using it can call throwIfReleased
 * and fail with IllegalStateException once it has been released. VerifyingPool in FactoryPools
 * sets the state through setReleased: false on acquire and true on release. createDefault hands
 * out the plain flag variant.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class StateVerifier {
    public static final boolean TRACK_RELEASES = false;

    @NonNull
    public static StateVerifier createDefault() {
        return new BooleanVerifier();
    }

    public static class ThrowingVerifier extends StateVerifier {
        public volatile RuntimeException releaseStack;

        @Override
        public void setReleased(boolean isReleased) {
            if (isReleased) {
                // Building the exception here captures the stack of the releasing call, and
                // throwIfReleased later attaches it as the cause.
                releaseStack = new RuntimeException("Released");
            } else {
                releaseStack = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if (releaseStack != null) {
                throw new IllegalStateException("Already released", releaseStack);
            }
        }
    }
    public static class BooleanVerifier extends StateVerifier {
        public volatile boolean isReleased;

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }

        @Override
        public void throwIfReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    public StateVerifier() {}

    public abstract void setReleased(boolean isReleased);
    public abstract void throwIfReleased();
}
