/*
 * Memory group event that also exposes its group value and can populate itself and its children.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.IMemoryGroupEvent;

public interface ISqlMemoryGroupEvent extends IMemoryGroupEvent {
	public Object getGroupValue();
	public void populateSelf();
	public void populateChildren();	
}
