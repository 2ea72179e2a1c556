/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.connector.SVNProperty.
 */
package org.eclipse.team.svn.core.connector;

public class SVNProperty {

	public final String name;
	public final String value;

	public SVNProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
