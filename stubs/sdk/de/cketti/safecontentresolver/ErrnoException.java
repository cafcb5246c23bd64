// Stand-in for SafeContentResolver's ErrnoException (minified, in no served artifact): a failed system call.
package de.cketti.safecontentresolver;

public class ErrnoException extends Exception {
    public ErrnoException(String message) {
        super(message);
    }
}
