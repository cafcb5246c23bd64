/*
 * Holds one string value behind a getter and setter pair.
 */
package app.log;

public interface StringStore {
    String getValue();
    void setValue(String value);
}
