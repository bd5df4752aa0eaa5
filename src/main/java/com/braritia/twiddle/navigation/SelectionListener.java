package com.braritia.twiddle.navigation;

import java.util.List;

/**
 * Receives the volume levels, the ambient sound's first and then one per added sound, on each
 * change.
 */
public interface SelectionListener {
    void onVolumesChanged(List<Integer> levels);
}
