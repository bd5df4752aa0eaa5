// Stand-in for the FFmpeg wrapper's context provider (called as `d_2`): gives the wrapper a Context.
package h.a.a;

import android.content.Context;

public interface d_2 {
    /** provide */
    Context a();
}
