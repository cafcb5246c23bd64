package app.core.chat.panel;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/** One action of the chat's add panel: its label and its icon (the icon also names the action). */
public class AddItem {
    private final int name;
    private final int icon;

    public AddItem(@StringRes int name, @DrawableRes int icon) {
        this.name = name;
        this.icon = icon;
    }

    @StringRes
    public int getName() {
        return name;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }
}
