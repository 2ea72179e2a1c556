package com.alrarix.tools.ide.bugreport.adapters;

/**
 * QNXMessageErrorFilter - error filter
 *
 */
public class QNXMessageErrorFilter implements IErrorFilter {
    public QNXMessageErrorFilter() {
    }

    /**
     * Checks if error message should be accepted by the filter
     * @param error error message
     * @return <code>true</code> if error message was accepted by the filter; <code>false</code> - otherwise
     */
    @Override
    public boolean accept(String error) {
        // Starts rejected; only non-blank messages matching neither ignored text are accepted.
        boolean accept = false;
        // Null, empty or whitespace-only messages are never accepted.
        if (error != null && !error.trim().isEmpty()) {
            // known error to ignore
            if (!error.contains("Problems occurred restoring workbench")) { //$NON-NLS-1$
                // Messages carrying the test exception marker are rejected as well.
                if (!error.contains("bugreport.test.exception")) { //$NON-NLS-1$
                    accept = true;
                }
            }
        }
        return accept;
    }
}
