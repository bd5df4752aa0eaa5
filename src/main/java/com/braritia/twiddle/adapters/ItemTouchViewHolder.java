package com.braritia.twiddle.adapters;

/**
 * View holder hooks that take no arguments. Each implementer defines what reset and release do.
 */
interface ItemTouchViewHolder {
    void reset();
    void release();
}
