package com.alrarix.tools.ide.coverage.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface provides access to the history information collected in a
 * ICoverageCollectionSession
 */
public interface ICoverageCollectionHistory {

    /**
     * Get the history for all the projects that were registered in the session
     * 
     * @return ICoverageProjectHistory[]
     */
    public ICoverageProjectHistory[] getProjectHistory();

    /**
     * Get the time in seconds between each poll of the coverage data
     * 
     * @return float time in seconds
     */
    public float getTimeScale();

    /**
     *  Interface providing access to coverage history information
     */
    public interface ICoverageProjectHistory {

        /**
         * Get the project name
         * 
         * @return String
         */
        public String getName();

        /**
         * Get the total number of files in the project
         * 
         * @return int
         */
        public int getNumFiles();

        /**
         * Get the total coverage of the project, without including a
         * per-file breakdown.
         * 
         * @param monitor A monitor that can be used to cancel the data request
         * @return float
         */
        public float getTotalCoverage(IProgressMonitor monitor);
    }
}
