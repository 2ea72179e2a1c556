/*
 * Stand-in for CDT's ICConfigExtensionReference (CDT is not served): a configuration's use of an
 * extension (e.g. a binary parser) by extension point and id.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigExtensionReference {
	String getExtensionPoint();

	String getID();

	ICConfigurationDescription getConfiguration();
}
