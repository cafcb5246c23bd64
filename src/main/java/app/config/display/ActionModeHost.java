package app.config.display;

import android.view.View;

import androidx.annotation.Nullable;

/** A screen that can show an action-mode bar built from a menu resource, and close it. */
public interface ActionModeHost {
    @Nullable
    View startActionMode(int menuRes);

    void exitActionMode();
}
