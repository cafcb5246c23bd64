/*
 * Declares an empty class with no members or annotations.
 */
package app.aspect;

public class ReservedAspect {
}
