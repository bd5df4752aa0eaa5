// Stand-in for FragNav's unique tab history strategy (tabhistory.UniqueTabHistoryStrategy, called as
// c.g.a.f.h_2): remembers the visited tabs, each once, most recent last; going back from a tab's root
// switches to the tab visited before it through the host's switch controller.
package c.g.a.f;

import java.util.ArrayList;
import java.util.List;

public class h_2 {

    private final FragNavSwitchController controller;
    private final List<Integer> visited = new ArrayList<>();

    public h_2(FragNavSwitchController controller) {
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
    public boolean popTab(int current, c.g.a.e_2 options) {
        visited.remove(Integer.valueOf(current));
        if (visited.isEmpty())
            return false;
        controller.switchTab(visited.get(visited.size() - 1), options);
        return true;
    }
}
