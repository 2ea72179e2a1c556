/*
 * Stores one DataItem per element and data key in a two-level map, creating an element's inner map
 * on its first put.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core.logfile;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import java.util.HashMap;
import java.util.Iterator;

public class ElementKeyMap {
	private final  HashMap elementMap;
	public ElementKeyMap() {
		super();
		this.elementMap = new HashMap();
	}
	/**
	 * Returns null when either the element or the key has no entry.
	 */
	public DataItem get(ITargetDataElement element,DataKey key) {
		HashMap keyMap = (HashMap)elementMap.get(element);
		if(keyMap != null)
			return (DataItem)keyMap.get(key);
		return null;
	}
	public void put(ITargetDataElement element,DataKey key,DataItem item) {
		HashMap keyMap = (HashMap)elementMap.get(element);
		if(keyMap == null) {
			keyMap = new HashMap();
			elementMap.put(element,keyMap);
		}
		keyMap.put(key,item);
	}
	public void clear() {
		Iterator iter = elementMap.values().iterator();
		while(iter.hasNext()) {
			HashMap keyMap = (HashMap)iter.next();
			keyMap.clear();
		}
		elementMap.clear();
	}
	/**
	 * Elements come out in hash order, not in the order they were first put.
	 */
	public ITargetDataElement[] getElements() {
		return (ITargetDataElement[])elementMap.keySet().toArray(new ITargetDataElement[0]);
	}
	/**
	 * An unknown element yields an empty array rather than null.
	 */
	public DataKey[] getKeys(ITargetDataElement element) {
		HashMap keyMap = (HashMap)elementMap.get(element);
		if(keyMap != null)
			return (DataKey[])keyMap.keySet().toArray(new DataKey[0]);
		return new DataKey[0];
	}
}
