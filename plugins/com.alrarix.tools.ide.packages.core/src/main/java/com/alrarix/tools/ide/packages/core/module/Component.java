/*
 * Wraps a component element of a module description and gives its location entries as Location
 * objects.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A component a module builds, a list of &lt;location&gt;s.
 */
public class Component {

	Element element;

	public Component(Element element) {
		this.element = element;
	}

	public Location[] getAllLocations() {
		// A new array of new wrappers is built on each call. An element without location entries
		// gives an empty array.
		List<Element> locations = DOMUtil.getElements(element, "location"); //$NON-NLS-1$
		Location[] result = new Location[locations.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new Location(locations.get(i));
		return result;
	}
}
