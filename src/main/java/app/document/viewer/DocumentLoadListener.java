package app.document.viewer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/** What a document fragment tells its screen: its view is ready, the document is shown, or it failed. */
public interface DocumentLoadListener {
    void onDocumentLoaded(int pageCount);

    void onDocumentViewCreated(@NonNull View documentView);

    void onError(@Nullable File file, @Nullable String password, Throwable e);
}
