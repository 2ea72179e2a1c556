/*
 * A property identified by a namespace and a name; toString joins the two with a dot.
 */
package com.alrarix.tools.model.properties;

import com.alrarix.tools.model.Namespace;
import com.alrarix.tools.model.Property;

/**
 * A property known by its namespace and name.
 */
public class BasicProperty<A, V> implements Property<A, V> {

	private final Namespace namespace;
	private final String name;

	/**
	 * There is no equals or hashCode, so two instances with the same namespace and name are
	 * different keys in a map.
	 */
	public BasicProperty(Namespace namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	@Override
	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return namespace + "." + name; //$NON-NLS-1$
	}
}
