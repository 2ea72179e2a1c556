/*
 * Stand-in for CDT's XmlStorageElement (CDT is not served): a settings node backed by a DOM element.
 */
package org.eclipse.cdt.core.settings.model.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlStorageElement implements ICStorageElement {
	private final Element element;

	public XmlStorageElement(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	@Override
	public void setAttribute(String name, String value) {
		if (value == null)
			element.removeAttribute(name);
		else
			element.setAttribute(name, value);
	}

	@Override
	public String[] getAttributeNames() {
		String[] out = new String[element.getAttributes().getLength()];
		for (int i = 0; i < out.length; i++)
			out[i] = element.getAttributes().item(i).getNodeName();
		return out;
	}

	@Override
	public ICStorageElement[] getChildren() {
		return getChildrenByName(null);
	}

	@Override
	public ICStorageElement[] getChildrenByName(String name) {
		List<ICStorageElement> out = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getNodeName())))
				out.add(new XmlStorageElement((Element) n));
		return out.toArray(new ICStorageElement[0]);
	}

	@Override
	public ICStorageElement getParent() {
		Node p = element.getParentNode();
		return p instanceof Element ? new XmlStorageElement((Element) p) : null;
	}

	@Override
	public String getName() {
		return element.getNodeName();
	}

	@Override
	public ICStorageElement createChild(String name) {
		Element child = element.getOwnerDocument().createElement(name);
		element.appendChild(child);
		return new XmlStorageElement(child);
	}

	@Override
	public void removeChild(ICStorageElement child) {
		if (child instanceof XmlStorageElement && ((XmlStorageElement) child).element.getParentNode() == element)
			element.removeChild(((XmlStorageElement) child).element);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XmlStorageElement && ((XmlStorageElement) o).element == element;
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}
}
