/*
 * Callback that receives an error description together with its Throwable.
 */
package app.log;

public interface ErrorHandler2 {
    void onError(String detail, Throwable err);
}
