package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

/**
 * IDataResult is the base-interface for all specific data return types that can be
 * returned from an IDataExtractor.  These return objects will provide some clarity
 * as to what type of objects will be returned for a request for a specific piece of
 * data.
 */
public interface IDataResult extends IDataDefinition{
    /**
     * Returns the data that is represented by this IDataResult object.
     * @return Returns the data that is represented by this IDataResult object.
     */
    public Object getData();
}
