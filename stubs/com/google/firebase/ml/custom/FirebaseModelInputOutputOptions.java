// Stand-in for Firebase ML's FirebaseModelInputOutputOptions (not served here): data type and shape of each
// input and output (types: 1 float, 2 int, 3 byte, 4 long).
package com.google.firebase.ml.custom;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseModelInputOutputOptions {
    final Map<Integer, Format> inputs;
    final Map<Integer, Format> outputs;

    /** Data type and shape of one input or output. */
    static final class Format {
        final int type;
        final int[] dims;

        Format(int type, int[] dims) {
            if (type < 1 || type > 4) {
                throw new IllegalArgumentException("Unknown data type " + type);
            }
            this.type = type;
            this.dims = dims.clone();
        }
    }

    private FirebaseModelInputOutputOptions(Map<Integer, Format> inputs, Map<Integer, Format> outputs) {
        this.inputs = new TreeMap<>(inputs);
        this.outputs = new TreeMap<>(outputs);
    }

    public static class Builder {
        private final Map<Integer, Format> inputs = new TreeMap<>();
        private final Map<Integer, Format> outputs = new TreeMap<>();

        public Builder setInputFormat(int index, int type, int[] dims) {
            inputs.put(index, new Format(type, dims));
            return this;
        }

        public Builder setOutputFormat(int index, int type, int[] dims) {
            outputs.put(index, new Format(type, dims));
            return this;
        }

        public FirebaseModelInputOutputOptions build() {
            return new FirebaseModelInputOutputOptions(inputs, outputs);
        }
    }
}
