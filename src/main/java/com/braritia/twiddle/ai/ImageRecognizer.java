/*
 * Runs a custom Firebase ML model on bitmaps and reports a score for each label. load picks the
 * downloaded remote model or the bundled asset, then sets a 1x227x227x3 input and a 1xN output,
 * where N is the label count. recognize checks that load succeeded, then turns the bitmap into a
 * reused direct buffer of RGB floats on a single background thread. It runs the interpreter and
 * lets LabelScoreMapper pair output column i with label i. close frees the interpreter and the
 * buffer.
 */
package com.braritia.twiddle.ai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager;
import com.google.firebase.ml.custom.FirebaseCustomLocalModel;
import com.google.firebase.ml.custom.FirebaseCustomRemoteModel;
import com.google.firebase.ml.custom.FirebaseModelInputOutputOptions;
import com.google.firebase.ml.custom.FirebaseModelInputs;
import com.google.firebase.ml.custom.FirebaseModelInterpreter;
import com.google.firebase.ml.custom.FirebaseModelInterpreterOptions;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.ModelConfig;
import com.braritia.twiddle.model.TFLiteModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageRecognizer {
    private boolean modelLoaded = false;
    /**
     * The order must match the model's output columns, and the size sets the output width.
     */
    List<String> labels;
    private FirebaseModelInterpreter interpreter;
    private FirebaseModelInputOutputOptions ioOptions;
    /**
     * Named config of the model.
     */
    private String modelName;
    /**
     * Firebase asset of the model.
     */
    private String modelAsset;
    private boolean busy;
    /**
     * One worker thread, so bitmap conversions that share inputBuffer and pixels run one after
     * another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Allocated on the first conversion, reused afterwards and dropped by close.
     */
    private ByteBuffer inputBuffer = null;
    /**
     * One int per pixel of the 227x227 model input, 51,529 in all.
     */
    private int[] pixels = new int[227 * 227];
    private int pixelIndex;
    private int pixel;

    public ImageRecognizer(ModelConfig model) {
        TFLiteModel tfLiteModel = model.getTFLiteModel();
        modelName = tfLiteModel.name;
        modelAsset = tfLiteModel.asset;
        this.labels = tfLiteModel.labels;
    }

    private void allocateInputBuffer() {
        // 3 float channels of 4 bytes per pixel
        inputBuffer = ByteBuffer.allocateDirect(3 * 4 * 227 * 227);
        inputBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Runs inference on the bitmap on a background executor and reports the label scores.
     */
    public void recognize(Bitmap bitmap, DataCallback<Map<String, Float>> callback) {
        // A null bitmap returns at once without calling the callback.
        if (bitmap == null) {
            return;
        } else if (!modelLoaded) {
            // When load has not succeeded, this reports an error with an empty message.
            Crashlytics.logException(new Exception("Attempted to call recognize after failed initialization"));
            callback.onDataError("");
            return;
        }

        executor.execute(() -> {
            try {
                FirebaseModelInputs.Builder builder = new FirebaseModelInputs.Builder();
                builder.add(convertToBuffer(bitmap));
                FirebaseModelInputs inputs = builder.build();

                // The run task's raw output is turned into a label-to-score map before the
                // listener sees it.
                interpreter.run(inputs, ioOptions)
                    .continueWith(new LabelScoreMapper(this))
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            callback.onDataAvailable(task.getResult());
                        } else {
                            callback.onDataError("");
                            task.getException().printStackTrace();
                            Crashlytics.logException(task.getException());
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                callback.onDataError(e.getMessage());
            }
        });
    }

    public void load(DataCallback<Boolean> callback) {
        int[] inputDims = {1, 227, 227, 3};
        // With five labels, the output is read as {1, 5}.
        int[] outputDims = {1, labels.size()};
        try {
            FirebaseCustomRemoteModel model = new FirebaseCustomRemoteModel.Builder(modelName).build();

            // The remote model is used when it is downloaded, or when there is no bundled asset to
            // fall back to. Otherwise the asset is used, and false is reported if the query fails
            // and there is no asset.
            FirebaseModelManager.getInstance().isModelDownloaded(model).addOnCompleteListener(task -> {
                FirebaseModelInterpreterOptions options;
                if (task.isSuccessful() && (task.getResult() || TextUtils.isEmpty(modelAsset))) {
                    options = new FirebaseModelInterpreterOptions.Builder(model).build();
                } else {
                    if (TextUtils.isEmpty(modelAsset)) {
                        callback.onDataAvailable(false);
                        return;
                    }

                    FirebaseCustomLocalModel localModel = new FirebaseCustomLocalModel.Builder()
                            .setAssetFilePath(modelAsset)
                            .build();
                    options = new FirebaseModelInterpreterOptions.Builder(localModel).build();
                }

                // modelLoaded turns true only after the interpreter and ioOptions are both set,
                // which is what recognize checks.
                try {
                    interpreter = FirebaseModelInterpreter.getInstance(options);
                    FirebaseModelInputOutputOptions.Builder builder = new FirebaseModelInputOutputOptions.Builder();
                    builder.setInputFormat(0, 1, inputDims);
                    builder.setOutputFormat(0, 1, outputDims);
                    ioOptions = builder.build();
                    modelLoaded = true;
                    callback.onDataAvailable(true);
                } catch (FirebaseMLException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    callback.onDataAvailable(false);
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            callback.onDataAvailable(false);
        }
    }

    /**
     * Reflects only setBusy; load() never changes it.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Writes Image data into a {@code ByteBuffer}.
     */
    private ByteBuffer convertToBuffer(Bitmap bitmap) {
        if (inputBuffer == null) {
            allocateInputBuffer();
        }

        ((Buffer) inputBuffer).clear();
        Bitmap bmp = Bitmap.createBitmap(227, 227, Bitmap.Config.ARGB_8888);
        drawScaled(bitmap, bmp);
        // Pixels are read row by row as packed ARGB ints.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        // Convert the image to floating point.
        pixelIndex = 0;
        for (int i = 0; i < 227; ++i) {
            for (int j = 0; j < 227; ++j) {
                pixel = pixels[pixelIndex++];
                // Example: pixel 0xFF336699 writes 51.0, 102.0 and 153.0 for red, green and blue;
                // alpha is dropped and values stay in the range 0 to 255.
                inputBuffer.putFloat(((pixel >> 16) & 0xFF));
                inputBuffer.putFloat(((pixel >> 8) & 0xFF));
                inputBuffer.putFloat((pixel & 0xFF));
            }
        }

        return inputBuffer;
    }

    /**
     * Fills output with a centered square crop of input, scaled so the square's side maps to 256
     * and shifted by 14 so the 227x227 output keeps its middle; the matrix applies the crop, then
     * the shrink, then the resize and the shift. Traced for 2000x1000: shrink is 0.8, the crop
     * moves the image 500 left, and factor is 256 / 800 = 0.32. The 1000 square therefore becomes
     * 256, and its pixels 14 to 240 land in output.
     */
    private static void drawScaled(Bitmap input, Bitmap output) {
        Canvas canvas = new Canvas(output);
        float inputSize = Math.max(input.getWidth(), input.getHeight());
        Matrix matrix = new Matrix();

        float shrink = 1.0F;
        // Inputs whose longer side exceeds 1600 are scaled so that side becomes 1600.
        if (inputSize > 1600.0F) { // Shrink first
            shrink = 1600.0F / (float) (input.getWidth() > input.getHeight() ? input.getWidth() : input.getHeight());
            matrix.preScale(shrink, shrink);
        }

        // Crop
        float minSize = Math.min(input.getWidth(), input.getHeight());
        matrix.preTranslate(-Math.max(0, (input.getWidth() - minSize) / 2), -Math.max(0, (input.getHeight() - minSize) / 2));

        // Resize, counting the shrink already applied
        float factor = 256.0F / (minSize * shrink);
        matrix.postScale(factor, factor);

        // Shift
        matrix.postTranslate(-14.0F, -14.0F);

        canvas.drawBitmap(input, matrix, null);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Setting inputBuffer to null makes the next conversion allocate a fresh one.
     */
    public void close() {
        try {
            if (interpreter != null) {
                interpreter.close();
                interpreter = null;
            }

            inputBuffer = null;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
