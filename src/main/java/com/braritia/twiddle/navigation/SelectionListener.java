package com.braritia.twiddle.navigation;

import java.util.List;

/**
 * Receives the selected positions as Integer indexes on each change.
 */
public interface SelectionListener {
    void onSelectionChanged(List<Integer> positions);
}
