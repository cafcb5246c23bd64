/*
 * Declares an empty public class with no fields or methods.
 */
package app.buildconfig;

public class EmptyHolder {

}
