/*
 * Receives values one at a time; done() marks the end.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

public interface IConsumer<V> {
    public void consume(V value) throws InterruptedException;
    public void done() throws InterruptedException;
}
