/*
 * AspectJ around closure that calls SplashFragment.goTo_aroundBody2 with two SplashFragment
 * entries and the JoinPoint taken in order from the state array, ignoring run's args and returning
 * null.
 */
package app.start.aspect;

import com.drarezo.start.fragment.SplashFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashGoToThirdClosure extends AroundClosure {
    public SplashGoToThirdClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            SplashFragment.goTo_aroundBody2((SplashFragment) state[0], (SplashFragment) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}
