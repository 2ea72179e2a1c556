/*
 * Holds error counts grouped by severity as ErrorSet entries, substituting a shared empty array
 * for null so callers can loop over the result without a null check.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IErrorStatistics;

/**
 * Class used by query results to returns statistics info.
 * 
 */
public class ErrorStatistics implements IErrorStatistics {
    static final ErrorSet[] EMPTY_SET = new ErrorSet[0];

    ErrorSet[] fSeveritySet;

    public ErrorStatistics(ErrorSet[] severitySet) {
        fSeveritySet = (severitySet == null) ? EMPTY_SET : severitySet;
    }

    public ErrorSet[] getErrorsCountBySeverity() {
        return fSeveritySet;
    }

}
