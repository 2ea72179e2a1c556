package com.alrarix.tools.ide.dbgmalloc.internal.ui.properties;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;

/**
 * Properties of a source file of an analysis session.
 */
public class AnalysisFilePropertySource extends AnalysisResourcePropertySource {

	public AnalysisFilePropertySource(IAnalysisFile file) {
		super(file);
	}
}
