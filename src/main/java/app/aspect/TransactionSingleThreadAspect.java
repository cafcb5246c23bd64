package app.aspect;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around advice for @IMTransactionSingleThread methods: their database transactions run one at a
 * time, so two writers never interleave on the same connection.
 */
public class TransactionSingleThreadAspect {
    private static final TransactionSingleThreadAspect INSTANCE = new TransactionSingleThreadAspect();
    private static final Object LOCK = new Object();

    public static TransactionSingleThreadAspect aspectOf() {
        return INSTANCE;
    }

    public Object aroundTransaction(ProceedingJoinPoint joinPoint) throws Throwable {
        synchronized (LOCK) {
            return joinPoint.proceed();
        }
    }
}
