/*
 * Supports a bottom-navigation tab host. It creates tab fragments by class name through
 * reflection, attaches one badge view to each menu item, and stores the item's menu id in the
 * fragment's arguments. A fragment can later use that id to find its own menu item and badge.
 * bindBadge must run before getMenuItem or getBadge. Those two only return a value once the
 * fragment is added to an activity whose layout contains R.id.bottom_navigation.
 * setCurrentTabByMenuId switches tabs by simulating a click on a menu item.
 */
package com.drarezo.main;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.drarezo.widget.badge.Badge;
import com.drarezo.widget.badge.QBadgeView;
import com.branoro.news.R;

public final class MainTabHelper {

    private static final String ARG_MENU_ID = "menu_id";

    public static Fragment getTabFragmentByClassName(@NonNull String className) {
        try {
            // The class needs a public no-arg constructor. Any failure is rethrown as one
            // RuntimeException with the class name: a missing class, a missing constructor, a
            // thrown constructor, or a failed cast to Fragment.
            return (Fragment) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not find class " + className, e);
        }
    }

    public static void bindBadge(@NonNull View inflateRoot, @IdRes int menuId, @NonNull Fragment fragment) {
        View menu = inflateRoot.findViewById(menuId);
        // The tag check lets bindBadge run more than once for the same menu item and keep its
        // first badge, so a second badge is never stacked on top.
        if (menu.getTag(R.id.badge) == null) {
            Badge badge = new QBadgeView(inflateRoot.getContext())
                    .bindTarget(menu)
                    .setBadgeTextSize(10, true)
                    .setShowShadow(false)
                    .setGravityOffset(18, 2, true);

            menu.setTag(R.id.badge, badge);
        }

        Bundle arg = new Bundle();
        arg.putInt(ARG_MENU_ID, menuId);
        // This replaces any arguments bundle the fragment already had.
        fragment.setArguments(arg);
    }

    @Nullable
    public static View getMenuItem(Fragment fragment) {
        if (fragment.isAdded()) {
            Bundle arg = fragment.getArguments();
            if (arg != null) {
                try {
                    // getInt returns 0 when the key is missing, and findViewById(0) then finds
                    // nothing.
                    int menuId = arg.getInt(ARG_MENU_ID);
                    // If there is no activity or no navigation view, the call chain throws; the
                    // exception is swallowed and the method returns null.
                    return fragment.getActivity()
                            .findViewById(R.id.bottom_navigation)
                            .findViewById(menuId);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    @Nullable
    public static Badge getBadge(Fragment fragment) {
        if (fragment.isAdded()) {
            Bundle arg = fragment.getArguments();
            if (arg != null) {
                try {
                    int menuId = arg.getInt(ARG_MENU_ID);
                    View view = fragment.getActivity()
                            .findViewById(R.id.bottom_navigation)
                            .findViewById(menuId);
                    // This is the badge stored by bindBadge, or null if the menu item was never
                    // bound.
                    return (Badge) view.getTag(R.id.badge);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static void setCurrentTabByMenuId(@NonNull Activity activity, @IdRes int menuId) {
        View view = activity.findViewById(R.id.bottom_navigation);
        if (view != null) {
            view = view.findViewById(menuId);
            if (view != null) {
                // The click runs the menu item's own listener, so selection follows the normal
                // tab-switch path. If either view is missing, nothing happens.
                view.performClick();
            }
        }
    }
}
