/*
 * Shows a sound's waveform with a selected time range in milliseconds, which the user moves or
 * resizes by dragging after a tap has activated the slider. A GestureDetector fed by the touch
 * listener decides in onDown whether a drag takes the start handle, the end handle or the body.
 * onScroll then turns finger motion into setStart, setEnd or moveRange, each of which relayouts
 * through layoutSlider and reports to its listener. loadSound downloads the sound, prepares a
 * MediaPlayer to learn its duration and then fetches the waveform, and maxDuration from setMax
 * bounds every range.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.Styleables;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.SoundDownloader;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.io.File;

import okhttp3.Request;

public class WaveformSlider extends LinearLayout {

  public int startPosition;
  public int endPosition;
  public int maxDuration;
  /**
   * Shortest allowed range in seconds, which setMax replaces with a fifth of the maximum.
   */
  private float minSelection = 3f; // in seconds

  private DataCallback<Integer> startListener;
  private DataCallback<Integer> endListener;
  private DataCallback<Integer[]> moveRangeListener;
  private DataCallback<Void> removeListener;
  private DataCallback<Boolean> focusListener;

  private Sound sound;

  private boolean active = false;

  @BindView(R.id.left) ImageView left;
  @BindView(R.id.right) ImageView right;
  @BindView(R.id.waveform) SoundWaveformView waveform;
  @BindView(R.id.slider) View slider;
  @BindView(R.id.progress) ProgressBar progressBar;
  @BindView(R.id.song_name) TextView songName;
  @BindView(R.id.labels) LinearLayout labels;
  @BindView(R.id.delete) View delete;

  MediaPlayer player;

  private GestureDetector gestureDetector;

  private void initView(AttributeSet attrs, int defStyle) {

    TypedArray a = getContext().obtainStyledAttributes(
        attrs, Styleables.WaveformSlider, defStyle, 0);

    a.recycle();

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_waveform_slider, this, true);

    ButterKnife.bind(this);


    gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
      // Kept from onDown through the following onScroll calls: -1 is the start handle, 1 the end
      // handle, 0 the whole range.
      public int dragMode = 0;

      @Override
      public boolean onDown(MotionEvent e) {
        Log.e("WaveformSlider", "onDown: "+e.getX());

        // While active, a touch within 18 dp of the slider's left or right edge takes that handle
        // and any other touch takes the body. When the handles are gone because the sound is too
        // short, every drag moves the whole range. An inactive slider keeps its old mode, which
        // onScroll ignores.
        if (active) {
          if (left.getVisibility() == GONE) {
            dragMode = 0;
          }
          else if ((e.getX()-slider.getLeft()) / getResources().getDisplayMetrics().density < 18) {
            // first handle
            dragMode = -1;
          } else if ((slider.getRight() - e.getX()) / getResources().getDisplayMetrics().density < 18) {
            // second handle
            dragMode = 1;
          } else {
            // body
            dragMode = 0;
          }
        }
        return true;
      }

      @Override
      public void onShowPress(MotionEvent e) {
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {

        // A tap toggles between inactive and active, which shows or hides the handles and labels.
        setActivated(!active);


        return true;
      }

      /**
       * distanceX is the distance from this event's x coordinate from the last event's
       * x coordinate
       */
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (!active) return false;

        // distanceX is positive when the finger moves left, and positions drop by milDistance: on
        // a 1000 px slider with max 30000, a 10 px drag right gives -300, so the edge moves 300 ms
        // later.
        int milDistance = (int)((distanceX / getWidth()) * getMax());

        switch (dragMode) {
          case 0: // move the whole slice
            // A step that would push the range below 0 or past maxDuration is dropped whole rather
            // than clamped, but the event still counts as consumed.
            if (startPosition-milDistance < 0 || endPosition-milDistance > maxDuration)
              return true;

            moveRange(milDistance);
            break;
          case 1: // second handle drag
            // The new length must stay below the sound's own length and at least minSelection,
            // both turned from seconds into milliseconds.
            int currentLength = endPosition - startPosition - milDistance;
            if (endPosition - milDistance > maxDuration) return true;
            if (currentLength < sound.length * 1000 && currentLength >= minSelection * 1000)
              setEnd(endPosition-milDistance);
            else
              return true;
            break;
          case -1: // first handle
            // Moving the start left grows the range, hence the plus sign.
            currentLength = endPosition - startPosition + milDistance;
            if (startPosition - milDistance < 0) return true;
            if (currentLength < sound.length * 1000 && currentLength >= minSelection * 1000)
              setStart(startPosition - milDistance);
            else
              return true;
            break;
        }

        Log.e("WaveformSlider", "start: "+startPosition);
        Log.e("WaveformSlider", "end: "+endPosition);


        return true;
      }

      @Override
      public void onLongPress(MotionEvent e) {
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
      }
    });

    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
      }
    });
  }

  public int getEnd() {
    return endPosition;
  }

  public int getMax() {
    return maxDuration;
  }

  public MediaPlayer getPlayer() {
    return player;
  }

  public int getStart() {
    return startPosition;
  }

  @Override
  public boolean isActivated() {
    return active;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Recomputes the slider and label geometry from the current width before the children are
    // positioned in this pass.
    layoutSlider();
    super.onLayout(changed, l, t, r, b);
  }

  public WaveformSlider(Context context) {
    super(context);
    initView(null, 0);
  }

  public void remove() {

    // removeListener is told first, then setActivated(false) reports false to the focus listener,
    // and only after that are the three range listeners cleared. The focus and remove listeners
    // stay set.
    player = null;
    if (removeListener!=null) removeListener.onDataAvailable(null);
    setVisibility(GONE);
    setActivated(false);

    setOnMoveRangeListener(null);
    setOnStartRangeListener(null);
    setOnEndRangeListener(null);
  }

  @Override
  public void setActivated(boolean activated) {
    this.active = activated;

    if (active) {
      // Handles appear only when no sound is loaded or the sound is longer than minSelection, so a
      // 2 s sound with minSelection 3 can only be moved.
      boolean showControls = sound==null || sound.length>minSelection;

      left.setVisibility(showControls?VISIBLE:GONE);
      right.setVisibility(showControls?VISIBLE:GONE);

      slider.setBackground(getResources().getDrawable(R.drawable.waveform_focused));
      UiUtils.fadeInView(labels);

    } else {
      left.setVisibility(GONE);
      right.setVisibility(GONE);
      slider.setBackground(getResources().getDrawable(R.drawable.waveform_disabled));
      UiUtils.fadeOutAndHide(labels);
    }

    // Reported on every call, even when the state does not change.
    if (focusListener!=null) {
      focusListener.onDataAvailable(activated);
    }

  }

  public void setEnd(int endPosition) {
    this.endPosition = endPosition;
    layoutSlider();

    if (endListener!=null) endListener.onDataAvailable(endPosition);
  }

  public void setMax(int maxDuration) {
    this.maxDuration = maxDuration;
    // A fifth of the maximum in seconds, so maxDuration 15000 gives 3 s.
    minSelection = 0.2f*maxDuration/1000f;
  }

  public void setOnEndRangeListener(DataCallback<Integer> endListener) {
    this.endListener = endListener;
  }

  public void setOnFocusListener(DataCallback<Boolean> focusListener) {
    this.focusListener = focusListener;
  }

  public void setOnMoveRangeListener(DataCallback<Integer[]> moveRangeListener) {
    this.moveRangeListener = moveRangeListener;
  }

  public void setOnRemoveListener(DataCallback<Void> removeListener) {
    this.removeListener = removeListener;
  }

  public void setOnStartRangeListener(DataCallback<Integer> startListener) {
    this.startListener = startListener;
  }

  public void setStart(int startPosition) {
    this.startPosition = startPosition;
    layoutSlider();

    if (startListener!=null) startListener.onDataAvailable(startPosition);
  }

  private void layoutSlider() {
    int width = getWidth();
    // Positions map to pixels through width/maxDuration: width 1000, max 30000, start 6000 and end
    // 12000 give a 200 px margin and a 200 px wide, 44 dp tall slider, and the labels span the
    // same.
    int leftOffset = ((int)(((float)(startPosition)/maxDuration*width)));
    int sliderWidth = (int)(((float)((endPosition-startPosition)*width)/maxDuration));

    LinearLayout.LayoutParams sliderLp = new LinearLayout.LayoutParams(
        sliderWidth, UiUtils.dpToPx(getContext(), 44));
    sliderLp.leftMargin = leftOffset;
    slider.setLayoutParams(sliderLp);

    LinearLayout.LayoutParams labelsLp = new LinearLayout.LayoutParams(
        sliderWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    labelsLp.leftMargin = leftOffset;
    labels.setLayoutParams(labelsLp);
  }

  public void moveRange(int milDistance) {
    // No bounds checks here, since onScroll checks them before calling.
    startPosition -= milDistance;
    endPosition -= milDistance;

    layoutSlider();

    if (moveRangeListener!=null) moveRangeListener.onDataAvailable(new Integer[]{startPosition, endPosition});
  }

  public WaveformSlider(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(attrs, 0);
  }

  public void loadSound(Sound sound, final DataCallback<Boolean> callback) { // callback reports success

    // Bound to the calling thread's looper, so loadSound needs a thread that has one, and the
    // local-file waveform is posted back to it.
    final Handler handler = new Handler();

    this.sound = sound;
    songName.setText(sound.name);
    progressBar.setVisibility(VISIBLE);
    slider.setVisibility(GONE);

    final String url = TwiddleApp.getCache(getContext()).getProxyUrl(sound.getSoundUrl());

    // A previous player is released before it is replaced.
    if (player!=null) {
      player.release();
      player = null;
    }

    player = new MediaPlayer();
    player.setOnPreparedListener(mp -> {
      // The range starts as the whole sound capped at maxDuration, and if maxDuration is still 0
      // it collapses to 0..0.
      startPosition = 0;
      endPosition = Math.min(maxDuration, mp.getDuration());
      layoutSlider();

      // For a remote URL, the waveform is fetched over HTTP and handed to
      // WaveformDownloadCallback. A file URL is read straight from disk after the scheme is
      // stripped, which turns file:/x into /x.
      if (!url.startsWith("file")) {
        TwiddleApp.getHttpClient().newCall(new Request.Builder()
            .get()
            .url(url)
            .build())
            .enqueue(new WaveformDownloadCallback(this, handler, callback));
      }
      else {
        handler.post(() -> {
          waveform.setWaveform(AppUtils.readFileBytesSafe(new File(url.replace("file:", ""))));
          showWaveform(callback);
        });
      }
    });

    player.setOnErrorListener((mp, what, extra) -> {
      // Hidden first: the callback may load the next sound into this same slider.
      showLoadError();
      if (callback != null) {
        callback.onDataAvailable(false);
      }
      // Returning true marks the error as handled, so MediaPlayer does not go on to call a
      // completion listener.
      return true;
    });

    SoundDownloader.downloadSound(getContext(), sound, new DataCallback<String>() {
      @Override
      public void onDataAvailable(String filePath) {
        // An empty or null path from the downloader is treated as a failure, just like a
        // preparation error.
        if (TextUtils.isEmpty(filePath)) {
          showLoadError();
          if (callback != null) callback.onDataAvailable(false);
          return;
        }
        try {
          player.setDataSource(getContext(), Uri.fromFile(new File(filePath)));
          // Preparation runs asynchronously, and the duration and waveform work happen in the
          // prepared listener above.
          player.prepareAsync();
        } catch (Exception e) {
          e.printStackTrace();
          Crashlytics.logException(e);
          showLoadError();
          if (callback != null) callback.onDataAvailable(false);
        }
      }
    });
  }

  public WaveformSlider(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(attrs, defStyle);
  }

  void showWaveform(DataCallback<Boolean> callback) {
    progressBar.setVisibility(GONE);
    slider.setVisibility(VISIBLE);

    if (callback!=null) {
      callback.onDataAvailable(true);
    }


  }

  void showLoadError() {
    // Hides the whole slider, not just the spinner, then shows a short toast.
    setVisibility(GONE);
    Toast.makeText(getContext(), R.string.error_loading_soudn, Toast.LENGTH_SHORT).show();
  }
}
