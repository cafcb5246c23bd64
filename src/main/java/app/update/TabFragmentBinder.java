/*
 * Links bottom-navigation tabs with their badges and fragments. bindBadgeToMenu stores a badge in
 * the menu view's tag and the menu id in the fragment's arguments. getBadge and getMenuView later
 * follow that id from the fragment's activity back to the view, so bindBadgeToMenu must run first.
 * createFragment builds a fragment from a class name, and clickMenuItem selects a tab by
 * simulating a tap.
 */
package app.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drarezo.widget.badge.Badge;
import com.drarezo.widget.badge.QBadgeView;
import com.branoro.news.R;

public final class TabFragmentBinder {
    public static final String MENU_ID_ARG = "menu_id";

    /**
     * 把角标与菜单菜单项绑定，同时将绑定角标的ID 作为参数设置给 Fragment。
     *
     * @param bottomNavigation 底部TabBar
     * @param menuId           角标所关联的 菜单id
     * @param fragment         与菜单项关联的 Fragment 实例。
     */
    public static void bindBadgeToMenu(@NonNull View bottomNavigation, @IdRes int menuId, @NonNull Fragment fragment) {
        View menuView = bottomNavigation.findViewById(menuId);
        Badge badge = (Badge) menuView.getTag(R.id.badge);
        // The tag works as a cache, so repeated binds reuse one badge per menu view instead of
        // stacking new ones.
        if (badge == null) {
            // 不存在才初始化
            badge = new QBadgeView(bottomNavigation.getContext())
                    .bindTarget(menuView)
                    .setBadgeTextSize(10, true)
                    .setShowShadow(false)
                    .setGravityOffset(18, 2, true);
            menuView.setTag(R.id.badge, badge);
        }
        Bundle arg = new Bundle();
        arg.putInt(MENU_ID_ARG, menuId);
        // This replaces any arguments the fragment already had, and setArguments throws
        // IllegalStateException if the fragment is already added and its state has been saved.
        fragment.setArguments(arg);
    }

    /**
     * 用于返回与 tab 关联的角标实例。
     *
     * @param fragment Fragment
     * @return 角标实例。
     */
    @Nullable
    public static Badge getBadge(Fragment fragment) {
        // A fragment that is not attached to an activity has no view tree to search, so it gets
        // null.
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                try {
                    // If the key is absent, getInt returns 0. Any failure in the lookup, such as a
                    // missing navigation view, is swallowed and the method returns null.
                    int id = arguments.getInt(MENU_ID_ARG);
                    View find = fragment.getActivity().findViewById(R.id.bottom_navigation)
                            .findViewById(id);
                    return (Badge) find.getTag(R.id.badge);
                } catch (Exception ignSkipped) {
                }

            }
        }
        return null;
    }

    /**
     * 用于返回与 tab 关联的菜单实例
     *
     * @param fragment Fragment
     * @return 菜单实例
     */
    @Nullable
    public static View getMenuView(Fragment fragment) {
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                try {
                    // Uses the same lookup as getBadge but returns the menu view itself, and any
                    // exception on the way also ends in null.
                    int id = arguments.getInt(MENU_ID_ARG);
                    return fragment.getActivity().findViewById(R.id.bottom_navigation)
                            .findViewById(id);
                } catch (Exception ignSkipped) {
                }

            }
        }
        return null;
    }

    /**
     * 创建Fragment
     *
     * @param className 类名
     * @return Fragment实例
     */
    public static Fragment createFragment(@NonNull String className) {
        try {
            Class<?> clazz = Class.forName(className);
            // The class must be a Fragment with a public no-argument constructor; any failure,
            // including a class of the wrong type, is rethrown as a RuntimeException that wraps
            // the cause.
            return (Fragment) clazz.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not find class " + className, e);
        }
    }

    /**
     * 根据菜单id激活菜单
     *
     * @param activity activity
     * @param menuId   菜单id
     */
    public static void clickMenuItem(@NonNull Activity activity, @IdRes int menuId) {
        View bottomNavigation = activity.findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            View view = bottomNavigation.findViewById(menuId);
            if (view != null) {
                // performClick runs the item's click listener just as a user tap would; if the
                // navigation bar or the item is missing, nothing happens.
                view.performClick();
            }
        }
    }
}
