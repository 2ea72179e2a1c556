/*
 * Immutable record that readData returns, holding the current element, refresh index, key and data
 * value that were read together.
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

public class SysinfoLogFileData {

	private final Object data;
	
	private final DataKey key;
	
	private final IRefreshIndex index;
	
	private final ITargetDataElement element;
	
	public SysinfoLogFileData(final ITargetDataElement element,
			final IRefreshIndex index, final DataKey key, final Object data) {
		super();
		this.index = index;
		this.key = key;
		this.data = data;
		this.element = element;
	}

	public ITargetDataElement getElement() {
		return element;
	}

	public IRefreshIndex getIndex() {
		return index;
	}

	public DataKey getKey() {
		return key;
	}

	public Object getData() {
		return data;
	}
	
	/**
	 * Calls methods on all four values, so it throws NullPointerException if any of them is null,
	 * for example a record read before any element appeared.
	 */
	public String toString() {
		return "[" + index.toString() + "][" + element.getName() + "]" + key.toString() + "/" + data.toString();
	}	
}
