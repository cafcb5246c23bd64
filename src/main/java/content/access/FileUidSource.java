package content.access;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/** Tells which user (UID) owns an open file, so a resolver can refuse files that this app owns. */
public abstract class FileUidSource {
    public final Context context;

    public FileUidSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract int getOwnerUid(@NonNull FileDescriptor fileDescriptor) throws FileNotFoundException;
}
