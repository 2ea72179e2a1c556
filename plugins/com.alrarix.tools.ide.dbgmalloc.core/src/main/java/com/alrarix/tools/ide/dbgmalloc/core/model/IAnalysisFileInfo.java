package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * An analysis file info represents a leaf analysis resource of type {@link IAnalysisResourceInfo#FILE}.
 */
public interface IAnalysisFileInfo extends IAnalysisResourceInfo {
	/**
	 * Returns <code>true</code> if the file resource is in sync with the
	 * file system. This informs whether the underlying file exists. As
	 * <code>IAnalysisFileInfo</code>s will only be available for files generated
	 * it is not necessary for them to exist.
	 * @return <code>true</code> if the file exists
	 */
	public boolean isInSync();
}
