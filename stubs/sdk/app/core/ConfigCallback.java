// Stand-in for the Rangers data finder SDK (not served): told of the remote settings; no caller implements it.
package app.core;

public interface ConfigCallback {
}
