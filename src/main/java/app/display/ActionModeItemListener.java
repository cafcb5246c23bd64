package app.display;

import app.config.display.ActionModeHost;

/**
 * An action-mode host that also takes the bar's item clicks forwarded to it (the activity asks
 * its fragments first).
 */
public interface ActionModeItemListener extends ActionModeHost {
}
