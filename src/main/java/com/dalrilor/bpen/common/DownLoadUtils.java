/*
 * Downloads go through one shared instance that holds one OkHttp client. When the target file may
 * be reused, download reports success at once on the caller's thread; otherwise it enqueues a GET,
 * and the callback streams the body to disk and reports progress, failure or success from OkHttp's
 * background thread.
 */
package com.dalrilor.bpen.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file (the pen firmware) in the background and reports progress in percent.
 */
public class DownLoadUtils {

    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloadFailed();

        void onDownloadProgress(int progress);
    }

    private static DownLoadUtils instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized DownLoadUtils get() {
        if (instance == null) {
            instance = new DownLoadUtils();
        }
        return instance;
    }

    /**
     * Saves url as dir/fileName. Unless overwrite is set, a file already there counts as
     * downloaded.
     */
    public void download(String url, String dir, String fileName, boolean overwrite, final DownloadListener listener) {
        final File file = new File(dir, fileName);
        // With overwrite false, an existing file of any size counts as done and no request is
        // sent.
        if (!overwrite && file.exists()) {
            listener.onDownloadSuccess();
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response here covers every path, including the early return on an
                // HTTP error.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // OkHttp gives -1 when the length is unknown, and then the check further down
                    // sends no progress.
                    long total = r.body().contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // The multiplication is done in long before the cast, so large
                                // files do not overflow: 4096 of 8192 bytes gives 50.
                                listener.onDownloadProgress((int) (done * 100 / total));
                            }
                        }
                    }
                } catch (IOException e) {
                    // The partial file is removed so that a later call without overwrite does not
                    // take it as downloaded.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                // Success comes only after the output stream has been closed, so the file is
                // complete.
                listener.onDownloadSuccess();
            }
        });
    }
}
