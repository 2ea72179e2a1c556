/*
 * Callbacks reporting target connections being added, removed or changed, and a change of the
 * active target.
 */
package com.alrarix.tools.ide.target.core;

public interface ITargetRegistryListener {
	
	public void targetAdded(ITargetConnection targetConfig);

	public void targetRemoved(ITargetConnection targetConfig);

	public void targetChanged(ITargetConnection targetConfig);

	public void activeTargetChanged(ITargetConnection selection);
}
