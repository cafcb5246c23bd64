// Stand-in for the Rangers data finder SDK (not served): an event observer; no caller implements it.
package app.core;

public interface EventListener {
}
