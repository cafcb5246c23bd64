/*
 * AspectJ around closure that resumes LoginFragment's login: run ignores its args, unpacks the
 * constructor's state array (expected to hold the fragment, two Strings and the JoinPoint), and
 * returns null.
 */
package app.start.aspect;

import com.drarezo.start.fragment.LoginFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginAroundClosure extends AroundClosure {
    public LoginAroundClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        {
            LoginFragment.login_aroundBody0((LoginFragment) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]);
            return null;
        }
    }
}
