/*
 * Provides table elements under a filter that can be replaced, and lets IItemsChangedListener
 * instances be added and removed.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

public interface ITableViewContentProvider {

	public Object[] getElements();
	
	public IFilter getFilter();
	
	public void setFilter(IFilter filter);
	
	public void addItemsChangedListener(IItemsChangedListener changeListener);
	
	public void removeItemsChangedListener(IItemsChangedListener changeListener);
}
