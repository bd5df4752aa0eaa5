/*
 * Completes an attributed export. When addWatermarkText succeeds, output_watermark_text.mp4 holds
 * either ffmpeg's text overlay or the unchanged fallback copy, and this class copies it to the
 * export path held by FinalExportCallback. Any failure reaches the outer callback as "Failed to
 * add text".
 */
package com.braritia.twiddle.media;

import com.braritia.twiddle.util.AppUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

class WatermarkCopyCallback extends ExecuteBinaryResponseHandler {
  final FinalExportCallback finalExport;

  WatermarkCopyCallback(FinalExportCallback finalExport) {
    this.finalExport = finalExport;
  }

  @Override
  public void onSuccess(String message) {
    super.onSuccess(message);
    File destFile = new File(finalExport.finalOutputPath);
    destFile.getParentFile().mkdirs();

    if (!AppUtils.copyFile(new File(AppUtils.getFilesDirPath(finalExport.context, "output_watermark_text.mp4")), destFile)) {
      finalExport.callback.onFailure("Failed to copy watermark video");
    } else {
      finalExport.callback.onSuccess(finalExport.finalOutputPath);
    }
  }

  @Override
  public void onFailure(String message) {
    super.onFailure(message);
    finalExport.callback.onFailure("Failed to add text");
  }
}
