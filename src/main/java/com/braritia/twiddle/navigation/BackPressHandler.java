/*
 * Lets a component handle a back press and return a boolean result.
 */
package com.braritia.twiddle.navigation;

public interface BackPressHandler {
    public boolean onBackPressed();
}
