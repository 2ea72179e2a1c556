/*
 * Stand-in for CDT's DefaultManagedConfigElement (CDT is not served): a build definition element
 * read from a plugin.xml contribution.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.core.runtime.IConfigurationElement;

public class DefaultManagedConfigElement implements IManagedConfigElement {
	private final IConfigurationElement element;

	public DefaultManagedConfigElement(IConfigurationElement element) {
		this.element = element;
	}

	public IConfigurationElement getConfigurationElement() {
		return element;
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	@Override
	public IManagedConfigElement[] getChildren() {
		return wrap(element.getChildren());
	}

	@Override
	public IManagedConfigElement[] getChildren(String elementName) {
		return wrap(element.getChildren(elementName));
	}

	private static IManagedConfigElement[] wrap(IConfigurationElement[] elements) {
		List<IManagedConfigElement> out = new ArrayList<>();
		for (IConfigurationElement e : elements)
			out.add(new DefaultManagedConfigElement(e));
		return out.toArray(new IManagedConfigElement[0]);
	}
}
