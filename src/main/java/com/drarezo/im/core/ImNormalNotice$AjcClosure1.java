package com.drarezo.im.core;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure of ImNormalNotice.handle(List, List, Set, List): runs the original body
 * with the state's notice and arguments.
 */
public class ImNormalNotice$AjcClosure1 extends AroundClosure {
    public ImNormalNotice$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        ImNormalNotice.handle_aroundBody0((ImNormalNotice) state[0], (List<IMMessage>) state[1], (List<IMMessage>) state[2],
                (Set<String>) state[3], (List<IMMessage>) state[4], (JoinPoint) state[5]);
        return null;
    }
}
