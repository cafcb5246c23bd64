// Stand-in for the Rangers data finder SDK (not served): receives the SDK's own log; no caller implements it.
package app.log.logging;

public interface LogListener {
}
