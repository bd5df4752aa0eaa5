// Stand-in for FragNav's tab switch controller (tabhistory.FragNavSwitchController): the host's code that
// really switches to a tab when the tab history goes back to it.
package c.g.a.f;

public interface FragNavSwitchController {
    void switchTab(int index, c.g.a.e_2 options);
}
