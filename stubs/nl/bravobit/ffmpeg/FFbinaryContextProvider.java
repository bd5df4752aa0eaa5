// Stand-in for the FFmpeg wrapper's context provider (called as `d_2`): gives the wrapper a Context.
package nl.bravobit.ffmpeg;

import android.content.Context;

public interface FFbinaryContextProvider {
    /** provide */
    Context provide();
}
