package com.alrarix.tools.ide.packages.core.module;

import org.w3c.dom.Element;

/**
 * A required part: &lt;part location="lib/util" rootMacro="UTIL_ROOT" build="true"/&gt;. The
 * location is relative to the package's src directory.
 */
public class Part {

	Element element;

	public Part(Element element) {
		this.element = element;
	}

	public String getLocation() {
		return element.getAttribute("location"); //$NON-NLS-1$
	}

	public String getRootMacro() {
		return element.getAttribute("rootMacro"); //$NON-NLS-1$
	}

	/**
	 * @return true if the part is needed to build the module
	 */
	public boolean isBuild() {
		return "true".equals(element.getAttribute("build")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
