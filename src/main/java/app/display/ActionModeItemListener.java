package app.display;

import android.view.View;

import androidx.annotation.NonNull;

/** Gets the clicks on the action-mode bar's items; true when the click was handled. */
public interface ActionModeItemListener {
    boolean onActionModeItemClick(@NonNull View item);
}
