// Stand-in for the FFmpeg wrapper's context provider: gives the wrapper a Context.
package nl.bravobit.ffmpeg;

import android.content.Context;

public interface FFbinaryContextProvider {
    Context provide();
}
