/*
 * Contract for a source that loads, refreshes and disposes a manager cache it is given.
 */
package com.alrarix.tools.ide.target.internal.core;

public interface ITargetManagerCacheSupplier {
	public Object getAccessSource();
	public boolean load(ITargetManagerCache manager);
	public boolean refresh(ITargetManagerCache manager);
	public void dispose(ITargetManagerCache manager);
}
