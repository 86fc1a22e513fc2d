/*
 * Copies an input stream to a file path in 8 KB chunks until end of stream, logging progress
 * through AppInterface.log, and returns true only when the whole copy was flushed and closed. A
 * null stream or any exception returns false. The input stream is never closed here, so the caller
 * keeps ownership of it.
 */
package com.minolor.weather.util;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class StreamSaver {
    public static boolean saveStream(InputStream stream, String destPath) {
        if (stream == null) {
            AppRegistry.getAppInterface().log("[wea] stream is null");
            return false;
        }

        AppRegistry.getAppInterface().log("[wea] Saving to file " + destPath);
        FileOutputStream fos = null;
        try {
            // An existing file is overwritten; on a read or write failure the file is closed,
            // partly written.
            fos = new FileOutputStream(destPath);
            byte[] buf = new byte[8192];
            while (true) {
                int n = stream.read(buf);
                if (n == -1) {
                    break;
                }
                fos.write(buf, 0, n);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e2) {
            }
            return false;
        }
        AppRegistry.getAppInterface().log("[wea] Succesfully saved file...");
        return true;
    }
}
