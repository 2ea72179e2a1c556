/*
 * Gives IBugReportAdapter implementations shared defaults: report setup is handed to
 * BugReportUtil, and a helper turns a report into text that subclasses can use when they send it.
 */
package com.alrarix.tools.ide.bugreport.adapters;

import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;

/**
 * Base class for BugReportAdapter implementations.
 */
public abstract class AbstractBugReportAdapter implements IBugReportAdapter {
    /**
     * @see com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter#initReport(com.alrarix.tools.ide.bugreport.Report)
     */
    public void initReport(Report report) {
        BugReportUtil.initReport(report);
    }

    /**
     * @see com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter#provides(com.alrarix.tools.ide.bugreport.util.ReportOnError)
     */
    public boolean provides(ReportOnError when) {
        // True only for NEVER, so an adapter that does not override this is not offered for any
        // other error level.
        return when == ReportOnError.NEVER;
    }
    
    /**
     * Saves time/effort for implementors who need to generate text descriptions.
     */
    protected String createDescription(Report report) {
        // Passes a fixed array of five ints to BugReportUtil.reportToString; changing it changes
        // the text every subclass gets from this helper.
        return BugReportUtil.reportToString(report,
                new int[] { 0, 6, 7, 2, 3 });
    }

}
