package com.coolerfall.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for the small HTTP download manager (not served by the registry). Each request is
 * fetched on a worker thread into the public Downloads folder, retried as it asks, and reported on
 * the main thread.
 */
public class DownloadManager {
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * A single worker runs requests one at a time, unlike the library, whose builder can set a
     * pool of several threads.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> requests = new CopyOnWriteArrayList<>();
    private final URLDownloader downloader;

    private DownloadManager(Builder builder) {
        downloader = builder.downloader != null ? builder.downloader : URLDownloader.create();
    }

    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id, request);
                requests.remove(request);
            }
        });
        return id;
    }

    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.cancelled = true;
        }
    }

    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private void download(final int id, final DownloadRequest request) {
        int attempt = 0;
        while (!request.cancelled) {
            int status = 0;
            try {
                HttpURLConnection connection = downloader.open(request.url);
                status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                File file = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                        URLUtil.guessFileName(request.url, null, null));
                file.getParentFile().mkdirs();
                final long total = connection.getContentLengthLong();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onStart(id, total);
                    }
                });
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long written = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (request.cancelled) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        written += n;
                        final long soFar = written;
                        mainHandler.post(new Runnable() {
                            @Override
                    public void run() {
                                request.callback.onProgress(id, soFar, total);
                            }
                        });
                    }
                }
                final String path = file.getAbsolutePath();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onSuccess(id, path);
                    }
                });
                return;
            } catch (final IOException e) {
                if (attempt++ < request.retryTime && !request.cancelled) {
                    mainHandler.post(new Runnable() {
                        @Override
                    public void run() {
                            request.callback.onRetry(id);
                        }
                    });
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                } else {
                    final int code = status;
                    mainHandler.post(new Runnable() {
                        @Override
                    public void run() {
                            request.callback.onFailure(id, code, String.valueOf(e.getMessage()));
                        }
                    });
                    return;
                }
            }
        }
    }

    public static class Builder {
        private URLDownloader downloader;

        /**
         * Files go to the public Downloads folder, so no context is kept.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(URLDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
