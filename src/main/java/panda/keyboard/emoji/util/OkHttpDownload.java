/*
 * Streams a URL into a file with the shared OkHttp client, asynchronously through enqueue. The
 * response body is copied in 8192-byte buffer reads, reporting bytes done after each write, then
 * the absolute path goes to onSuccess. A network error, a non-2xx status or any I/O error while
 * copying or closing ends in onFailure instead, so each download reports either success or failure
 * once, never both.
 */
package panda.keyboard.emoji.util;

import com.telbenex.common.http.HttpClient;
import com.telbenex.keyboard.commonutils.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file through the app's HTTP client, to the cache folder when no path is
 * given. The callback runs on the client's thread.
 */
public class OkHttpDownload {

    public interface DownloadCallback {
        /**
         * Each call in this class passes false as the first argument.
         */
        void onFailure(boolean success, Exception e);

        void onSuccess(String filePath);

        void onProgress(long progress, long total);
    }

    public void download(String url, String filePath, final DownloadCallback callback) {
        // With no path given, the name comes from the URL's hashCode in hex, so repeated downloads
        // of one URL write the same cache file.
        final File file = filePath != null ? new File(filePath)
                : new File(AppGlobals.getInstance().getContext().getCacheDir(), "download_" + Integer.toHexString(url.hashCode()));
        Request request = new Request.Builder().url(url).build();
        HttpClient.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Raised by OkHttp when no response arrived at all, for example a failed
                // connection.
                callback.onFailure(false, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed on every exit from this block, including the thrown status
                // error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // Turns an error status into an IOException so it leaves through the same
                        // catch and onFailure path as a copy error.
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    // OkHttp gives -1 when the length is unknown, and that -1 is passed on as
                    // total unchanged.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Reported once per read, so a 20000-byte body read in full buffers
                            // reports 8192, 16384 and 20000.
                            callback.onProgress(done, total);
                        }
                    }
                } catch (IOException e) {
                    callback.onFailure(false, e);
                    // Returning here keeps onSuccess from running after a failure.
                    return;
                }
                // Runs only after both streams are closed, so the file is fully flushed when the
                // path is handed over.
                callback.onSuccess(file.getAbsolutePath());
            }
        });
    }
}
