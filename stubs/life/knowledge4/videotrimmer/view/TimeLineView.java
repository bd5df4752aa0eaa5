// Stand-in for the video trimmer's TimeLineView: given a video, takes a few evenly spaced frames with
// MediaMetadataRetriever on a background thread and draws them side by side across the view (nothing if
// the video cannot be read). The progress view, if any, shows while it works; the callback, if any, then
// receives the retriever (an error if the video could not be opened).
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.braritia.twiddle.backend.DataCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeLineView extends View {

    private static final int DEFAULT_FRAMES = 8;
    private static final int MAX_FRAMES = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private List<Bitmap> frames = Collections.emptyList();
    private int generation;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the frame strip of the given video. progressView and callback may be null. */
    public void setVideo(Uri video, View progressView, DataCallback<MediaMetadataRetriever> callback) {
        final int request = ++generation;
        frames = Collections.emptyList();
        invalidate();
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        final Context context = getContext().getApplicationContext();
        // Frame count and height come from the view's size at call time: before layout this gives
        // 8 frames at 120 px. The strip is never rebuilt when the view later resizes, whereas the
        // library's TimeLineView builds its frames from onSizeChanged.
        final int count = getWidth() > 0 && getHeight() > 0
                ? Math.max(1, Math.min(MAX_FRAMES, (int) Math.ceil((double) getWidth() / getHeight())))
                : DEFAULT_FRAMES;
        final int frameHeight = getHeight() > 0 ? getHeight() : 120;

        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            List<Bitmap> taken = new ArrayList<>();
            String error = null;
            try {
                retriever.setDataSource(context, video);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                for (int i = 0; i < count; i++) {
                    long timeUs = durationUs * (2L * i + 1) / (2L * count);
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null)
                        taken.add(scaled(frame, frameHeight));
                }
            } catch (RuntimeException e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
                taken.clear();
            }
            final String failure = error;
            main.post(() -> {
                if (request != generation) {
                    release(retriever);
                    return;
                }
                frames = taken;
                invalidate();
                if (progressView != null)
                    progressView.setVisibility(View.GONE);
                if (failure != null) {
                    release(retriever);
                    if (callback != null)
                        callback.onDataError(failure);
                } else if (callback != null) {
                    callback.onDataAvailable(retriever);
                } else {
                    release(retriever);
                }
            });
        }, "TimeLineView").start();
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException ignored) {
            // Nothing more to free.
        }
    }

    private static Bitmap scaled(Bitmap frame, int height) {
        if (frame.getHeight() <= height || frame.getHeight() == 0)
            return frame;
        int width = Math.max(1, Math.round((float) frame.getWidth() * height / frame.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(frame, width, height, true);
        if (small != frame)
            frame.recycle();
        return small;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Bitmap> shown = frames;
        if (shown.isEmpty() || getWidth() == 0 || getHeight() == 0)
            return;
        float slot = (float) getWidth() / shown.size();
        int height = getHeight();
        for (int i = 0; i < shown.size(); i++) {
            Bitmap frame = shown.get(i);
            int left = Math.round(i * slot);
            int right = Math.round((i + 1) * slot);
            target.set(left, 0, right, height);
            // Centre crop: the part of the frame with the slot's proportions.
            float slotRatio = (float) (right - left) / height;
            float frameRatio = (float) frame.getWidth() / frame.getHeight();
            if (frameRatio > slotRatio) {
                int w = Math.round(frame.getHeight() * slotRatio);
                int x = (frame.getWidth() - w) / 2;
                source.set(x, 0, x + w, frame.getHeight());
            } else {
                int h = Math.round(frame.getWidth() / slotRatio);
                int y = (frame.getHeight() - h) / 2;
                source.set(0, y, frame.getWidth(), y + h);
            }
            canvas.drawBitmap(frame, source, target, paint);
        }
    }
}
