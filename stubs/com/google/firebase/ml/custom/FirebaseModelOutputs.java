// Stand-in for Firebase ML's FirebaseModelOutputs (not served here): the output arrays of one run.
package com.google.firebase.ml.custom;

import java.util.List;

public class FirebaseModelOutputs {
    private final List<Object> outputs;

    FirebaseModelOutputs(List<Object> outputs) {
        this.outputs = outputs;
    }

    /** The output at this index, as the array type of its format (e.g. float[][]). */
    @SuppressWarnings("unchecked")
    public <T> T getOutput(int index) {
        return (T) outputs.get(index);
    }
}
