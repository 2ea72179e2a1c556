/*
 * Implements IConfigurationElement over an insertion-ordered map of attributes set in code. Every
 * attribute lookup, including the locale and as-is variants, reads that map. Structural queries
 * return null or an empty array, createExecutableExtension returns null, isValid is true and the
 * handle id is 0, so the element only works for callers that read attributes.
 */
package com.alrarix.tools.ide.project.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;

/**
 * A configuration element made in code, holding only attributes: for platform calls that read
 * settings from an extension's element (e.g. BasicNewProjectResourceWizard.updatePerspective).
 */
public class AttributeMapConfigurationElement implements IConfigurationElement {

	/**
	 * getAttributeNames returns names in the order they were first set; setting an existing name
	 * again replaces its value without changing its position. An unknown name yields null.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String getAttribute(String attrName, String locale) {
		// The locale is ignored, so values come back exactly as set, untranslated.
		return getAttribute(attrName);
	}

	@Override
	public String getAttributeAsIs(String name) {
		return getAttribute(name);
	}

	@Override
	public String[] getAttributeNames() {
		// The array is a fresh copy, so callers cannot change the map through it.
		return attributes.keySet().toArray(new String[attributes.size()]);
	}

	@Override
	public Object createExecutableExtension(String propertyName) throws CoreException {
		return null;
	}

	@Override
	public IConfigurationElement[] getChildren() {
		// A new empty array is returned on every call, whatever name is asked for.
		return new IConfigurationElement[0];
	}

	@Override
	public IConfigurationElement[] getChildren(String name) {
		return new IConfigurationElement[0];
	}

	@Override
	public IExtension getDeclaringExtension() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Object getParent() {
		return null;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public String getValue(String locale) {
		return null;
	}

	@Override
	public String getValueAsIs() {
		return null;
	}

	@Override
	@Deprecated
	public String getNamespace() {
		return null;
	}

	@Override
	public String getNamespaceIdentifier() {
		return null;
	}

	@Override
	public IContributor getContributor() {
		return null;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public int getHandleId() {
		return 0;
	}
}
