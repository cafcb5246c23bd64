/*
 * Declares an empty final class that has no members.
 */
package content.access.stub;

public final class ResolverStub {}
