package app.config.log;

import android.content.Context;

import com.drarezo.log.MLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/** Holds the arguments of an intercepted MLog.init(Context, boolean) call and runs its body. */
public class MLogInitClosure extends AroundClosure {
    public MLogInitClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MLog.init_aroundBody0((Context) state[0], Conversions.booleanValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
