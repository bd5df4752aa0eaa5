// Stand-in for FragNav's navigation controller (FragNavController): one stack of
// fragments per tab in the host's container; switching tabs shows the chosen tab's top fragment (its
// root fragment the first time), pushing and popping work on the current tab's stack. Fragments that
// are not on top are hidden (hide strategy 1) or detached (any other strategy).
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragNavController {

    private static final int HIDE = 1;
    private static final String KEY_TAB = "fragnav.current_tab";
    private static final String KEY_STACK = "fragnav.stack.";
    private static final String KEY_COUNT = "fragnav.tag_count";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private int hideStrategy;
    private boolean createEager;
    private final List<Fragment> rootFragments = new ArrayList<>();
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int currentTab = -1;
    private UniqueTabHistoryStrategy tabHistory;
    private TransactionListener transactionListener;
    private com.ncapdevi.fragnav.FragNavTransactionOptions defaultOptions;
    private int tagCount;

    public FragNavController(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** How fragments that are not shown are kept: 1 hides them, anything else detaches them. */
    public void setFragmentHideStrategy(int strategy) {
        hideStrategy = strategy;
    }

    /** True adds every tab's root fragment at initialisation, false adds each on first use. */
    public void setCreateEager(boolean createEager) {
        this.createEager = createEager;
    }

    /** The root fragment of each tab, in tab order. */
    public void setRootFragments(List<Fragment> fragments) {
        rootFragments.clear();
        rootFragments.addAll(fragments);
    }

    /** The tab history, which takes over going back from a tab's root. */
    public void setNavigationStrategy(UniqueTabHistoryStrategy strategy) {
        tabHistory = strategy;
    }

    public void setTransactionListener(TransactionListener listener) {
        transactionListener = listener;
    }

    /** Options for the transactions that are given none (tab switches, pops). */
    public void setDefaultTransactionOptions(com.ncapdevi.fragnav.FragNavTransactionOptions options) {
        defaultOptions = options;
    }

    /**
     * Shows the given tab first; with a saved state from this controller, takes back the fragments
     * the FragmentManager has restored instead.
     */
    public void initialize(int index, Bundle savedInstanceState) {
        stacks.clear();
        for (int i = 0; i < rootFragments.size(); i++)
            stacks.add(new Stack<>());
        if (savedInstanceState != null && restore(savedInstanceState))
            return;
        removeOwnFragments();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (createEager) {
            for (int i = 0; i < rootFragments.size(); i++) {
                Fragment root = rootFragments.get(i);
                transaction.add(containerId, root, newTag(i));
                stacks.get(i).push(root);
                if (i != index)
                    conceal(transaction, root);
            }
        } else {
            Fragment root = rootFragments.get(index);
            transaction.add(containerId, root, newTag(index));
            stacks.get(index).push(root);
        }
        currentTab = index;
        commit(transaction, defaultOptions);
        if (tabHistory != null)
            tabHistory.onTabSwitched(index);
        if (transactionListener != null)
            transactionListener.onTabTransaction(getCurrentFrag(), index);
    }

    /** Switches to the given tab; nothing happens if it is already shown. */
    public void switchTab(int index) {
        if (index < 0 || index >= stacks.size())
            throw new IndexOutOfBoundsException("No tab at index " + index);
        if (index == currentTab)
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null)
            conceal(transaction, current);
        Stack<Fragment> target = stacks.get(index);
        if (target.isEmpty()) {
            Fragment root = rootFragments.get(index);
            transaction.add(containerId, root, newTag(index));
            target.push(root);
        } else {
            reveal(transaction, target.peek());
        }
        currentTab = index;
        commit(transaction, defaultOptions);
        if (tabHistory != null)
            tabHistory.onTabSwitched(index);
        if (transactionListener != null)
            transactionListener.onTabTransaction(target.peek(), index);
    }

    /** Pushes a fragment onto the current tab's stack and shows it. */
    public void pushFragment(Fragment fragment, com.ncapdevi.fragnav.FragNavTransactionOptions options) {
        if (currentTab < 0)
            throw new IllegalStateException("The navigator has not been initialised");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null)
            conceal(transaction, current);
        transaction.add(containerId, fragment, newTag(currentTab));
        stacks.get(currentTab).push(fragment);
        commit(transaction, options != null ? options : defaultOptions);
        if (transactionListener != null)
            transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
    }

    /**
     * Pops the current tab's top fragment. At a tab's root the tab history (if any) goes back to the
     * previous tab. Returns false when there is nothing to go back to.
     */
    public boolean popFragment() {
        if (currentTab < 0)
            return false;
        Stack<Fragment> stack = stacks.get(currentTab);
        if (stack.size() > 1) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(stack.pop());
            Fragment revealed = stack.peek();
            reveal(transaction, revealed);
            commit(transaction, defaultOptions);
            if (transactionListener != null)
                transactionListener.onFragmentTransaction(revealed, TransactionType.POP);
            return true;
        }
        return tabHistory != null && tabHistory.popTab(currentTab, defaultOptions);
    }

    /** The fragment on top of the current tab, or null before initialisation. */
    public Fragment getCurrentFrag() {
        if (currentTab < 0 || stacks.get(currentTab).isEmpty())
            return null;
        return stacks.get(currentTab).peek();
    }

    /** The current tab's stack, root first; null before initialisation. */
    public Stack<Fragment> getCurrentStack() {
        if (currentTab < 0)
            return null;
        Stack<Fragment> copy = new Stack<>();
        copy.addAll(stacks.get(currentTab));
        return copy;
    }

    /** Saves the current tab and the tags of every stack. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_TAB, currentTab);
        outState.putInt(KEY_COUNT, tagCount);
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : stacks.get(i))
                tags.add(fragment.getTag());
            outState.putStringArrayList(KEY_STACK + i, tags);
        }
    }

    private boolean restore(Bundle state) {
        int tab = state.getInt(KEY_TAB, -1);
        if (tab < 0 || tab >= stacks.size())
            return false;
        List<Stack<Fragment>> restored = new ArrayList<>();
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = state.getStringArrayList(KEY_STACK + i);
            if (tags == null)
                return false;
            Stack<Fragment> stack = new Stack<>();
            for (String tag : tags) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment == null)
                    return false;
                stack.push(fragment);
            }
            restored.add(stack);
        }
        if (restored.get(tab).isEmpty())
            return false;
        for (int i = 0; i < stacks.size(); i++)
            stacks.get(i).addAll(restored.get(i));
        tagCount = state.getInt(KEY_COUNT, 0);
        currentTab = tab;
        if (tabHistory != null)
            tabHistory.onTabSwitched(tab);
        return true;
    }

    /** Removes fragments a previous controller left in the container (an unusable saved state). */
    private void removeOwnFragments() {
        FragmentTransaction transaction = null;
        for (Fragment fragment : fragmentManager.getFragments()) {
            String tag = fragment.getTag();
            if (tag != null && tag.startsWith("fragnav:")) {
                if (transaction == null)
                    transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
            }
        }
        if (transaction != null)
            commit(transaction, defaultOptions);
    }

    private String newTag(int tab) {
        return "fragnav:" + tab + ":" + (tagCount++);
    }

    private void conceal(FragmentTransaction transaction, Fragment fragment) {
        if (hideStrategy == HIDE)
            transaction.hide(fragment);
        else
            transaction.detach(fragment);
    }

    private void reveal(FragmentTransaction transaction, Fragment fragment) {
        if (hideStrategy == HIDE)
            transaction.show(fragment);
        else
            transaction.attach(fragment);
    }

    private void commit(FragmentTransaction transaction, com.ncapdevi.fragnav.FragNavTransactionOptions options) {
        if (options != null && options.allowStateLoss)
            transaction.commitAllowingStateLoss();
        else
            transaction.commit();
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException alreadyExecuting) {
            // Called from inside another transaction: the commit runs when that one ends.
        }
    }

    /** Told of tab switches (onTabTransaction) and of pushes and pops (onFragmentTransaction). */
    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    /** The kind of a push or pop transaction. */
    public enum TransactionType {
        PUSH,
        POP
    }
}
