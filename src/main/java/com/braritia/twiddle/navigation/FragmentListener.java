/*
 * Callback that is handed a fragment once it is ready.
 */
package com.braritia.twiddle.navigation;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    public void onFragmentReady(Fragment fragment);
}
