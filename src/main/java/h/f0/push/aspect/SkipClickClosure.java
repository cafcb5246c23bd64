/*
 * Around-advice closure for GuidePageActivity.handleRoute_aroundBody8: run casts stored state
 * entries 0, 1 and 2 to two GuidePageActivity references and a JoinPoint, invokes it, returns
 * null.
 */
package h.f0.push.aspect;

import com.drarezo.start.activity.GuidePageActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SkipClickClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GuidePageActivity.handleRoute_aroundBody8((GuidePageActivity) state[0], (GuidePageActivity) state[1], (JoinPoint) state[2]);
        return null;
    }

    public SkipClickClosure(Object[] args) {
        super(args);
    }
}
