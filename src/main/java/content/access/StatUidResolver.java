/*
 * Gets the owner uid of an open file descriptor from android.system.Os.fstat. Any ErrnoException
 * is reported as FileNotFoundException with the same message.
 */
package content.access;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public final class StatUidResolver extends FileUidSource {

    public StatUidResolver(Context context) {
        super(context);
    }

    @Override
    public int getOwnerUid(@NonNull FileDescriptor fileDescriptor) throws FileNotFoundException {
        try {
            return Os.fstat(fileDescriptor).st_uid;
        } catch (ErrnoException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
