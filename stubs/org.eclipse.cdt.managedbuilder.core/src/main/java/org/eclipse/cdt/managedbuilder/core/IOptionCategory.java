/*
 * Stand-in for CDT's IOptionCategory (CDT is not served): a group of options.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IOptionCategory extends IBuildObject {
	IOptionCategory getOwner();

	IHoldsOptions getOptionHolder();
}
