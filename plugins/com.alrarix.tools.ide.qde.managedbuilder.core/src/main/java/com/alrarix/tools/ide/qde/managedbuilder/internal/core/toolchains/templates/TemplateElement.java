/*
 * Holds a template node's name, ordered attributes and children, and turns it into a configuration
 * element on demand. resolve runs each attribute value through the context's variable resolution,
 * then resolves the children: one that reports isMany adds everything its resolveMany returns, and
 * any other adds its single result. The result is a Resolved element holding fresh collections
 * built during that call. Both isMany and isFragment return false, and resolveMany wraps the
 * single result.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * A plain (non-control) element of a toolchain template: it resolves to a configuration element
 * of the same name whose attribute values have their variables resolved and whose children are
 * the resolved children.
 */
class TemplateElement implements ITemplateElement {

	private final String name;
	/**
	 * LinkedHashMap keeps template order; setting the same keyword twice replaces the value but
	 * keeps its first position.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<ITemplateElement> children = new ArrayList<ITemplateElement>();

	TemplateElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAttribute(String keyword, String value) {
		attributes.put(keyword, value);
	}

	public void addChild(ITemplateElement child) {
		children.add(child);
	}

	public boolean isMany() {
		return false;
	}

	public boolean isFragment() {
		return false;
	}

	public IManagedConfigElement resolve(TemplateContext context) {
		Map<String, String> resolvedAttributes = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> next : attributes.entrySet()) {
			resolvedAttributes.put(next.getKey(), context.resolveVariables(next.getValue()));
		}
		List<IManagedConfigElement> resolvedChildren = new ArrayList<IManagedConfigElement>();
		for (ITemplateElement child : children) {
			// A many-valued child may add zero or several elements, in its own order, while a
			// single child whose resolve returns null adds nothing.
			if (child.isMany()) {
				resolvedChildren.addAll(child.resolveMany(context));
			} else {
				IManagedConfigElement element = child.resolve(context);
				if (element != null)
					resolvedChildren.add(element);
			}
		}
		// The map and list are built anew on each call, so repeated resolves with different
		// contexts give independent elements.
		return new Resolved(name, resolvedAttributes, resolvedChildren);
	}

	public List<IManagedConfigElement> resolveMany(TemplateContext context) {
		return Collections.singletonList(resolve(context));
	}

	private static class Resolved implements IManagedConfigElement {
		private final String name;
		private final Map<String, String> attributes;
		private final List<IManagedConfigElement> children;

		Resolved(String name, Map<String, String> attributes, List<IManagedConfigElement> children) {
			this.name = name;
			this.attributes = attributes;
			this.children = children;
		}

		public String getName() {
			return name;
		}

		public String getAttribute(String name) {
			return attributes.get(name);
		}

		public IManagedConfigElement[] getChildren() {
			// A new array on each call, so callers editing it leave the stored children unchanged.
			return children.toArray(new IManagedConfigElement[children.size()]);
		}

		/**
		 * Exact name match, keeping child order; no match gives an empty array.
		 */
		public IManagedConfigElement[] getChildren(String elementName) {
			List<IManagedConfigElement> result = new ArrayList<IManagedConfigElement>();
			for (IManagedConfigElement next : children) {
				if (next.getName().equals(elementName))
					result.add(next);
			}
			return result.toArray(new IManagedConfigElement[result.size()]);
		}
	}
}
