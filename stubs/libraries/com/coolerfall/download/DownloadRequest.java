package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/**
 * Replacement for the downloader's request (not served by the registry): what to fetch, how often
 * to retry and whom to tell.
 */
public class DownloadRequest {
    final String url;
    final int retryTime;
    final long retryIntervalMillis;
    final DownloadCallback callback;
    volatile boolean cancelled;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        callback = builder.callback;
    }

    public static class Builder {
        private String url;
        private int retryTime;
        private long retryIntervalMillis;
        private DownloadCallback callback;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * Requests run one at a time, so the priority changes nothing here.
         */
        public Builder priority(Priority priority) {
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
