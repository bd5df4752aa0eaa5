// Stand-in for Firebase ML's FirebaseModelInterpreter (not served here): there is no inference engine here,
// so a run checks its inputs against the options and answers zero-filled outputs of the shapes asked.
package com.google.firebase.ml.custom;

import com.google.firebase.MainThread;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.common.FirebaseMLException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class FirebaseModelInterpreter {
    private final FirebaseModelInterpreterOptions options;
    private volatile boolean closed;

    private FirebaseModelInterpreter(FirebaseModelInterpreterOptions options) {
        this.options = options;
    }

    public static FirebaseModelInterpreter getInstance(FirebaseModelInterpreterOptions options) throws FirebaseMLException {
        if (options == null || (options.remoteModel == null && options.localModel == null)) {
            throw new FirebaseMLException("No model is given");
        }
        return new FirebaseModelInterpreter(options);
    }

    public Task<FirebaseModelOutputs> run(FirebaseModelInputs inputs, FirebaseModelInputOutputOptions ioOptions) {
        return MainThread.run(() -> {
            if (closed) {
                throw new FirebaseMLException("The interpreter is closed");
            }
            if (inputs.inputs.size() != ioOptions.inputs.size()) {
                throw new FirebaseMLException("Expected " + ioOptions.inputs.size() + " inputs, got " + inputs.inputs.size());
            }
            List<Object> outputs = new ArrayList<>();
            for (int index = 0; index < ioOptions.outputs.size(); index++) {
                FirebaseModelInputOutputOptions.Format format = ioOptions.outputs.get(index);
                if (format == null) {
                    throw new FirebaseMLException("No format for output " + index);
                }
                // Array.newInstance builds nested primitive arrays that start out full of zeros:
                // type 1 with dims {1, 10} gives a float[1][10]. The real interpreter fills its
                // outputs with the model's results instead.
                outputs.add(Array.newInstance(elementType(format.type), format.dims));
            }
            return new FirebaseModelOutputs(outputs);
        });
    }

    public void close() {
        closed = true;
    }

    private static Class<?> elementType(int type) {
        switch (type) {
            case 1:
                return float.class;
            case 2:
                return int.class;
            case 3:
                return byte.class;
            default:
                return long.class;
        }
    }
}
