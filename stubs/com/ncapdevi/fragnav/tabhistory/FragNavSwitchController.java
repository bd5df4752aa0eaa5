// Stand-in for FragNav's tab switch controller (tabhistory.FragNavSwitchController): the host's code that
// really switches to a tab when the tab history goes back to it.
package com.ncapdevi.fragnav.tabhistory;

public interface FragNavSwitchController {
    void switchTab(int index, com.ncapdevi.fragnav.FragNavTransactionOptions options);
}
