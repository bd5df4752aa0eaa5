// Stand-in for the FFmpeg wrapper's response handler (called as `c_2`): every callback does
// nothing; callers subclass it and override what they need. h_2 calls these on the main thread.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    /** onProgress: one line of ffmpeg's output. */
    public void onProgress(String line) {
    }

    /** onSuccess: the whole output of a command that exited with 0. */
    public void onSuccess(String output) {
    }

    /** onFailure: the whole output (or the error) of a command that did not exit with 0. */
    public void onFailure(String output) {
    }

    /** onFinish: after a(String) or b(String). */
    public void onFinish() {
    }
}
