/*
 * Fetches or copies sounds into the app's files dir using AsyncTask's thread pool. downloadSounds
 * starts one task per sound; each writes its path into a shared array at its own index, and once
 * every slot is filled the listener and callback get the whole array. downloadSound runs one task
 * and passes on its path, or null on failure. A task downloads http URLs with up to six attempts
 * and copies any other URL as a local file path.
 */
package com.braritia.twiddle.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class SoundDownloader {

  /**
   * Progress is only reported as 0. With an empty array no task starts, so neither onDone nor the
   * callback is ever called. A failed task calls onError while the other tasks keep running.
   */
  public static void downloadSounds(Context context, final Sound[] sounds, final SoundDownloadListener listener, final DataCallback<String[]> callback){
    listener.onProgress(0);
    final String[] paths = new String[sounds.length];

    int i = 0;
    for (Sound sound : sounds){
      // The final copy gives each anonymous task its own slot in paths.
      final int index = i;
      new SoundDownloadTask(context, index){
        @Override
        protected void onPostExecute(String path) {
          if (path != null){
            paths[index] = path;
            for (String s : paths){
              // An empty slot means another task is still pending. onPostExecute runs on the main
              // thread, so these checks do not interleave, and only the task that finishes last
              // gets past this loop.
              if (s == null)return;
            }
            listener.onDone();
            callback.onDataAvailable(paths);
          } else listener.onError("Sound download failed");
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sound);
      i++;
    }
  }

  /**
   * The callback receives null when the task failed; the index of 0 is not read here.
   */
  public static void downloadSound(Context context, Sound sound, final DataCallback<String> callback){
    new SoundDownloadTask(context, 0){
      @Override
      protected void onPostExecute(String path) {
        callback.onDataAvailable(path);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sound);
  }

  static abstract class SoundDownloadTask extends AsyncTask<Sound, String, String> {
    int index;
    /**
     * Weak, so a pending download does not keep the context alive.
     */
    WeakReference<Context> contextRef;
    SoundDownloadTask(Context context, int index){
      this.index = index;
      this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(Sound... sources) {
      try {
        String path = AppUtils.getFilesDirPath(contextRef.get(), sources[0].getId() + sources[0].getType());

        // Only URLs beginning with http (https included) are downloaded; anything else is treated
        // as a file path.
        if (sources[0].getSoundUrl().startsWith("http")){

          boolean success = false;
          int count = 0;

          // count is incremented in the test, so attempts run with count 1 to 6, and count < 3
          // holds for attempts 1 and 2.
          while (!success && count++ < 6){
            try {
              // The first two attempts go through the cache proxy url
              URL url = new URL(count < 3 ? TwiddleApp.getCache(contextRef.get().getApplicationContext()).getProxyUrl(sources[0].getSoundUrl()) : sources[0].getSoundUrl());
              url.openConnection().connect();

              InputStream input = new BufferedInputStream(url.openStream(), 8192);

              // Each attempt opens a new FileOutputStream, which truncates what an earlier failed
              // attempt wrote.
              OutputStream output = new FileOutputStream(path);

              byte data[] = new byte[1024];
              long total = 0;
              int currentCount;
              while ((currentCount = input.read(data)) != -1) {
                total += currentCount;
                output.write(data, 0, currentCount);
              }
              Crashlytics.log("FileDownload " + total + " bytes transferred");

              output.flush();
              output.close();
              input.close();
              // Reached only after the streams are closed; any exception before it leaves success
              // false and the loop retries.
              success = true;
            } catch (Exception e) {
              e.printStackTrace();
              Crashlytics.logException(e);
            }
          }
          if (!success) return null;
        } else {
          // Targets the same file as path; a false result from copyFile becomes a null path.
          if (!AppUtils.copyFile(new File(sources[0].getSoundUrl()),
              new File(AppUtils.getFilesDirPath(contextRef.get(), sources[0].getId() + sources[0].getType())))) return null;
        }
        return path;
      } catch (Exception e) {
        e.printStackTrace();
        Crashlytics.logException(e);
        return null;
      }
    }
  }
}
