/*
 * Declares an empty final class that has no members.
 */
package content.access;

public final class ResolverHolder {}
