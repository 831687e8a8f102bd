package io.gallero.sdk.ui.result;

/**
 * Hands out results of one type by id: a producer adds a result and passes on the returned
 * {@link ResultWrapper}, a consumer fetches the result with the wrapper's id.
 * <p>
 * Written in Java so that Kotlin implementations override {@code getAcceptedType()} as a function
 * while Kotlin callers may read it as the {@code acceptedType} property.
 *
 * @param <T> the type of the results
 */
public interface ResultRepository<T> {

    /** Removes every result. */
    void clear();

    /** The class of the results this repository holds; used to pick the repository for a type. */
    Class<T> getAcceptedType();

    /** Removes the result with {@code resultId}; an unknown id is ignored. */
    void removeResult(String resultId);

    /** Adds {@code result} and returns the wrapper through which it can be fetched again. */
    ResultWrapper<T> addResult(T result);

    /** The result with {@code resultId}, or null when there is none. */
    T getResult(String resultId);

    /** The result with {@code resultId}, or null when there is none; it is removed either way. */
    T getResultAndErase(String resultId);
}
