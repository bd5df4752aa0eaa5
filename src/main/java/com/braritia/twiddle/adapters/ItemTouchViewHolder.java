package com.braritia.twiddle.adapters;

/**
 * View holder hooks that take no arguments. Each implementer defines what onSelected and reset do.
 */
interface ItemTouchViewHolder {
    void reset();
    void onSelected();
}
