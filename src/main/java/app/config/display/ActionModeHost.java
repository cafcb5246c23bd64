package app.config.display;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A screen that can show an action-mode bar built from a menu resource, close it, and gets the
 * clicks on its items (true when a click was handled).
 */
public interface ActionModeHost {
    @Nullable
    View startActionMode(int menuRes);

    void exitActionMode();

    boolean onActionModeItemClick(@NonNull View item);
}
