package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * An analysis project info represents a container analysis resource
 * corresponding to an underlying workspace project (IProject).
 */
public interface IAnalysisProjectInfo extends IAnalysisFolderInfo {}
