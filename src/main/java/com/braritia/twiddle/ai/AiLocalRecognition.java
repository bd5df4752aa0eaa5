/*
 * Scans the AiVideos folder on external storage for .mp4 files once read permission is granted,
 * and tags them one at a time with VideoFrameAnalyzer. Each file's tags are written to the
 * on-screen log and then added as a RecognitionRecord to the AiVideos Firestore collection. The
 * next file starts only when the previous one reports back through a DataCallback<Boolean>,
 * whether it succeeded or not, so files do not overlap. If permission is denied, the activity
 * closes.
 */
package com.braritia.twiddle.ai;

import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.garvonia.androidpermissions.PermissionManager;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.database.FirestoreSetup;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AiLocalRecognition extends AppCompatActivity {
    TextView log;
    VideoFrameAnalyzer frameAnalyzer = new VideoFrameAnalyzer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_local_recognition);
        // Binding fills log, which appendLog relies on, so it has to happen before any callback
        // can write to the log.
        ButterKnife.bind(this);

        PermissionManager.getInstance(this).checkPermissions(Collections.singleton("android.permission.READ_EXTERNAL_STORAGE"), new PermissionManager.PermissionRequestListener() {
            @Override
            public void onPermissionGranted() {
                ArrayDeque<File> files = new ArrayDeque<>();
                String path = Environment.getExternalStorageDirectory().toString() + "/AiVideos/";
                File dir = new File(path);
                // listFiles returns null when the path is not a readable directory, for example
                // when the folder does not exist.
                if (dir.listFiles() == null) {
                    appendLog("No files found in /emulated/0/AiVideos");
                } else {
                    for (File file : dir.listFiles()) {
                        if (file.getPath().endsWith(".mp4")) {
                            files.add(file);
                        }
                    }

                    // Each report pops the next file and passes this same callback on, so the
                    // chain walks the deque until it is empty; the Boolean result is ignored.
                    DataCallback<Boolean> callback = new DataCallback<Boolean>() {
                        @Override
                        public void onDataAvailable(Boolean data) {
                            if (files.isEmpty()) {
                                appendLog("\nFinished");
                            } else {
                                recognizeFile(files.pop(), this);
                            }
                        }
                    };

                    // This check catches a folder that holds no .mp4 files at all.
                    if (files.isEmpty()) {
                        appendLog("\nFinished");
                    } else {
                        recognizeFile(files.pop(), callback);
                    }
                }
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });
    }

    void appendLog(String line) {
        // Each call rebuilds the whole text with the new line added after a newline.
        String old = log.getText().toString();
        log.setText(old + "\n" + line);
    }

    void recognizeFile(File file, DataCallback<Boolean> callback) {
        appendLog("File to recognize: " + file.getPath());
        frameAnalyzer.recognizeTags(file, new DataCallback<Map<String, Float>>() {
            @Override
            public void onDataAvailable(Map<String, Float> data) {
                // An empty tag map still reports false to the caller, so the chain moves on to the
                // next file.
                if (data.isEmpty()) {
                    appendLog("No tags found\n");
                    callback.onDataAvailable(false);
                } else {
                    List<String> list = new ArrayList<>(data.keySet());
                    StringBuilder tags = new StringBuilder();
                    for (String tag : list) {
                        tags.append(tag).append(",");
                    }

                    // Drops the trailing comma: keys Sky and Beach build Sky,Beach, and log as
                    // Sky,Beach. The map holds at least one key here, so the cut never goes below
                    // zero, and the order is the map's, highest score first.
                    appendLog("Tags recognized:" + tags.substring(0, tags.length() - 1));
                    saveToFirestore(file, list, new DataCallback<Boolean>() {
                        @Override
                        public void onDataAvailable(Boolean data) {
                            if (data) {
                                appendLog("Added to firestore\n");
                            } else {
                                appendLog("Failed to add to firestore\n");
                            }

                            // Passing the Firestore result on is what starts the next file.
                            callback.onDataAvailable(data);
                        }
                    });
                }
            }

            // A video that cannot be read is skipped, so the next one still starts.
            @Override
            public void onDataError(String error) {
                callback.onDataAvailable(false);
            }
        });
    }

    private void saveToFirestore(File file, List<String> tags, DataCallback<Boolean> callback) {
        RecognitionRecord record = new RecognitionRecord();
        long createdAt = System.currentTimeMillis();
        // replace strips every .mp4 occurrence, so clip.mp4 becomes the title clip.
        String title = file.getName().replace(".mp4", "");
        record.title = title;
        record.createdAt = createdAt;
        record.tags = tags;
        // add gives the document a generated id; the callback gets true only when the write task
        // succeeds.
        FirestoreSetup.getFirestore().collection("AiVideos").add(record)
            .addOnCompleteListener(task -> callback.onDataAvailable(task.isSuccessful()));
    }
}
