/*
 * Copies every remaining byte from one stream to the other in 1024-byte chunks, leaving both
 * streams open and the output unflushed.
 */
package com.braritia.twiddle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, len);
        }
    }
}
