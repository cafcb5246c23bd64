/*
 * AspectJ around closure for SplashFragment's nextAction: run ignores its args and unpacks from
 * the state array the fragment, a boxed boolean unboxed by Conversions.booleanValue, a Throwable
 * and the JoinPoint, then returns null.
 */
package app.start.aspect;

import com.drarezo.start.fragment.SplashFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SplashNextActionClosure extends AroundClosure {
    public SplashNextActionClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            SplashFragment.nextAction_aroundBody8((SplashFragment) state[0], Conversions.booleanValue(state[1]), (Throwable) state[2], (JoinPoint) state[3]);
            return null;
        }
    }
}
