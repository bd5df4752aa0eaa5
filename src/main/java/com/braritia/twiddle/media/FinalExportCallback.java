/*
 * Receives the result of the final mux run by exportWithWatermark and finishes the export. With
 * attribution it hands off to addWatermarkText, and WatermarkCopyCallback copies that result to
 * finalOutputPath. Without attribution it copies final.mp4 there directly. The outer callback gets
 * finalOutputPath on success or a failure message.
 */
package com.braritia.twiddle.media;

import android.content.Context;

import com.braritia.twiddle.model.SerializablePlaybackState;
import com.braritia.twiddle.util.AppUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

final class FinalExportCallback extends ExecuteBinaryResponseHandler {
  final ExecuteBinaryResponseHandler callback;
  final boolean showAttribution;
  final Context context;
  final SerializablePlaybackState[] states;
  final String finalOutputPath;

  FinalExportCallback(ExecuteBinaryResponseHandler callback, boolean showAttribution, Context context, SerializablePlaybackState[] states, String finalOutputPath) {
    this.callback = callback;
    this.showAttribution = showAttribution;
    this.context = context;
    this.states = states;
    this.finalOutputPath = finalOutputPath;
  }

  @Override
  public void onSuccess(String message) {
    if (showAttribution) {
      VideoProcessor.addWatermarkText(context, states, new WatermarkCopyCallback(this));
    } else {
      File destFile = new File(finalOutputPath);
      destFile.getParentFile().mkdirs();
      if (!AppUtils.copyFile(new File(AppUtils.getFilesDirPath(context, "final.mp4")), destFile)) {
        callback.onFailure("Failed to copy watermark video");
      } else {
        callback.onSuccess(finalOutputPath);
      }
    }
  }

  @Override
  public void onFailure(String message) {
    // A failed mux is passed on with ffmpeg's message, and no copy is attempted.
    super.onFailure(message);
    callback.onFailure(message);
  }
}
