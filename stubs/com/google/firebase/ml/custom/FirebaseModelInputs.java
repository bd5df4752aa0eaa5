// Stand-in for Firebase ML's FirebaseModelInputs (not served here): the input buffers of one run.
package com.google.firebase.ml.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseModelInputs {
    final List<Object> inputs;

    private FirebaseModelInputs(List<Object> inputs) {
        this.inputs = Collections.unmodifiableList(new ArrayList<>(inputs));
    }

    public static class Builder {
        private final List<Object> inputs = new ArrayList<>();

        public Builder add(Object input) {
            if (input == null) {
                throw new IllegalArgumentException("An input is null");
            }
            inputs.add(input);
            return this;
        }

        public FirebaseModelInputs build() {
            return new FirebaseModelInputs(inputs);
        }
    }
}
