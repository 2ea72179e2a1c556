package com.alrarix.tools.ide.target.core;

/**
 * Contains a refresh entry for any DataKey.
 */
public interface IRefreshRequest {
	/**
	 * The element whose data is refreshed, together with the key and the listeners to inform.
	 */
	ITargetElement getElement();
	IDataKey getKey();
	IRefreshListener[] getListeners();
}
