/*
 * Gets a file's owner uid by reading the integer field named descriptor from a FileDescriptor
 * through reflection. It passes that integer to Os.a and returns the result. Os.b is called with
 * the context at construction. Each failure is reported as FileNotFoundException: a missing field,
 * denied access, ErrnoException or UnsupportedOperationException.
 */
package content.access;

import android.content.Context;

import androidx.annotation.NonNull;

import de.cketti.safecontentresolver.ErrnoException;
import de.cketti.safecontentresolver.Os;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;

public class ReflectiveUidResolver extends FileUidSource {
    public ReflectiveUidResolver(Context context) {
        super(context);
        Os.b(context);
    }

    private int getDescriptorInt(FileDescriptor fileDescriptor) throws FileNotFoundException {
        Field fdField;
        try {
            fdField = fileDescriptor.getClass().getDeclaredField("descriptor");
        } catch (NoSuchFieldException e) {
            throw new FileNotFoundException("Couldn't find field that holds system file descriptor");
        }

        // getDeclaredField can return a non-public field, and getInt would throw
        // IllegalAccessException on it without this call.
        fdField.setAccessible(true);

        try {
            return fdField.getInt(fileDescriptor);
        } catch (IllegalAccessException e) {
            throw new FileNotFoundException("Couldn't read system file descriptor");
        }
    }

    @Override
    public int getOwnerUid(@NonNull FileDescriptor fileDescriptor) throws FileNotFoundException {
        try {
            return Os.a(getDescriptorInt(fileDescriptor));
        } catch (ErrnoException | UnsupportedOperationException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
