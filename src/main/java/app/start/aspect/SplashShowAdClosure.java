/*
 * AspectJ around closure that calls SplashFragment.showAd_aroundBody4 with the fragment and
 * JoinPoint from its state array, ignoring run's args and returning null.
 */
package app.start.aspect;

import com.drarezo.start.fragment.SplashFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashShowAdClosure extends AroundClosure {
    public SplashShowAdClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            SplashFragment.showAd_aroundBody4((SplashFragment) state[0], (JoinPoint) state[1]);
            return null;
        }
    }
}
