package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import org.w3c.dom.Element;

/**
 * The description element of a module: &lt;short&gt;, &lt;abstract&gt; and &lt;vendor&gt; texts.
 * A missing element reads as empty texts.
 */
public class Description {

	Element element;

	public Description(Element element) {
		this.element = element;
	}

	public String getShortDescription() {
		return element == null ? "" : DOMUtil.getChildText(element, "short"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getAbstract() {
		return element == null ? "" : DOMUtil.getChildText(element, "abstract"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getVendor() {
		return element == null ? "" : DOMUtil.getChildText(element, "vendor"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
