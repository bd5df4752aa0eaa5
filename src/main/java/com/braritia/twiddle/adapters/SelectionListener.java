/*
 * Callback that passes a chosen User to whoever registered it.
 */
package com.braritia.twiddle.adapters;

import com.braritia.twiddle.model.User;

public interface SelectionListener {
    void onSelected(User user);
}
