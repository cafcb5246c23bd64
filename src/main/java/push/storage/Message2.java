/*
 * Marker interface with no members; EventReporter.dispatch accepts its implementations.
 */
package push.storage;

public interface Message2 {
}
