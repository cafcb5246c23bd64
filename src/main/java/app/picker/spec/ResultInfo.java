/*
 * Immutable holder of a flag, a message and optional details; the two-argument constructor leaves
 * details null.
 */
package app.picker.spec;

public class ResultInfo {
    public final boolean enabled;
    public final String message;
    public final String details;

    public ResultInfo(boolean enabled, String message) {
        this(enabled, message, null);
    }

    public ResultInfo(boolean enabled, String message, String details) {
        this.enabled = enabled;
        this.message = message;
        this.details = details;
    }
}
