/*
 * Holds one logged value together with the refresh index at which it was read; both are fixed at
 * construction.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core.logfile;

import com.alrarix.tools.ide.target.core.model.IRefreshIndex;

public class DataItem {
	private final IRefreshIndex index;
	private final Object data;
	public DataItem(IRefreshIndex index,Object data) {
		super();
		this.index = index;
		this.data = data;
	}
	public IRefreshIndex getIndex() {
		return index;
	}
	public Object getData() {
		return data;
	}
	
}
