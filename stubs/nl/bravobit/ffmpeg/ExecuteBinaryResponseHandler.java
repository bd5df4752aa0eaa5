// Stand-in for the FFmpeg wrapper's response handler: every callback does
// nothing; callers subclass it and override what they need. FFmpeg calls these on the main thread.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String line) {
    }

    /** The whole output of a command that exited with 0. */
    public void onSuccess(String output) {
    }

    /** The whole output (or the error) of a command that did not exit with 0. */
    public void onFailure(String output) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
