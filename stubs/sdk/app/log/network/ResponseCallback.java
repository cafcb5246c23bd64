// Stand-in for the Rangers data finder SDK (not served): the answer to a request sent through the SDK; no caller implements it.
package app.log.network;

public interface ResponseCallback {
}
