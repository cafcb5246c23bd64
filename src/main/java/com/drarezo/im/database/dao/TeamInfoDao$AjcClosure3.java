/*
 * Holds the DAO, team collection and join point as closure state; run ignores its argument, calls
 * TeamInfoDao.replaceAllInTransaction with that state and boxes the int count.
 */
package com.drarezo.im.database.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TeamInfoDao$AjcClosure3 extends AroundClosure {
    public TeamInfoDao$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(TeamInfoDao.replaceAllInTransaction((TeamInfoDao) state[0], (Collection) state[1], (JoinPoint) state[2]));
    }
}
