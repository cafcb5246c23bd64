package app.document.viewer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/** What a document fragment tells its screen: its view is ready, loading progress, the page shown, the document is shown, or it failed. */
public interface DocumentLoadListener {
    void onDocumentLoaded(int pageCount);

    void onDocumentViewCreated(@NonNull View documentView);

    void onError(@Nullable File file, @Nullable String password, Throwable e);

    /** The page now shown (as the viewer counts) of pageCount. */
    void onPageChange(int newPage, int pageCount);

    /** Loading progress, 0 to 100. */
    void onProgressChanged(int progress);

    /** The document needs a password, or the one given was wrong. */
    void onWrongPassword();
}
