// Stand-in for the video cache proxy server (called as `f_2`, built with `f_2.b_2`): there is no
// local proxy, so a media URL is handed back as it is given and players fetch it directly; a file
// already on this device is handed as its file URI, as the real proxy hands a fully cached file.
package c.b.a;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class f_2 {
    private f_2() {
    }

    /** The URL to play: the given one, or the file URI of a file path on this device. */
    public String getProxyUrl(String url) {
        if (url != null && url.startsWith("/") && new File(url).isFile()) return Uri.fromFile(new File(url)).toString();
        return url;
    }

    /** Builder of the proxy; keeps the cache settings it is given. */
    public static final class b_2 {
        private File cacheDirectory;
        private long maxCacheSize = 512L * 1024 * 1024;

        public b_2(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        /** maxCacheSize */
        public b_2 a(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        /** cacheDirectory */
        public b_2 a(File directory) {
            cacheDirectory = directory;
            return this;
        }

        /** build */
        public f_2 a() {
            return new f_2();
        }
    }
}
