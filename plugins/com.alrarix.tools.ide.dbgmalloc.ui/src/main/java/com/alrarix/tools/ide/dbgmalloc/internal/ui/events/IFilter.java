package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

/**
 * A filter is used to select or deselect given objects
 */
public interface IFilter {
	/**
	 * filter works on a whole array, while select decides for one object.
	 */
	public Object[] filter(Object[] elements);
	public boolean select(Object object);
}
