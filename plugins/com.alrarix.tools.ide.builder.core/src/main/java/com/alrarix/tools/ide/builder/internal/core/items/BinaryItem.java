/*
 * Item of type "binary" whose constructor turns dataUIP off and keeps codeUIP on. No model is
 * attached yet, so those setters notify no listener. Parsing and cloning defer to BaseItem.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderItem;

import org.w3c.dom.Node;

public class BinaryItem extends BaseItem implements IBuilderItem, Cloneable {
	
	public BinaryItem() {
		super();
		setCodeUIP(true);
		setDataUIP(false);
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderItem#getType()
	 */
	public String getType() {
		return "binary";
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.core.items.BaseItem#parseXML(org.w3c.dom.Node)
	 */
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
