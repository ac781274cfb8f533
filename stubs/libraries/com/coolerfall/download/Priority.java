package com.coolerfall.download;

/**
 * Replacement for the downloader's request priority (not served by the registry).
 */
public enum Priority {
    HIGH
}
