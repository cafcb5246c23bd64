/*
 * Wraps GuidePageActivity.handleRoute_aroundBody6 as an around-advice closure: run casts the
 * stored state entries to the activity and JoinPoint, invokes it, and returns null.
 */
package h.f0.push.aspect;

import com.drarezo.start.activity.GuidePageActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HandleRouteClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GuidePageActivity.handleRoute_aroundBody6((GuidePageActivity) state[0], (JoinPoint) state[1]);
        return null;
    }

    public HandleRouteClosure(Object[] args) {
        super(args);
    }
}
