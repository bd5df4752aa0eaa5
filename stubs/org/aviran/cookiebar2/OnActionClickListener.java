// Stand-in for the top/bottom banner library's action click listener (called as `c_2`).
package org.aviran.cookiebar2;

public interface OnActionClickListener {
    /** onClick */
    void onClick();
}
