// Stand-in for the top/bottom banner library's action click listener.
package org.aviran.cookiebar2;

public interface OnActionClickListener {
    void onClick();
}
