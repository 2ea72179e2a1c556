package com.alrarix.tools.ide.systembuilder.internal.core.services;

import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A finder of libraries in the system model, such as unused or missing ones,
 * for a set of main executables.
 */
public interface ILibraryFinder {
	
	/**
	 * Variant that runs for a single file against an earlier image instead of over a whole system
	 * model and its main executables. It still inherits the full execute and the result getters.
	 */
	public interface Incremental extends ILibraryFinder {
		
		/**
		 * Runs the search for the given file in the given image.
		 */
		IStatus execute(File file, Image previousImage, IProgressMonitor monitor);
	}

	/**
	 * Run the search algorithm on the model object set for all
	 * main executable objects.
	 */
	IStatus execute(SystemModel system, Collection<? extends File> mainExes, IProgressMonitor monitor);

	/**
	 * Returns the results of the last search.
	 * 
	 * @return the libraries found, keyed by image
	 */
	public Multimap<Image, File> getResults();
	
	/**
	 * Returns the importers that could not be resolved by the last search.
	 */
	public Collection<File> getUnresolvedImporters();

	/**
	 * Returns the exporters that could not be resolved by the last search.
	 */
	public Collection<File> getUnresolvedExporters();

	/**
	 * Returns the project this finder is configured for
	 */
	public IProject getProject();

}
