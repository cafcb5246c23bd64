package com.branoro.bsdiff;

import com.drarezo.log.MLog;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Applies bsdiff patches (jbsdiff). */
public final class BsDiffUtils {
    private BsDiffUtils() {
    }

    /** Writes base + patch to target; false when the patch cannot be applied. */
    public static boolean mergePatch(String basePath, String targetPath, String patchPath) {
        try {
            byte[] base = Files.readAllBytes(new File(basePath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            File target = new File(targetPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(target)) {
                Patch.patch(base, patch, out);
            }
            return true;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }
}
