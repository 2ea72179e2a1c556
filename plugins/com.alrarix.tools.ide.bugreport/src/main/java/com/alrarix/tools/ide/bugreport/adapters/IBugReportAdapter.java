package com.alrarix.tools.ide.bugreport.adapters;

import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for sending bug reports.
 */
public interface IBugReportAdapter {
    /**
     * Describes one adapter implementation. getDescription may return null, so callers must check
     * it. As a member of an interface, this type is implicitly public and static.
     */
    static interface Descriptor {
        /**
         * @return
         *      the implementation of <code>IBugReportAdapter</code>
         */
        public IBugReportAdapter getAdapter();

        /**
         * @return
         *      the id of this adapter implementation
         */
        public String getId();

        /**
         * @return
         *      the name of this adapter implementation
         */
        public String getName();

        /**
         * @return
         *      a description of this adapter implementation if any, null if none
         */
        public String getDescription();

        /**
         * @return
         *      true if this adapter implementation is enabled
         */
        public boolean isEnabled();
    }

    /**
     * Submit a report. Called with a progress monitor.
     * 
     * @param report
     * @param monitor
     * @throws IOException
     */
    void send(Report report, IProgressMonitor monitor) throws IOException;

    /**
     * Called to initialize and populate various sections of the report.
     * 
     * @param report
     */
    void initReport(Report report);
    
    /**
     * When a bug reporter should be used in the listed circumstances for an unhandled
     * internal errors status.
     * 
     * @param when
     * @return
     *      true if the error reporter will be used on the given level
     */
    boolean provides(ReportOnError when);
}
