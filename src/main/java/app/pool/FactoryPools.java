package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds Pools.Pool wrappers that create objects on demand when empty and run a resetter and the
 * release flag as objects move in and out.
 */
public final class FactoryPools {
    public static final int DEFAULT_SIZE = 20;
    public static final String TAG = "FactoryPools";
    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    public interface Resetter<T> {
        /** Resets a pooled object before it can be requested again. */
        void reset(@NonNull T object);
    }

    public interface Poolable {

        /** Returns a {@link StateVerifier} that tracks whether the object has been released to its pool. */
        @NonNull
        StateVerifier getVerifier();
    }
    public interface Factory2<T> {
        /** Returns a new poolable instance. */
        T create();
    }

    /**
     * Returns a {@link Pools.Pool} that will create and manage up to {@code size} objects, always creating
     * and returning a new instance if the pool is empty.
     *
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> simplePool(int size, @NonNull Factory2<T> factory) {
        // Pools.SimplePool is not synchronized, so a pool from here must be used from one thread
        // only; use synchronizedPool otherwise.
        return withVerification(
                new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Returns a {@link Pools.Pool} that will create and manage up to {@code size} objects, always creating
     * and returning a new instance if the pool is empty.
     *
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> synchronizedPool(
            int size, @NonNull Factory2<T> factory) {
        return withVerification(
                new Pools.SynchronizedPool<T>(size), factory);
    }



    @NonNull
    public static <T> Pools.Pool<List<T>> defaultListPool() {
        return listPool(DEFAULT_SIZE);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> listPool(int size) {
        // Backed by a SynchronizedPool, so lists may move between threads. Each list is cleared on
        // release, so acquire always hands out an empty list.
        return newFactoryPool(new Pools.SynchronizedPool<List<T>>(size), new Factory2<List<T>>() {
            @NonNull
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> list) {
                list.clear();
            }
        });
    }



    /**
     * Wraps the given pool in a new {@link Pools.Pool} that verifies that pooled objects have no remaining
     * state when they are removed or added to the pool.
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> withVerification(
            @NonNull Pools.Pool<T> pool, @NonNull Factory2<T> factory) {
        // Poolable objects need no resetter: VerifyingPool flips their verifier flag itself.
        return newFactoryPool(pool, factory, FactoryPools.<T>emptyResetter());
    }


    /**
     * Wraps the given pool in a new {@link Pools.Pool} that verifies that pooled objects have no remaining
     * state when they are removed or added to the pool.
     *
     * <p>The provided {@link Resetter} is run on each object as it is released back to the pool.
     */
    @NonNull
    public static <T> Pools.Pool<T> newFactoryPool(
            @NonNull Pools.Pool<T> pool, @NonNull Factory2<T> factory, @NonNull Resetter<T> resetter) {
        return new VerifyingPool<>(pool, factory, resetter);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> Resetter<T> emptyResetter() {
        // The unchecked cast holds because the shared no-op resetter never touches its argument,
        // whatever T is.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Works for any T; the verifier steps run only for instances that implement Poolable.
     */
    public static final class VerifyingPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory2<T> factory;
        public final Resetter<T> resetter;

        public VerifyingPool(
                @NonNull Pools.Pool<T> pool, @NonNull Factory2<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool returns null, so a new instance comes from the factory. Acquire
            // returns null only if the factory does.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();

                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }

            // Cleared on every acquire, reused or new, so throwIfReleased passes until this object
            // is released again.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // Flagged and reset before being offered to the pool. When the pool is full, release
            // returns false and the object is dropped, but it stays flagged and reset.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setReleased(true);
            }
            resetter.reset(instance);

            return pool.release(instance);
        }
    }
}
