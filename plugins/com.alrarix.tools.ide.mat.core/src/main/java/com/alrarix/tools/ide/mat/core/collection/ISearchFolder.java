package com.alrarix.tools.ide.mat.core.collection;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a search folder on the tracelog for dlls and executable.
 *
 */
public interface ISearchFolder
{
    public IPath getPathName();

    /**
     * When this is true, the subfolders of the path are searched as well.
     */
    public boolean isRecursive();
}
