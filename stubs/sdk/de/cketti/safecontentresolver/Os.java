// Stand-in for SafeContentResolver's native helper (its minified Os.a/Os.b are in no served artifact):
// b() would load the native library, which is not needed here; a() reads the owner of an open
// descriptor through /proc/self/fd, as fstat would give it.
package de.cketti.safecontentresolver;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Os {
    private Os() {}

    public static void b(Context context) {
    }

    public static int a(int fd) throws ErrnoException {
        try {
            return (Integer) Files.getAttribute(Paths.get("/proc/self/fd/" + fd), "unix:uid");
        } catch (IOException e) {
            throw new ErrnoException(e.getMessage());
        }
    }
}
