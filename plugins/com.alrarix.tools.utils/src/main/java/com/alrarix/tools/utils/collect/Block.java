package com.alrarix.tools.utils.collect;

/**
 * A procedure whose function is to operate on the given argument without yielding a result.
 * (This is analogous to "void" functions or functions that return void.)
 *
 * @param <T>
 *            the argument type
 */
public interface Block<T> {
    /**
     * Applies this block to the given argument.
     *
     * @param arg1
     *            the block argument
     */
    void apply(T arg1);
}
