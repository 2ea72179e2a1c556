/*
 * Holds one refresh of a set of keys on one element, within an owning target refresh request. The
 * key array is copied on the way in and on the way out, so callers cannot change the keys held
 * here. The refresh index stays null until setRefreshRequest supplies it.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;

public class RefreshRequest implements IRefreshRequest{

	
	private final DataKey key[];
	private final ITargetDataElement element;
	private final ITargetRefreshRequest targetRequest;
	
	
	private IRefreshIndex refreshIndex;
	
	
	public RefreshRequest(ITargetRefreshRequest request, DataKey key[] ,ITargetDataElement element) {
		this.targetRequest = request;
		// The copy is shallow: the array is new but the DataKey objects are shared. A null array
		// throws NullPointerException.
		this.key = key.clone();
		this.element = element;		
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshRequest#getRefreshIndex()
	 */
	public IRefreshIndex getRefreshIndex() {
		return refreshIndex;
	}

	void setRefreshRequest(IRefreshIndex refreshIndex) {
		this.refreshIndex = refreshIndex;
	}
	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshRequest#getElement()
	 */
	public ITargetDataElement getElement() {
		return element;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshRequest#getKeys()
	 */
	public DataKey[] getKeys() {
		return key.clone();
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshRequest#getTargetRequest()
	 */
	public ITargetRefreshRequest getTargetRequest() {
		return targetRequest;
		
	}	

	
	/**
	 * Example: an element printing as "proc" with keys a and b gives "proc:{a}{b}", and with no
	 * keys only "proc:" remains.
	 */
	public String toString(){
		StringBuffer str = new StringBuffer();
		str.append(element.toString());
		str.append(':');
		for (int i = 0; i < key.length; i++) {
			str.append('{');
			str.append(key[i].toString());
			str.append('}');
		}
		
		return str.toString();
		
	}


}
