/*
 * Item of type "dll". getType always returns that string, so toXML writes it whatever type
 * attribute was parsed. Parsing and cloning are left to BaseItem.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderItem;

import org.w3c.dom.Node;

public class DllItem extends BaseItem implements IBuilderItem, Cloneable {
	public String getType() {
		return "dll";
	}
	
	public void parseXML(Node node) {
		super.parseXML(node);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return super.clone();
	}
}
