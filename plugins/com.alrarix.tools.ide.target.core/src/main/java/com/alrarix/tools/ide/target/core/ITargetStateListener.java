package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.utils.target.IQConnDescriptor;

/**
 * Listen to changes to the target state
 *
 */
public interface ITargetStateListener {
	/**
	 * kind is passed through unchanged from TargetCorePlugin.notifyTargetListeners. Listeners are
	 * called on the notifying thread, outside the list lock.
	 */
	void targetChange(Object key, IQConnDescriptor desc, String kind);
}
