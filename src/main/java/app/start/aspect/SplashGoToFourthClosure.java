/*
 * AspectJ around closure that calls SplashFragment.goTo_aroundBody6 with the fragment and
 * JoinPoint from its state array, ignoring run's args and returning null.
 */
package app.start.aspect;

import com.drarezo.start.fragment.SplashFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashGoToFourthClosure extends AroundClosure {
    public SplashGoToFourthClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            SplashFragment.goTo_aroundBody6((SplashFragment) state[0], (JoinPoint) state[1]);
            return null;
        }
    }
}
