package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A shared library named in the events of a session; looked for beside the program.
 */
public class SharedLib extends ProgramBinary {

	public SharedLib(IAnalysisSession session, String lib, IPath exeFile) {
		super(session, lib, exeFile != null ? exeFile.removeLastSegments(1).append(new Path(lib).lastSegment()) : new Path(lib));
	}

	public boolean isSharedLib() {
		return true;
	}
}
