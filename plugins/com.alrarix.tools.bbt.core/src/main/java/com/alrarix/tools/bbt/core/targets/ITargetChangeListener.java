package com.alrarix.tools.bbt.core.targets;

/**
 * Listen to target addition/removal/modification events.
 *
 */
public interface ITargetChangeListener {
	/**
	 * Some property of the target changed
	 */
	void targetChanged(ITarget target);
	/**
	 * A new target was added
	 */
	void targetAdded(ITarget target);
	/**
	 * The target was removed
	 */
	void targetRemoved(ITarget target);
	
	/**
	 * The active target has been changed.
	 * 
	 * @param target The new active target or <code>null</code> if there is no active target.
	 */
	void activeTargetChanged(ITarget target);
}
