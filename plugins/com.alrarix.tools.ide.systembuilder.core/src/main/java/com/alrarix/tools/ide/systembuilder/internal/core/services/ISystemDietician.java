package com.alrarix.tools.ide.systembuilder.internal.core.services;

import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.collect.BinaryFunction;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A system dietician computes usage information of the libraries in the
 * system model of a system module.
 */
public interface ISystemDietician {
	
	/**
	 * One library's entry in the multimap returned by summarize, grouped under the image it
	 * belongs to.
	 */
	public interface LibraryDiet {
		public File getLibrary();
		public Set<String> getUsedObjectFileNames();
		public Set<String> getUnusedObjectFileNames();
		/**
		 * Read together with getStatus before relying on the used and unused object file name
		 * sets.
		 */
		public boolean isError();
		public IStatus getStatus();
	}
	
	/**
	 * Returns the project this dietician is configured for
	 */
	public IProject getProject();
	
	
	/**
	 * Run the search algorithm on the list of model objects for all
	 * main executable objects.
	 * @throws CoreException 
	 */
	public IStatus execute(Iterable<File> mainExes, BinaryFunction<? super IResource, ? super Image, Path> pathFunction, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Summarizes the usage of libraries by the given main executables.
	 * 
	 * @param mainExes the main executable objects
	 * @param monitor progress monitor
	 * @return a mapping from image to the diets of its libraries
	 */
	public Multimap<Image,LibraryDiet> summarize(Iterable<File> mainExes, IProgressMonitor monitor);
}
