package com.braritia.twiddle.media;

import com.braritia.twiddle.util.AppUtils;

import h.a.a.c_2;

import java.io.File;

/**
 * Copies the credited video to the export path. Any failure while adding text is reported as
 * "Failed to add text".
 */
class WatermarkCopyCallback extends c_2 {
  final FinalExportCallback finalExport;

  WatermarkCopyCallback(FinalExportCallback finalExport) {
    this.finalExport = finalExport;
  }

  @Override
  public void a(String message) {
    super.a(message);
    File destFile = new File(finalExport.finalOutputPath);
    destFile.getParentFile().mkdirs();

    if (!AppUtils.copyFile(new File(AppUtils.getFilesDirPath(finalExport.context, "output_watermark_text.mp4")), destFile)) {
      finalExport.callback.b("Failed to copy watermark video");
    } else {
      finalExport.callback.a(finalExport.finalOutputPath);
    }
  }

  @Override
  public void b(String message) {
    super.b(message);
    finalExport.callback.b("Failed to add text");
  }
}
