/*
 * Item of type "special" that adds a special attribute. parseXML reads it after the base
 * attributes, and this class's own toXML writes it.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderItem;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SpecialItem extends BaseItem implements IBuilderItem, Cloneable {
	private String special;
	
	public String getType() {
		return "special";
	}
	
	public String getSpecialType() { return special; }
	/**
	 * Sets the value without firing a change event.
	 */
	public void setSpecialType(String t) { special = t; }

	/**
	 * Writes only type, special, name, image and location, without escaping, and ignores both
	 * arguments. A null special is written as the text "null".
	 */
	public String toXML(String add_on, String inlineData) {
		StringBuffer buf = new StringBuffer(256);
		buf.append("    <item type=\"special\"\n");
		buf.append("          special=\"" + special + "\"\n");
		buf.append("          name=\"" + getName() + "\"\n");
		buf.append("          image=\"" + getImage() + "\"\n");
		buf.append("          location=\"" + getTargetLocation() + "\">\n");
		buf.append("    </item>\n");
		return buf.toString();
	}
	
	public void parseXML(Node node) {
		super.parseXML(node);
		
		if (node == null)
			return;
		
		NamedNodeMap map = node.getAttributes();
		Node attr;
		
		attr = map.getNamedItem("special");
		if(attr != null)
			special = attr.getNodeValue();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return super.clone();
	}
}
