package com.alrarix.tools.ide.packages.core.module;

import org.w3c.dom.Element;

/**
 * Where a component is built: &lt;location baseDir="nto/arm/o.le" path="hello"/&gt;, the variant
 * directory and the file built in it.
 */
public class Location {

	Element element;

	public Location(Element element) {
		this.element = element;
	}

	public String getBaseDir() {
		return element.getAttribute("baseDir"); //$NON-NLS-1$
	}

	public String getPath() {
		return element.getAttribute("path"); //$NON-NLS-1$
	}
}
