package com.alrarix.tools.ide.packages.internal.ui;

import com.alrarix.tools.ide.packages.core.PackageContainer;

/**
 * A wizard that imports projects from a package.
 */
public interface IPackageWizard {

	/**
	 * Sets the package container for the currently displayed package.
	 * @param pc
	 */
	void setPackageContainer(PackageContainer pc); 
	
	/**
	 * Returns the prefix to apply to the front of all projects.
	 */
	String getProjectPrefix();
	
	/**
	 * Returns the name of the working set.
	 */
	String getWorkingSetName();
	
	/**
	 * Returns the location of the working set.
	 */
	String getWorkingSetLocation();

	/**
	 * Returns <code>true</code> if the imported projects require a prefix applied.
	 */
	boolean needsProjectPrefix();
	
	/**
	 * Returns <code>true</code> if this is the first import for the product.
	 * If not, projects of the same name already in the workspace are checked for.
	 */
	boolean isFirstImport();
	/**
	 * Returns the currently selected package.
	 * @return (PackageContainer) the currently selected package
	 */
	PackageContainer getPackageContainer();
}
