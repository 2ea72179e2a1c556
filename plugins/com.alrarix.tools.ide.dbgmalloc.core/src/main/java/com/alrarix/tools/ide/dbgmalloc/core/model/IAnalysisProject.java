package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * An analysis project represents a container analysis resource
 * corresponding to an underlying workspace project (IProject).
 */
public interface IAnalysisProject extends IAnalysisParent, IAnalysisResource { }
