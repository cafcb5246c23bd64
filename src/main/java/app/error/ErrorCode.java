/*
 * Integer error codes; INSTANCE_NULL is raised when EventReporter receives a null reporter.
 */
package app.error;

public class ErrorCode {

    public static final int PARAM_INVALID = 100001;

    public static final int INSTANCE_NULL = 100002;

}
