/*
 * Part of the stand-in for CDT's managed build (CDT is not served): the build properties of a
 * configuration, from its "buildProperties" attribute ("propertyId=valueId,...").
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;

/**
 * A value's name here is just the part of its id after the last dot, so a value id ending in
 * ".debug" is named "debug". CDT instead takes the name from the build definition that defines the
 * value.
 */
public class BuildProperties implements IBuildProperties {
	private final List<IBuildProperty> properties = new ArrayList<>();

	public BuildProperties(String text) {
		if (text == null)
			return;
		for (String p : text.split(",")) { //$NON-NLS-1$
			int eq = p.indexOf('=');
			if (eq <= 0)
				continue;
			final String id = p.substring(0, eq).trim();
			final String valueId = p.substring(eq + 1).trim();
			final IBuildPropertyValue value = new IBuildPropertyValue() {
				@Override
				public String getId() {
					return valueId;
				}

				@Override
				public String getName() {
					return valueId.substring(valueId.lastIndexOf('.') + 1);
				}
			};
			properties.add(new IBuildProperty() {
				@Override
				public String getPropertyId() {
					return id;
				}

				@Override
				public IBuildPropertyValue getValue() {
					return value;
				}
			});
		}
	}

	@Override
	public IBuildProperty getProperty(String id) {
		for (IBuildProperty p : properties)
			if (p.getPropertyId().equals(id))
				return p;
		return null;
	}

	@Override
	public IBuildProperty[] getProperties() {
		return properties.toArray(new IBuildProperty[0]);
	}
}
