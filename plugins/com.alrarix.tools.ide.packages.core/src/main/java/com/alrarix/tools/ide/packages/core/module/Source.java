package com.alrarix.tools.ide.packages.core.module;

import org.w3c.dom.Element;

/**
 * The source element of a module.
 */
public class Source {

	Element element;

	public Source(Element element) {
		this.element = element;
	}
}
