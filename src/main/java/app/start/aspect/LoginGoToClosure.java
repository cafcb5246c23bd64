/*
 * AspectJ around closure for LoginFragment's goTo: run ignores its args, unpacks the fragment,
 * LoginInfo and JoinPoint from the constructor's state array in that order, calls goTo_aroundBody2
 * and returns null.
 */
package app.start.aspect;

import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.fragment.LoginFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginGoToClosure extends AroundClosure {
    public LoginGoToClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            LoginFragment.goTo_aroundBody2((LoginFragment) state[0], (LoginInfo) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}
