/*
 * Wraps a module's contents element and gives its component entries as Component objects, which in
 * turn give their locations.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The contents element of a module, a list of &lt;component&gt;s.
 */
public class Contents {

	Element element;

	public Contents(Element element) {
		this.element = element;
	}

	public Component[] getAllComponents() {
		// A module without a contents element reads as having no components instead of failing.
		if (element == null)
			return new Component[0];
		List<Element> components = DOMUtil.getElements(element, "component"); //$NON-NLS-1$
		Component[] result = new Component[components.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new Component(components.get(i));
		return result;
	}
}
