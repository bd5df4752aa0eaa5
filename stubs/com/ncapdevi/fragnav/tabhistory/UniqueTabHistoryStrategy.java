// Stand-in for FragNav's unique tab history strategy (tabhistory.UniqueTabHistoryStrategy):
// remembers the visited tabs, each once, most recent last; going back from a tab's root
// switches to the tab visited before it through the host's switch controller.
package com.ncapdevi.fragnav.tabhistory;

import java.util.ArrayList;
import java.util.List;

public class UniqueTabHistoryStrategy {

    private final FragNavSwitchController controller;
    private final List<Integer> visited = new ArrayList<>();

    public UniqueTabHistoryStrategy(FragNavSwitchController controller) {
        this.controller = controller;
    }

    /** Records that the given tab is now the current one. */
    public void onTabSwitched(int index) {
        visited.remove(Integer.valueOf(index));
        visited.add(index);
    }

    /**
     * Leaves the current tab for the one visited before it. Returns false when there is none.
     */
    public boolean popTab(int current, com.ncapdevi.fragnav.FragNavTransactionOptions options) {
        visited.remove(Integer.valueOf(current));
        if (visited.isEmpty())
            return false;
        controller.switchTab(visited.get(visited.size() - 1), options);
        return true;
    }
}
