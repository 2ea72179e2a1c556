package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This interface represents a binary in the coverage model.
 *
 */
public interface ICoverageFile extends ICoverageResource, IStorage, ICoverageData {
  /**
   * The value 0x10 lies outside the resource type range 0 to ICoverageResource.MAX_ID.
   */
  public static final int EMBEDDED_FILE = 0x10;
	/**
	 * Returns whether the coverage data is in sync with the binary.
	 * 
	 * @return True if the data is in sync, false otherwise.
	 * @throws CoreException Thrown if it was not possible to determine if it was in sync.
	 */
	public boolean isInSync() throws CoreException;

	/**
	 * This returns all the functions in the binary.
	 * 
	 * @return An array of all of the functions in the binary.
	 * @throws CoreException If an error occurs.
	 */
	public ICoverageFunction[] getFunctions() throws CoreException;

	/**
	 * This returns all the functions in the binary that have the given
	 * source file as the source.
	 * 
	 * @param sourceFile A source file.
	 * @return An array of all of the functions in the binary
	 * 			that have the given source file as the source.
	 * @throws CoreException If an error occurs.
	 */
	public ICoverageFunction[] getFunctionsFromSourceFile( String sourceFile ) throws CoreException;

	/**
	 * Finds a function with the given name and returns it. If more than one
	 * function has the same name then it is undefined which function is returned.
	 * 
	 * @param functionName Name of the function to find. <code>functionName</code> must not be <code>null</code>.
	 * @return A function or <code>null</code>.
	 * @throws CoreException If an error during the search.
	 */
	public ICoverageFunction findFunction( String functionName ) throws CoreException;

	/**
	 * Returns the full path to the source file.
	 * 	   
	 * @return Full path to the source file. Cannot be <code>null</code>.  
	 * @throws CoreException if source code file cannot be located
	 */
	public IPath getSrcFullPath() throws CoreException;
}
