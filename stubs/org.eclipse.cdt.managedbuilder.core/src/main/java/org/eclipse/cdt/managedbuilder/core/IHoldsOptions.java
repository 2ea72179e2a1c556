/*
 * Stand-in for CDT's IHoldsOptions (CDT is not served): a build object with options (tool, tool chain, builder).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	IOption[] getOptions();

	IOption getOptionById(String id);

	IOption getOptionBySuperClassId(String id);

	IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException;

	void removeOption(IOption option);

	IOptionCategory[] getChildCategories();
}
