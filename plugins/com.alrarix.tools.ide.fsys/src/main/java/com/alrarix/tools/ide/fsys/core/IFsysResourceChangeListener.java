/*
 * Callback for receiving FsysResourceChangeEvent notifications of resource changes.
 */
package com.alrarix.tools.ide.fsys.core;

public interface IFsysResourceChangeListener {
    public void resourceChanged( FsysResourceChangeEvent event );
}
