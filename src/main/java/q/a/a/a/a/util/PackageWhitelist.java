/*
 * Lists the package names that BackgroundLogHelper checks before queuing log work. Matching is by
 * exact string equality, so a package absent from this array is skipped.
 */
package q.a.a.a.a.util;

public final class PackageWhitelist {

    public static final String[] PACKAGES = {
            "com.example.alpha", "com.example.alpha.internal", "com.example.alpha.internal.dev",
            "com.example.beta", "com.example.beta.internal", "com.example.beta.internal.dev",
            "com.example.gamma.internal", "com.example.gamma",
            "com.example.delta.internal.dev", "com.example.delta"
    };
}
