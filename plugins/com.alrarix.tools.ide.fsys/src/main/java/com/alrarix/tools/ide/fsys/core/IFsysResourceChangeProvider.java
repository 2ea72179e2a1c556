/*
 * Declares registering resource-change listeners and notifying them with the changed resources and
 * a change code.
 */
package com.alrarix.tools.ide.fsys.core;

public interface IFsysResourceChangeProvider {
	public void addResourceChangeListener( IFsysResourceChangeListener listener );
	public void removeResourceChangeListener( IFsysResourceChangeListener listener );
	public void notifyResourceChanged( Object originator, IFsysResource[] resources, int changeCode );
}
