// Stand-in for the Rangers data finder SDK (not served): page tracking settings; no caller implements it.
package app.log.page;

public interface PageTracker {
}
