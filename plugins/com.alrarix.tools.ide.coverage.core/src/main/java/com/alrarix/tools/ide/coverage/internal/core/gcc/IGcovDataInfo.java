package com.alrarix.tools.ide.coverage.internal.core.gcc;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The {@link IGcovDataInfo} provides a mechanism to access the coverage
 * data located in the file system.
 * 
 */
public interface IGcovDataInfo {

	/**
	 * 
	 * @return path to object file the data pertains to
	 */
	public IPath getPath();

	/**
	 * This will return the last used timestamp. To query for the current
	 * timestamp use readTimeStamp()
	 * 
	 * @return timestamp used when constructing this object
	 * @throws CoreException 
	 */
	public abstract long getTimeStamp() throws CoreException;
	
	/**
	 *
	 * @return the current date/time associated with the resource
	 */
	public long readTimeStamp() throws CoreException;

	/**
	 * @return {@link IFileStore} for handle to the data
	 */
	IFileStore getStore();

	/**
	 * Merges the coverage data held in the given store into this data.
	 */
	public void merge(IFileStore store) throws CoreException;

	/**
	 * Combines the current arc record with an incoming one and returns a record, so callers should
	 * keep the returned value rather than assume current was changed.
	 */
	GcovIO.GcovRecord mergeArc(GcovIO.GcovRecord current, GcovIO.GcovRecord incoming);

	/**
	 * Unlike mergeArc, the records to combine with current arrive as the array tail rather than as
	 * one record.
	 */
	GcovIO.GcovRecord mergeProgramSummary(GcovIO.GcovRecord current, GcovIO.GcovRecord[] tail);
	
	/**
	 * Same shape as mergeProgramSummary, applied to the object summary record.
	 */
	GcovIO.GcovRecord mergeObjectSummary(GcovIO.GcovRecord current, GcovIO.GcovRecord[] tail);

	/**
	 * Indicates whether or not this coverage data has been
	 * read after the data has been updated. Essentially the data
	 * may be new at the time of last reading, but the session
	 * may have already been read previously.
	 */
	boolean hasChangedSinceLastRead();
}
