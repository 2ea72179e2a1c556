/*
 * Wraps an executor so each command is combined with the wrapper block through Blocks.bind before
 * being handed to the underlying executor.
 */
package com.alrarix.tools.utils.concurrent;

import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Blocks;

import java.util.concurrent.Executor;

public class Executors2 {

	private Executors2() {}

	public static Executor wrap (final Executor executor, final Block<? super Runnable> wrapper) {
		return new Executor () {
			public void execute (Runnable command) {
				executor.execute (Blocks.bind (wrapper, command));
			}
		};
	}

}
