/*
 * Item of type "symlink" that keeps its target in its own link field. getBuildPath and
 * setBuildPath read and write that field instead of the base build path. Its XML form carries link
 * in place of most base attributes.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.utils.XmlHelper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SymlinkItem extends BaseItem implements IBuilderItem, Cloneable {
	private String link;
	
	public String getType() {
		return "symlink";
	}
	
	public String getBuildPath() {
		return link;
	}
	public void setBuildPath(String p) {
		link = p;
		fireChangeEvent();
	}
	
	public String getLink() { return link; }
	public void setLink(String l) {
		link = l;
		fireChangeEvent();
	}
	public void setLink(IBuilderItem linkto) {
		// Always inserts one slash, so location "/proc/boot" with name "sh" gives "/proc/boot/sh".
		link = linkto.getTargetLocation() + "/" + linkto.getName();
		fireChangeEvent();
	}
	
	public String toXML(String add_on, String inlineData) {
		StringBuffer buf = new StringBuffer(256);
		buf.append("    <item type=\"symlink\"\n");
		buf.append("          name=\"" + XmlHelper.cleanRawText(String.valueOf(getName())) + "\"\n");
		buf.append("          image=\"" + XmlHelper.cleanRawText(String.valueOf(getImage())) + "\"\n");
		buf.append("          location=\"" + XmlHelper.cleanRawText(String.valueOf(getTargetLocation())) + "\"\n");
		// A null link is written as the text "null"; add_on and inlineData are not used.
		buf.append("          link=\"" + XmlHelper.cleanRawText(String.valueOf(link)) + "\">\n");
		buf.append("    </item>\n");
		return buf.toString();
	}
	
	public void parseXML(Node node) {
		super.parseXML(node);
		
		if (node == null)
			return;
		
		NamedNodeMap map = node.getAttributes();
		Node attr;
		
		attr = map.getNamedItem("link");
		if(attr != null)
			link = attr.getNodeValue();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		return super.clone();
	}
}
