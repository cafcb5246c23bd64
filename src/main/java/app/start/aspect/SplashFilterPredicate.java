package app.start.aspect;

import com.drarezo.start.fragment.SplashFragment;

import io.reactivex.functions.Predicate;

/**
 * Wraps a fixed boolean; every tested item is passed to SplashFragment.passFlag together with that
 * boolean.
 */
public final class SplashFilterPredicate implements Predicate {
    public final boolean flag;

    public SplashFilterPredicate(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final boolean test(Object item) throws Exception {
        boolean flag = this.flag;
        SplashFragment.passFlag(flag, item);
        // The predicate's answer is the captured flag, not the call's result.
        return flag;
    }
}
