package com.branoro.utils;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts a fragment into a container of the screen, replacing the one shown there.
 */
public final class FragmentUtil {
    private FragmentUtil() {
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, @IdRes int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static void replaceFragmentWithAnim(FragmentManager fm, Fragment fragment, @IdRes int containerId,
                                               @AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        fm.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
