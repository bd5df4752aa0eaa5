// Stand-in for the video cache proxy server: there is no
// local proxy, so a media URL is handed back as it is given and players fetch it directly; a file
// already on this device is handed as its file URI, as the real proxy hands a fully cached file.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class HttpProxyCacheServer {
    private HttpProxyCacheServer() {
    }

    /** The URL to play: the given one, or the file URI of a file path on this device. */
    public String getProxyUrl(String url) {
        if (url != null && url.startsWith("/") && new File(url).isFile()) return Uri.fromFile(new File(url)).toString();
        return url;
    }

    /** Builder of the proxy; keeps the cache settings it is given. */
    public static final class Builder {
        private File cacheDirectory;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
