package com.braritia.twiddle.ai;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.custom.FirebaseModelOutputs;

import java.util.HashMap;
import java.util.Map;

/** Maps the model output scores to the pre-defined labels. */
class LabelScoreMapper implements Continuation<FirebaseModelOutputs, Map<String, Float>> {

    private final ImageRecognizer recognizer;

    LabelScoreMapper(ImageRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    // Extract the result according to model output spec.
    @Override
    public Map<String, Float> then(Task<FirebaseModelOutputs> task) {
        // Only output 0 is read, the single output configured in ImageRecognizer.load.
        return toLabelScores(task.getResult().getOutput(0));
    }

    /**
     * Synchronized function pairing each label with its score from the first output row.
     */
    private synchronized Map<String, Float> toLabelScores(float[][] buffer) {
        Map<String, Float> result = new HashMap<>();
        // Label i takes buffer[0][i], so the first row must hold at least labels.size() scores, as
        // outputDims in load requests.
        for (int i = 0; i < recognizer.labels.size(); i++) {
            result.put(recognizer.labels.get(i), buffer[0][i]);
        }

        return result;
    }
};
