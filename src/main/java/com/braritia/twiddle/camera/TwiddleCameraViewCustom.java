/*
 * Camera preview and recording view with filter effects, touch gestures and sound-driven image
 * recognition. setupCamera sets sizes and touch routing, and setFocusMarkerLayout creates the
 * detectors those touches go to. startSoundAnalysis loads a recognizer, after which
 * SoundStartCallback prepares the sound, SoundRetryCallback and AnalysisCallback retry
 * recognition, and a Timer then calls processFrameForAI. The package-visible fields soundPlayer,
 * aiProcessor, analysisTimer and currentSound are state shared with those callbacks, and
 * stopAIProcessing, also run on pause, releases it.
 */
package com.braritia.twiddle.camera;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.lifecycle.LifecycleObserver;

import com.braritia.twiddle.ai.ImageRecognizer;
import com.braritia.twiddle.ai.SoundPlayer;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.ModelConfig;
import com.braritia.twiddle.views.FocusMarkerLayout;

import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

public class TwiddleCameraViewCustom extends CameraRecordGLSurfaceView implements CameraControl, LifecycleObserver {
  SoundPlayer soundPlayer;
  ImageRecognizer aiProcessor;
  ScaleGestureDetector scaleDetector;
  GestureDetector gestureDetector;
  Timer analysisTimer;
  CameraListener cameraListener;
  /**
   * Callbacks compare this by reference to detect that a newer sound has replaced theirs.
   */
  ModelConfig currentSound;

  File recordingFile;

  /**
   * -1 means nothing saved; onResume stores a 0 to 1 level and onPause restores it.
   */
  float savedMusicVolume = -1;

  /**
   * Position in the key order of effects, used by fling; setEffect by name does not update it.
   */
  int effectIndex = 0;
  /**
   * Insertion order fixes the fling order, from None at index 0 to Emboss at index 10.
   */
  LinkedHashMap<String, String> effects = new LinkedHashMap<>();

  // region Setup
  public TwiddleCameraViewCustom(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Fill effects
    effects.put("None", "");
    effects.put("Vignette", "@vignette 0.1 0.9");
    effects.put("Exposure", "@adjust exposure 0.86");
    effects.put("Sharpen", "@adjust sharpen 30 1.5 ");
    effects.put("B&W", "@adjust monochrome 0 0 0 0 0 0");
    effects.put("Sobel", "@style edge 0.49 2.55");
    effects.put("Epic", "#unpack @dynamic mf 10 0");
    effects.put("Wave", "@dynamic wave 0.2");
    effects.put("Blur", "@blur lerp 0.45 1.18");
    effects.put("Haze", "@style haze 0.4 0.18 1 1 1");
    effects.put("Emboss", "@style emboss 0.95 1.05 1.2");

    // Camera errors are ignored
    setOnErrorListener(new CameraGLSurfaceView.OnErrorListener() {
      @Override
      public void onError(Exception e) {
      }
    });
  }

  public void setCameraListener(CameraListener cameraListener) {
    this.cameraListener = cameraListener;
  }

  /**
   * Only arm64-v8a counts; any other primary ABI gets the smaller preset.
   */
  private boolean is64BitCpu() {
    return Build.CPU_ABI.equals("arm64-v8a");
  }

  public void setupCamera() {
    // 720x1280 at 3 Mbit/s here, 360x640 at 2.5 Mbit/s otherwise, both at 15 fps.
    if (is64BitCpu()) {
      videoBitRate = 3000000;
      frameRate = 15;
      presetRecordingSize(720, 1280);
      setPictureSize(720, 1280, true);
    } else {
      videoBitRate = 2500000;
      frameRate = 15;
      presetRecordingSize(360, 640);
      setPictureSize(360, 640, true);
    }

    presetCameraForward(false);
    setZOrderOnTop(false);
    setZOrderMediaOverlay(true);
    setFitFullView(true);

    setOnCreateCallback(() -> {
      if (cameraListener == null) return;
      cameraListener.onReady();
    });

    // One pointer goes to the gesture detector (tap focus, fling effects), more to the scale
    // detector (zoom). Until setFocusMarkerLayout has run, touches are not consumed.
    setOnTouchListener((v, ev) -> {
      if (gestureDetector == null) return false;
      if (ev.getPointerCount() == 1) {
        gestureDetector.onTouchEvent(ev);
      } else {
        scaleDetector.onTouchEvent(ev);
      }
      return true;
    });
  }
  //endregion

  public void restart() {
    stopPreview();
  }

  @Override
  public void onPause() {
    // AI is stopped first, then the volume saved in onResume is restored before the view pauses.
    stopAIProcessing();
    if (savedMusicVolume != -1) setMusicSoundLevel(savedMusicVolume);
    super.onPause();
  }

  /**
   * Returns a fraction, e.g. volume 9 of max 15 gives 0.6, or -1 without an AudioManager, which
   * onPause treats as nothing saved.
   */
  private float getCurrentMusicSoundLevel() {
    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null)
      return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(
          AudioManager.STREAM_MUSIC);
    return -1;
  }

  @Override
  public void onResume() {
    super.onResume();
    savedMusicVolume = getCurrentMusicSoundLevel();
  }

  public boolean isTorchSupported() {
    try {
      // Any exception, such as no open camera or no reported flash modes, counts as unsupported.
      return super.cameraInstance().getParams().getSupportedFlashModes().contains("torch");
    } catch (Exception e) {
      return false;
    }
  }

  public int getAudioAmplitude() {
    return 0;
  }

  //region Setters
  public void setFacing(int facing) {
    // Each call toggles cameras whatever facing is passed.
    switchCamera();
  }

  public void setFlash(int flash) {
    // 1 turns the torch on; any other value turns it off.
    super.setFlashLightMode(flash == 1 ? "torch" : "off");
  }

  /**
   * Sets the recognizer that processFrameForAI feeds frames to; the one it replaces is closed.
   * null detaches it, so frames and results still on their way are dropped.
   */
  public void setAnalyzer(ImageRecognizer analyzer) {
    if (aiProcessor != null && aiProcessor != analyzer) aiProcessor.close();
    aiProcessor = analyzer;
  }

  public void setFocusMarkerLayout(FocusMarkerLayout layout) {
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return false;
      }

      @Override
      public void onShowPress(MotionEvent e) {
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // Normalised to 0 to 1 of the view, e.g. a tap at x 540 on a 1080 px wide view gives 0.5.
        float x = e.getX() / TwiddleCameraViewCustom.this.getWidth();
        float y = e.getY() / TwiddleCameraViewCustom.this.getHeight();
        TwiddleCameraViewCustom.this.focusAtPoint(x, y, (succeeded, camera) -> {
          if (succeeded) {
            Log.e("libCGE_java", String.format("Focus OK, pos: %g, %g", x, y));
          } else {
            Log.e("libCGE_java", String.format("Focus failed, pos: %g, %g", x, y));
            // reset focus mode.
            TwiddleCameraViewCustom.this.cameraInstance().setFocusMode("continuous-video");
          }
        });
        // The marker uses raw pixel coordinates and is drawn whatever the focus outcome.
        layout.focus(e.getX(), e.getY());
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings faster than 200 px/s to the right go to the next effect, to the left to the
        // previous one; slower flings are not consumed.
        if (velocityX > 200) {
          nextEffect();
        } else if (velocityX < -200) {
          previousEffect();
        } else return false;
        return true;
      }
    });

    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        Log.d("zoom", String.valueOf(detector.getScaleFactor() * getZoom()));

        // Zoom scales by each event's factor, e.g. zoom 2.0 and factor 1.1 give 2.2.
        setZoom(detector.getScaleFactor() * getZoom());
        return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {

      }
    });
  }

  public boolean isAIEnabled() {
    return aiEnabled;
  }

  private boolean aiEnabled = false;

  private void setMusicSoundLevel(float level) {
    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      // Fraction to index: 0.7 with max 15 gives (int) 10.5 = 10; flag 0 shows no volume UI.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
          (int) (level * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
    }
  }

  public void setAIEnabled(boolean enabled) {
    aiEnabled = enabled;
  }

  // Grabs a frame and runs recognition on it unless a recognition is already running
  public void processFrameForAI() {
    // Busy is set before the asynchronous shot, so timer ticks arriving meanwhile return early.
    if (soundPlayer == null || aiProcessor == null || aiProcessor.isBusy()) return;
    aiProcessor.setBusy(true);
    takeShot(bitmap -> {
      // Checked again because stopAIProcessing may have cleared the recognizer while the shot was
      // pending.
      if (aiProcessor == null) return;
      aiProcessor.recognize(bitmap, new CameraDataCallback(this));
    });
  }

  public void stopAIProcessing() {
    // Disabling first makes callbacks still in flight fail their isAIEnabled check. currentSound
    // is left as it is.
    setAIEnabled(false);

    if (analysisTimer != null) {
      analysisTimer.cancel();
      analysisTimer.purge();
      analysisTimer = null;
    }

    if (soundPlayer != null) {
      soundPlayer.release();
      soundPlayer = null;
    }

    if (aiProcessor != null) {
      aiProcessor.close();
      aiProcessor = null;
    }
  }

  public void startSoundAnalysis(ModelConfig sound, DataCallback<Boolean> callback) {
    // A null sound returns without calling the callback.
    if (sound == null) return;

    if (analysisTimer != null) {
      analysisTimer.cancel();
      analysisTimer = null;
    }

    final long startTime = System.currentTimeMillis();

    setAIEnabled(true);
    // The music volume is set to 0.7 of the maximum; onPause restores the level saved in onResume.
    setMusicSoundLevel(0.7f);

    // Set before loading so callbacks for the previous sound fail their identity check.
    currentSound = sound;

    // The recognizer of an earlier sound is closed before it is replaced.
    if (aiProcessor != null) aiProcessor.close();
    aiProcessor = new ImageRecognizer(sound);
    aiProcessor.load(new SoundStartCallback(this, sound, callback, startTime));
  }

  public void startRecording(File file) {
    recordingFile = file;
    // This failure path calls cameraListener without a null check, so setCameraListener must come
    // before recording.
    super.startRecording(file.getAbsolutePath(), recorded -> {
      if (!recorded) {
        com.crashlytics.android.Crashlytics.logException(new Exception("Recording failed"));
        cameraListener.onError("");
      }
    });
  }

  public void setSoundAmplitudeListener(SoundAmplitudeListener listener) {

  }

  public void notifyRecordingFinished() {
    // onRecorded gets the file from the last startRecording once endRecording has finished.
    endRecording(() -> {
      if (cameraListener != null) cameraListener.onRecorded(recordingFile);
    });
  }

  public void setEffect(String effect) {
    // A name not found in effects passes null to setFilterWithConfig.
    setFilterWithConfig(effects.get(effect));
    if (cameraListener != null) cameraListener.onEffectChanged(effect);
  }

  public void setBeautyFilter(boolean beautyOn) {
    // Uses the same setFilterWithConfig as the effects and leaves effectIndex unchanged.
    if (beautyOn) setFilterWithConfig("@beautify face 1 360 640");
    else setFilterWithConfig("");
  }

  private void nextEffect() {
    effectIndex++;
    // Wraps around: from Emboss (10) next goes to None (0), and previousEffect goes from 0 to 10.
    if (effectIndex >= getAvailableEffects().size()) effectIndex = 0;
    setEffect(getAvailableEffects().get(effectIndex));
  }

  private void previousEffect() {
    effectIndex--;
    if (effectIndex < 0) effectIndex = getAvailableEffects().size() - 1;
    setEffect(getAvailableEffects().get(effectIndex));
  }

  public List<String> getAvailableEffects() {
    // A new list in key order on each call.
    return new ArrayList<>(effects.keySet());
  }
}
