// Stand-in for FragNav's FragNavController (com.ncapdevi:frag-nav, not served): one stack per tab, rooted at the
// given fragments; switching a tab hides the shown one and shows (adding it the first time) the top of the new stack.
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragNavController {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int currentIndex = -1;

    public FragNavController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragments(List<Fragment> rootFragments) {
        stacks.clear();
        for (Fragment fragment : rootFragments) {
            Stack<Fragment> stack = new Stack<>();
            stack.push(fragment);
            stacks.add(stack);
        }
    }

    public void initialize(int index, Bundle savedInstanceState) {
        switchTab(index);
    }

    public void switchTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentIndex >= 0)
            transaction.hide(stacks.get(currentIndex).peek());
        Fragment fragment = stacks.get(index).peek();
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(containerId, fragment);
        transaction.commitNowAllowingStateLoss();
        currentIndex = index;
    }

    public Stack<Fragment> getCurrentStack() {
        return stacks.get(currentIndex);
    }
}
