// Stand-in for the Rangers data finder SDK (not served): tracks pages for the SDK; no caller implements it.
package app.log;

public interface DataTracker {
}
