/*
 * Callback that a component invokes, passing itself, when content queued for this listener has
 * changed.
 */
package com.alrarix.tools.ide.profiler.core;

public interface IProfilerContentListener {
	public void contentChanged(IProfilerComponent component);
}
