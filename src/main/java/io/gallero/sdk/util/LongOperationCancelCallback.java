package io.gallero.sdk.util;

/**
 * Asked by long operations (e.g. extracting the pages of a PDF) between steps whether the caller
 * has cancelled; a cancelled operation stops and throws
 * {@link io.gallero.sdk.exceptions.OperationCancelledException}. Java, so Kotlin callers may read
 * it as the property {@code isCanceled} too.
 */
public interface LongOperationCancelCallback {
    /** Whether the operation should stop. */
    boolean isCanceled();
}
