package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.IRefreshRequest;
import com.alrarix.tools.ide.target.core.ITargetElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A single request for a piece of information required by an ITargetElement.
 * This request identifies a piece of information, the source of the request
 * and an array of listeners to report the information through.
 *
 */
public class RefreshRequest implements IRefreshRequest {

	/**
	 * Grows when RefeshManager merges requests for the same key and element; getListenerList hands
	 * out this live list for that purpose.
	 */
	private final IDataKey key;
	private final ITargetElement element;
	private final ArrayList listeners;
	
	/**
	 * The creation of RefreshRequest object.
	 * 
	 * @param key
	 * @param element
	 * @param listener
	 */
	public RefreshRequest(IDataKey key, ITargetElement element, IRefreshListener listener) {
		// The list starts with the given listener, even if it is null.
		this.key = key;
		this.element = element;
		this.listeners = new ArrayList();
		listeners.add(listener);
	}
	
	/**
	 * The element that requires the information being requested
	 */
	public ITargetElement getElement() {
		return element;
	}

	/**
	 * The unique key desgnating the information requested.
	 */
	public IDataKey getKey() {
		return key;
	}

	/**
	 * Returns the array of listeners associated with this key. 
	 */
	public IRefreshListener[] getListeners() {
		return (IRefreshListener[]) listeners
				.toArray(new IRefreshListener[listeners.size()]);
	}
	
	/**
	 * Compares the refresh requests to send in bulk.
	 */
	public boolean equals(Object obj){
		if (obj == null) return false;
		if (obj instanceof RefreshRequest){
			RefreshRequest rr = (RefreshRequest)obj;
			if (key.equals(rr.key) && listeners.equals(rr.listeners) && element.equals(rr.element)){
				return true;
			}
		}
		return false;
	}
	
	List getListenerList(){
		return listeners;
	}
}
