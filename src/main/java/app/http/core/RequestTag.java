/*
 * Base for request tags; subclasses supply a name through getName.
 */
package app.http.core;

public abstract class RequestTag {

    public abstract String getName();
}
