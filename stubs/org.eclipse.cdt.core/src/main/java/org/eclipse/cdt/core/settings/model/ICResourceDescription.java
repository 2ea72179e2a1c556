/*
 * Stand-in for CDT's ICResourceDescription (CDT is not served): the settings of a resource in one
 * configuration.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICResourceDescription {
	IPath getPath();

	ICConfigurationDescription getConfiguration();
}
