/*
 * Receives notice that a key's data on an element changed or was deleted.
 */
package com.alrarix.tools.ide.target.core;

public interface ITargetDataListener {
	void dataModified( IDataKey key, ITargetElement element, boolean valid, boolean deleted );
}
