package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * <p>This is the representation of a resource in the coverage model.</p>
 * <p>Resources have types (see below) identified by the integer values. Try
 * to avoid using this number and use the constants below.</p>
 * 
 *
 */
public interface ICoverageResource extends IAdaptable, ICoverageParent {
	/** Session resource type, but a session is not a resource. **/
	public static final int SESSION = 0;
	/** Projects within a session. **/
	public static final int PROJECT = 1;
	/** Folders within the session, the project, or another folder. **/
	public static final int FOLDER  = 2;
	/** Files within the session, the project, or a folder. **/
	public static final int FILE    = 3; 
	/** Unknown type of resource. **/
	public static final int UNKNOWN = 6;

	/** Maximum ID value (inclusive).**/
	public static final int MAX_ID  = 6;
	
	/**
	 * Valid type values run from SESSION (0) to MAX_ID (6) inclusive. UNKNOWN equals MAX_ID, and 4
	 * and 5 have no constant, so range checks should use MAX_ID.
	 */
	public ICoverageProject getProject();
	/**
	 * Location of this resource within its session's area.
	 */
	public IPath getPathInSessionArea();
	/**
	 * Returns the type of the resource.
	 * 
	 * @return This resources type.
	 */
	public int getType();
	
	/**
	 * Returns the session of the resource.
	 * 
	 * @return This resource's session.
	 */
	public ICoverageSession getSession();
}
