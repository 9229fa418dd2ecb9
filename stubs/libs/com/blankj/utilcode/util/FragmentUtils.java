// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragments added here are tagged with their class name, and when put on the back stack the
 * entry carries the same name; getTopShowInStack relies on that to tell them apart from other
 * fragments in the manager (for example headless ones added by libraries).
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void add(FragmentManager fm, Fragment add, int containerId, boolean isHide, boolean isAddStack) {
        if (fm == null || add == null) {
            return;
        }
        String tag = add.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, add, tag);
        if (isHide) {
            ft.hide(add);
        }
        commit(fm, ft, isAddStack ? tag : null);
    }

    public static void replace(FragmentManager fm, Fragment fragment, int containerId, boolean isAddStack) {
        if (fm == null || fragment == null) {
            return;
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, fragment, tag);
        commit(fm, ft, isAddStack ? tag : null);
    }

    /** The most recently added fragment that is shown and was put on the back stack, or null. */
    public static Fragment getTopShowInStack(FragmentManager fm) {
        if (fm == null) {
            return null;
        }
        Set<String> stackNames = new HashSet<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            String name = fm.getBackStackEntryAt(i).getName();
            if (name != null) {
                stackNames.add(name);
            }
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden()
                    && stackNames.contains(fragment.getTag())) {
                return fragment;
            }
        }
        return null;
    }

    public static void hide(Fragment fragment) {
        FragmentManager fm = managerOf(fragment);
        if (fm != null) {
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    public static void show(Fragment fragment) {
        FragmentManager fm = managerOf(fragment);
        if (fm != null) {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    public static void remove(Fragment fragment) {
        FragmentManager fm = managerOf(fragment);
        if (fm != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private static FragmentManager managerOf(Fragment fragment) {
        return fragment == null ? null : fragment.getFragmentManager();
    }

    /**
     * Commits, then runs the transaction right away when possible so callers see the new
     * fragment immediately. If the manager is busy executing transactions it runs later instead.
     */
    private static void commit(FragmentManager fm, FragmentTransaction ft, String stackName) {
        if (stackName != null) {
            ft.addToBackStack(stackName);
        }
        ft.commitAllowingStateLoss();
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException ignored) {
            // Already executing transactions; the committed one is queued and runs afterwards.
        }
    }
}
