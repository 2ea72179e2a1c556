package com.alrarix.tools.ide.systembuilder.internal.core.services;

import org.eclipse.core.resources.IProject;

/**
 * A service used to create objects supporting dietician functions for the system
 * module build.
 */
public interface IDieticianFactory {
	
	/**
	 * Creates an object capable of finding libraries in the system that are not used.
	 * 
	 * @param project the project for which the dietician is requested.
	 * @return an unused library finder
	 */
	ILibraryFinder createUnusedLibraryFinder(IProject project);
	
	/**
	 * Creates an object capable of finding libraries that are required but missing
	 * from the system.
	 * 
	 * @param project the project for which the dietician is requested.
	 * @return a missing library finder
	 */
	ILibraryFinder createMissingLibraryFinder(IProject project);

	/**
	 * Creates an incremental variant of the finder of missing libraries.
	 * 
	 * @param project the project for which the dietician is requested.
	 * @return an incremental missing library finder
	 */
	ILibraryFinder.Incremental createIncrementalMissingLibraryFinder(IProject project);

	/**
	 * Creates an object capable of summarizing the usage of libraries in the system.
	 * 
	 * @param project the project for which the dietician is requested.
	 * @return a system dietician
	 */
	ISystemDietician createSystemDietician(IProject project);
	
}
