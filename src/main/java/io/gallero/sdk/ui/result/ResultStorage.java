package io.gallero.sdk.ui.result;

/**
 * Keeps results of one type under string ids, so a large result (a scanned document, a barcode
 * screen's result) can be handed between components by id instead of being copied.
 * <p>
 * Written in Java so that Kotlin implementations override {@code getAcceptedType()} as a function
 * while Kotlin callers may read it as the {@code acceptedType} property.
 *
 * @param <T> the type of the stored results
 */
public interface ResultStorage<T> {

    /** Removes every stored result. */
    void clear();

    /** The class of the results this storage holds; used to pick the storage for a type. */
    Class<T> getAcceptedType();

    /** Removes the result stored under {@code resultId}; an unknown id is ignored. */
    void removeResult(String resultId);

    /** The result stored under {@code resultId}, or null when there is none. */
    T getResult(String resultId);

    /** Stores {@code result} under {@code resultId}. */
    void putResult(String resultId, T result);
}
