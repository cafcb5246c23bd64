package task.chain;

/**
 * An interceptor steps a TaskRequest through a chain of handlers.
 */
public interface Interceptor2 {
    void intercept(Chain chain);

    /**
     * The chain gives the request, moves it on, and can finish it early.
     */
    interface Chain {
        /**
         * TaskRequest to process.
         *
         * @return TaskRequest
         */
        TaskRequest getRequest();

        /**
         * Advance the TaskRequest processing. Used by interceptors.
         *
         * @return chain direction
         */
        int proceed();

        /**
         * Finish the TaskRequest call prematurely
         *
         * <p>Used by interceptors.
         */
        TaskResult finish(boolean isNewThread);
    }
}
