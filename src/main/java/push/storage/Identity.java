/*
 * Contract for an object exposing one string key and one string value.
 */
package push.storage;

public interface Identity {
    public String getKey();

    public String getValue();
}
