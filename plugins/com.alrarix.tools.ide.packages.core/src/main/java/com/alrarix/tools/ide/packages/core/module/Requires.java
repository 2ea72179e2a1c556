/*
 * Wraps a module's requires element and gives each of its part entries as a Part, which holds the
 * part's location, root macro and build flag.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The requires element of a module, a list of &lt;part&gt;s.
 */
public class Requires {

	Element element;

	public Requires(Element element) {
		this.element = element;
	}

	public Part[] getAllParts() {
		// A module without a requires element reads as needing no parts.
		if (element == null)
			return new Part[0];
		List<Element> parts = DOMUtil.getElements(element, "part"); //$NON-NLS-1$
		Part[] result = new Part[parts.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new Part(parts.get(i));
		return result;
	}
}
