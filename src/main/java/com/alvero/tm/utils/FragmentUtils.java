/*
 * Shows one fragment in a container by hiding the current one and then showing or adding the
 * target in a single transaction, so fragments switched away from keep their views and state.
 */
package com.alvero.tm.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 同一容器里切换Fragment（隐藏当前，显示目标）
 */
public class FragmentUtils {

    /**
     * @param manager        FragmentManager
     * @param from           当前显示的Fragment，可为null
     * @param to             要显示的Fragment
     * @param containerId    容器id
     * @param index          序号，作为Fragment的tag
     * @param addToBackStack 是否加入回退栈
     * @return 切换后显示的Fragment
     */
    public static Fragment switchContent(FragmentManager manager, Fragment from, Fragment to,
                                         int containerId, int index, boolean addToBackStack) {
        // Switching to the fragment already shown commits nothing.
        if (from == to) {
            return to;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (from != null) {
            transaction.hide(from);
        }
        // A fragment is added only the first time, tagged with its index, so
        // findFragmentByTag(String.valueOf(index)) finds it later; after that it is only shown.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(containerId, to, String.valueOf(index));
        }
        if (addToBackStack) {
            transaction.addToBackStack(String.valueOf(index));
        }
        // commitAllowingStateLoss does not throw when called after the activity has saved its
        // state, but such a change can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
        return to;
    }
}
