/*
 * A PlayerView that picks its resize mode from each reported video size. The XML constructor also
 * turns off the controller and starts in fit mode. setPlayer adds a video listener whose mode
 * changes are posted to a Handler on the thread that called setPlayer.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;
import com.braritia.twiddle.util.AppUtils;

public class TwiddleVideoPreview extends PlayerView {
  public TwiddleVideoPreview(Context context) {
    super(context);
  }

  public TwiddleVideoPreview(Context context, AttributeSet attrs) {
    super(context, attrs);

    setUseController(false);
    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
  }

  public TwiddleVideoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setPlayer(Player player) {
    super.setPlayer(player);

    // Bound to the calling thread's looper, so the resize work posted below runs on that thread.
    final Handler handler = new Handler();

    // The parent's setPlayer has already run, so a null player still detaches. Only the listener
    // is skipped, as it is for a player with no video component.
    if (player==null||((ExoPlayer) player).getVideoComponent()==null) return;

    ((ExoPlayer) player).getVideoComponent().addVideoListener(new VideoListener() {
      @Override
      public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
      }

      @Override
      public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        handler.post(() -> {
          // Applies the pixel aspect ratio: 1920 by 1080 at ratio 1 is wider than tall, so it gets
          // fit mode on black, while 720 by 1280 zooms unless AppUtils finds its ratio out of
          // range.
          int displayedWidth = (int)(width * pixelWidthHeightRatio);

          if (displayedWidth > height || AppUtils.isAspectRatioOutOfRange(displayedWidth, height)) {
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            setBackground(new ColorDrawable(Color.BLACK));
          } else {
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
          }
        });

      }

      @Override
      public void onRenderedFirstFrame() {
        VideoListener.super.onRenderedFirstFrame();
      }
    });

  }
}
