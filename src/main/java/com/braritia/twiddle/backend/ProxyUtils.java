/*
 * Turns a URL into the app cache's proxy URL through the application context, returning an empty
 * string for null.
 */
package com.braritia.twiddle.backend;

import android.content.Context;

import com.braritia.twiddle.TwiddleApp;

public class ProxyUtils {
  public static String getProxyUrl(Context context, String url){
    return url != null ? TwiddleApp.getCache(context.getApplicationContext()).getProxyUrl(url) : "";
  }
}
