package com.alrarix.tools.ide.mat.core.collection;

/**
 * Interface that represents a set of error statistics by severity.
 */
public interface IErrorStatistics
{
    /**
     * Returns a list of error statistics by error severity.
     * @return the error counts by severity
     */
    public ErrorSet[] getErrorsCountBySeverity();

    /**
     * Wrapper class for error severity statistics.
     */
    public static class ErrorSet
    {
        /**
         * The severity is held as long, although IMemoryErrorEvent.getSeverity() returns int.
         */
        public long severity;
        public long count;
    }

}
