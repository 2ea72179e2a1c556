package com.alrarix.tools.utils.collect;

/**
 * A function that takes two arguments and returns one result.
 *
 * @param <F> the type of the first argument
 * @param <G> the type of the second argument
 * @param <T> the type of the result
 */
public interface BinaryFunction<F,G,T> {
    /**
     * Applies this function to the given arguments.
     *
     * @param arg1
     *            the first function argument
     * @param arg2
     *            the second function argument
     * @return the function result
     */
	T apply(F arg1, G arg2);
}
