// Stand-in for the GPU camera library's camera preview view. The camera is a
// device, so this is a plain SurfaceView that shows nothing: the on-create callback fires on the
// main thread once the view is attached, a snapshot is a plain bitmap of the view's size (none while paused), and
// focus, zoom, flash, filters, picture size and camera switch only keep their state.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CameraGLSurfaceView extends SurfaceView {
    /** Error listener. */
    public interface OnErrorListener {
        void onError(Exception e);
    }

    /** Called once the camera view is ready. */
    public interface OnCreateCallback {
        void created();
    }

    /** Receives a snapshot of the preview. */
    public interface TakePictureCallback {
        void takePictureOK(Bitmap bitmap);
    }

    /** The (stand-in) camera device behind the view. */
    public final class CameraHandle {
        private String focusMode = "continuous-video";

        public CameraParameters getParams() {
            return new CameraParameters(frontFacing);
        }

        public void setFocusMode(String focusMode) {
            this.focusMode = focusMode;
        }
    }

    /** What the stand-in camera offers: the back camera has a torch, the front one does not. */
    public static final class CameraParameters {
        private final boolean front;

        CameraParameters(boolean front) {
            this.front = front;
        }

        public List<String> getSupportedFlashModes() {
            List<String> modes = new ArrayList<>();
            modes.add("off");
            if (!front) {
                modes.add("torch");
            }
            return modes;
        }
    }

    private static final float MAX_ZOOM = 8f;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Size of recorded videos, as preset; even numbers. */
    protected int recordWidth = 480;
    protected int recordHeight = 852;

    private final CameraHandle camera = new CameraHandle();
    private OnCreateCallback onCreateCallback;
    private OnErrorListener errorListener;
    private boolean frontFacing;
    private boolean fitFullView;
    private boolean previewRunning = true;
    private int pictureWidth;
    private int pictureHeight;
    private boolean pictureBigger;
    private String flashMode = "off";
    private String filterConfig = "";
    private float zoom = 1f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** Fires the callback on the main thread once the view is attached (at once if it already is). */
    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
        if (callback != null && isAttachedToWindow()) {
            postCreated(callback);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onCreateCallback != null) {
            postCreated(onCreateCallback);
        }
    }

    private void postCreated(OnCreateCallback callback) {
        mainHandler.post(() -> {
            if (onCreateCallback == callback) {
                callback.created();
            }
        });
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    public void presetRecordingSize(int width, int height) {
        recordWidth = Math.max(2, width & ~1);
        recordHeight = Math.max(2, height & ~1);
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        pictureWidth = width;
        pictureHeight = height;
        pictureBigger = isBigger;
    }

    /** True selects the front camera. */
    public void presetCameraForward(boolean front) {
        frontFacing = front;
    }

    public void switchCamera() {
        frontFacing = !frontFacing;
        flashMode = "off";
    }

    public CameraHandle cameraInstance() {
        return camera;
    }

    /** "torch", "off", ... */
    public void setFlashLightMode(String mode) {
        flashMode = mode;
    }

    /**
     * focusAtPoint: x and y from 0 to 1. The stand-in always focuses; the callback runs on the main
     * thread and gets no Camera (there is no device).
     */
    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        focusX = x;
        focusY = y;
        if (callback != null) {
            mainHandler.post(() -> callback.onAutoFocus(true, null));
        }
    }

    public float getZoom() {
        return zoom;
    }

    /** Kept between 1 and 8. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config != null ? config : "";
    }

    /**
     * takeShot: a plain bitmap of the view's size, delivered on the main thread; null while the
     * preview is paused (a paused camera gives no picture).
     */
    public void takeShot(TakePictureCallback callback) {
        if (!previewRunning) {
            mainHandler.post(() -> callback.takePictureOK(null));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        mainHandler.post(() -> callback.takePictureOK(bitmap));
    }

    /** Stops the preview (its caller runs it when the screen is destroyed). */
    public void stopPreview() {
        previewRunning = false;
    }

    public void onPause() {
        previewRunning = false;
    }

    public void onResume() {
        previewRunning = true;
    }

    /** Hands an error to the error listener on the main thread. */
    protected void reportError(Exception e) {
        mainHandler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        });
    }
}
