package io.gallero.sdk.util;

/**
 * Told by long page-by-page operations (e.g. extracting the pages of a PDF) after each page.
 */
public interface ProgressCallback {
    /** Page {@code pageIndex} (0-based) of {@code pageCount} is done. */
    void onPageProcessed(int pageIndex, int pageCount);
}
