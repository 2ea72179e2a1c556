/*
 * Describes an NTO data collection. It gives the target process id, the architecture, the
 * connection descriptor, the project and program names, extra library search paths, and the
 * NTO-specific options, controls and collector objects.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.runtime.IPath;

/**
 * IDataCollection interface for NTO targets.  Holds specific info required to communicate with an NTO data collection
 */
public interface INTODataCollection extends IDataCollection {
    
    public int getPID();
    /**
     * These accessors declare DataCollectionException, so callers must handle the case where the
     * collection cannot supply them. getPID, getArch and getQconnDescriptor declare no checked
     * exception.
     */
    public String getProjectName() throws DataCollectionException;
    public String getProgramName() throws DataCollectionException;
    public String getArch();
    public IPath[] getExtraLibraryPaths() throws DataCollectionException;
    public INTODataCollectionOptions getNTODataCollectionOptions() throws DataCollectionException;
    public INTODataCollectionControls getNTODataCollectionControls() throws DataCollectionException;
    public INTODataCollector getNTODataCollector() throws DataCollectionException;

    public IQConnDescriptor getQconnDescriptor();
    
    
}
