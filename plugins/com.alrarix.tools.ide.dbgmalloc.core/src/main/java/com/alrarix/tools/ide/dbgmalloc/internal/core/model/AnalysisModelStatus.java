/*
 * An error status owned by this plugin, with a code and message chosen by the caller and no
 * exception, elements or path.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModelStatus;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status of an analysis model operation; the code is one of the IAnalysisModelStatus constants.
 */
public class AnalysisModelStatus extends Status implements IAnalysisModelStatus {

	private static final IAnalysisElement[] NO_ELEMENTS = new IAnalysisElement[0];
	private String fString;

	public AnalysisModelStatus(int code, String string) {
		// The severity is always ERROR, whatever the code.
		super(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), code, string, null);
		// Kept so that getString returns exactly the text passed in.
		fString = string;
	}

	public IAnalysisElement[] getElements() {
		return NO_ELEMENTS;
	}

	public IPath getPath() {
		return null;
	}

	public String getString() {
		return fString;
	}

	public boolean doesNotExist() {
		// True only when the code is ELEMENT_DOES_NOT_EXIST.
		return getCode() == ELEMENT_DOES_NOT_EXIST;
	}
}
