/*
 * Holds a search folder path and a flag saying whether subfolders are included. Two folders are
 * equal when they are the same object, or when they have the same path and the same recursive
 * flag.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import org.eclipse.core.runtime.IPath;

public class SearchFolder implements ISearchFolder
{
    IPath fPathName;
    boolean fRecursive;

    public SearchFolder( IPath pathName, boolean recursive )
    {
        super();
        fPathName = pathName;
        fRecursive = recursive;
    }

    public IPath getPathName()
    {
        return fPathName;
    }

    public boolean isRecursive()
    {
        return fRecursive;
    }

    /**
     * The same instance returns true through super.equals. Any other ISearchFolder is equal only
     * if its path and recursive flag both match. Any object that is not an ISearchFolder returns
     * false.
     */
    public boolean equals(Object obj) {
        boolean equ = super.equals(obj);
        if(!equ){
        	if (obj instanceof ISearchFolder) {
                ISearchFolder other = (ISearchFolder)obj;
                if(fPathName.equals(other.getPathName()) && (fRecursive == other.isRecursive())) return true;
            	return false;
        	}
        }
        return equ;
    }
}
