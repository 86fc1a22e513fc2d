/*
 * Returns an input stream for a weather URL, served either from a cached file or from an HTTP GET
 * whose body is first saved to that file. fetchStream and fetchStreamForMode pick the cache
 * lifetime from the location index and call fetchWithCache, which chooses between cache and
 * network, while openHttpStream makes the request with a lazily built User-Agent and unwraps gzip
 * bodies. AppInterface.onFetchStarted is called when a cached stream is handed back and before
 * each network request.
 */
package com.minolor.weather.util;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public final class WeatherStreamFetcher {
    /**
     * Built on the first request and reused for all later ones.
     */
    private static String userAgent = null;
    private static String fallbackAgent = null;

    public static InputStream fetchStream(URL url, String cacheId, int locationIndex, String cachePath, boolean forceRefresh) {
        return fetchStreamForMode(url, cacheId, locationIndex, cachePath, forceRefresh);
    }

    public static InputStream fetchWithCache(URL url, String cacheId, String outputPath, long cacheMaxMinutes, long minFileSizeBytes, boolean forceRefresh) {
        try {
            AppRegistry.getAppInterface().log(">>>> cache = " + cacheMaxMinutes);
            InputStream is = null;
            // A blank cache id skips the cache: the raw network stream, possibly null, is returned
            // and nothing is written to disk.
            if (cacheId.trim().equals("")) {
                prepareFetch();
                AppRegistry.getAppInterface().log("[http] Returning Internet stream");
                is = openHttpStream(url);
                return is;
            }
            File output = new File(outputPath);
            boolean useCache = !forceRefresh;
            // A missing file reports lastModified 0, so its age is enormous; a file written 45
            // minutes ago with a 30-minute limit is also too old.
            Date date = new Date(output.lastModified());
            int cacheMinutesAge = (int) ((System.currentTimeMillis() - date.getTime()) / 60000L);
            if (!useCache || cacheMinutesAge >= cacheMaxMinutes) {
                useCache = false;
            }
            // A fresh cache file below minFileSizeBytes is deleted, so the exists check below
            // fails and the request goes to the network.
            if (useCache && output.exists() && output.length() < minFileSizeBytes) {
                try {
                    AppRegistry.getAppInterface().log("[http] Cache file is smaller than minimum size, deleting...");
                    output.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (useCache) {
                AppRegistry.getAppInterface().log("[http] Checking if file exists...");
                if (output.exists()) {
                    AppRegistry.getAppInterface().log("[http] Cached file exists (" + output.getName() + "), age is " + cacheMinutesAge + " minutes");
                    if (cacheMinutesAge < cacheMaxMinutes) {
                        try {
                            is = new FileInputStream(outputPath);
                            AppRegistry.getAppInterface().log("[http] Returning cached file.");
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                            }
                            prepareFetch();
                            return is;
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                            AppRegistry.getAppInterface().log("[http] Error returning cached file.");
                        }
                    } else {
                        AppRegistry.getAppInterface().log("[http] Cached file is old.");
                    }
                } else {
                    AppRegistry.getAppInterface().log("[http] Cached file " + output.getName() + " does not exist");
                }
            }
            AppRegistry.getAppInterface().log("[http] ---> Getting stream from the Internet.");
            prepareFetch();
            is = openHttpStream(url);
            // On a failed save the network stream is closed and no stream is returned, since it may
            // already be partly or fully consumed.
            if (!StreamSaver.saveStream(is, outputPath)) {
                AppRegistry.getAppInterface().log("[http] Error saving weather file.");
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            // Callers get a stream over the saved file, not the network stream.
            File createdFile = new File(outputPath);
            long fileSize = createdFile.length();
            AppRegistry.getAppInterface().log("[http] File size is " + fileSize);
            // Files under 100 bytes are dropped and no stream is returned.
            if (fileSize < 100) {
                // If the delete or close throws, the error is printed and execution continues to
                // the file open below.
                try {
                    createdFile.delete();
                    is.close();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            InputStream fis = new FileInputStream(outputPath);
            // The network stream, already drained by saveStream, is closed once the file stream is
            // open.
            is.close();
            return fis;
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves unchanged through rethrow, so the method
            // declares no exceptions.
            throw rethrow(t);
        }
    }

    private static void prepareFetch() {
        AppRegistry.getAppInterface().onFetchStarted();
    }

    /**
     * Location 0 keeps the cache for 30 minutes, any other location for 180; files under 100 bytes are
     * never reused.
     */
    public static InputStream fetchStreamForMode(URL url, String cacheId, int locationIndex, String cachePath, boolean forceRefresh) {
        long cacheAge;
        if (locationIndex == 0) {
            cacheAge = 30L;
        } else {
            cacheAge = 180L;
        }
        return fetchWithCache(url, cacheId, cachePath, cacheAge, 100L, forceRefresh);
    }

    private static InputStream openHttpStream(URL url) {
        // Every failure, whether a non-HTTP connection, a status other than 200 or an exception,
        // returns null instead of throwing.
        try {
            URLConnection urlConn = ServerSetting.mapUrl(url).openConnection();
            if (!(urlConn instanceof HttpURLConnection)) {
                AppRegistry.getAppInterface().log("[http] Not an HTTP connection");
                return null;
            }
            ((HttpURLConnection) urlConn).setRequestMethod("GET");
            if (userAgent == null) {
                // Produces "Dalvik/<vm version> (Linux; U; Android <release>; <model>
                // Build/<id>)", with the model only when CODENAME is "REL" and release "1.0" when
                // the release string is empty.
                StringBuilder ua = new StringBuilder(64);
                ua.append("Dalvik/");
                ua.append(System.getProperty("java.vm.version")).append(" (Linux; U; Android ");
                String version = Build.VERSION.RELEASE;
                if (version.length() <= 0) {
                    version = "1.0";
                }
                ua.append(version);
                if ("REL".equals(Build.VERSION.CODENAME)) {
                    String model = Build.MODEL;
                    if (model.length() > 0) {
                        ua.append("; ").append(model);
                    }
                }
                String id = Build.ID;
                if (id.length() > 0) {
                    ua.append(" Build/").append(id);
                }
                ua.append(")");
                userAgent = ua.toString();
            }
            urlConn.setRequestProperty("User-Agent", userAgent);
            // Only the read timeout is set, at 60 seconds.
            urlConn.setReadTimeout(60000);
            urlConn.connect();
            if (((HttpURLConnection) urlConn).getResponseCode() != 200) {
                return null;
            }
            urlConn.getInputStream();
            String encoding = urlConn.getContentEncoding();
            // A gzip Content-Encoding, in any case, is unwrapped with GZIPInputStream; a missing
            // or other encoding returns the body as is.
            if (encoding == null || !encoding.equalsIgnoreCase("gzip")) {
                return urlConn.getInputStream();
            }
            return new GZIPInputStream(urlConn.getInputStream());
        } catch (Exception e) {
            AppRegistry.getAppInterface().log("[http] Error getting http stream, " + e.getMessage());
            return null;
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the throwable passes through unchanged and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
