/*
 * Listener that receives found table contents, plus invalid and drawable notifications that take
 * no arguments.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.util.Collection;

public interface ITableListener {

	public void contentsFound(Collection contents);
	public void invalid();
	public void drawable();
}
