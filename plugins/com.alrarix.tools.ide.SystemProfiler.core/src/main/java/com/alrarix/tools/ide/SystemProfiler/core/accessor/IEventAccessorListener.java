/*
 * AbstractEventAccessor calls cyclesChanged on each registered listener only when setCycles
 * actually changes the range.
 */
package com.alrarix.tools.ide.SystemProfiler.core.accessor;

public interface IEventAccessorListener {
	public void cyclesChanged();
}
