/*
 * Concrete file node for one gcov note, found through the session's CoverageLocator34. Function
 * records are read from the note, demangled with a c++filt resolved for the session CPU, and have
 * their duplicates merged by combineDuplicateMethods. They are reloaded whenever the note's data
 * reports a change since its last read.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunctionInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;

import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.core.runtime.CoreException;

public class CoverageFileInfo34 extends CoverageFileInfo {
	private final GcovNoteInfo gcovNote;

	public CoverageFileInfo34(ICoverageResource coverageResource) throws CoreException {
		super(coverageResource);
		CoverageLocator34 locator = (CoverageLocator34) SessionManager.getDefault().getLocator((CoverageSession) getSession());
		gcovNote = locator.getNoteInfo(getPathInSessionArea(), locator.getProjectName(getPathInSessionArea()));
		fCPUArch = locator.getSession().getCPUArch();
	}

	/**
	 * Reloading the records also clears the cached summary, so getCoverageSummary recomputes it.
	 * Every call wraps each record in a new CoverageFunction34 node.
	 */
	synchronized public ICoverageFunction[] getFunctions(ICoverageParent parent) throws CoreException {
		if (functionInfo == null || isDataModified()) {
			functionInfo = getFunctionInfo();
			summary = null;
		}
		ICoverageFunction[] functions = new ICoverageFunction[functionInfo.length];
		for (int i = 0; i < functionInfo.length; i++) {
			functions[i] = new CoverageFunction34(parent, functionInfo[i]);
		}
		return functions;
	}

	public ICoverageFunctionInfo[] getFunctionInfo() throws CoreException {
		CPPFilt cppFilt = null;
		try {
			String CPU;
			// A trailing be or le is dropped before the tool is resolved, so an architecture xyzle
			// resolves as xyz.
			if (fCPUArch.endsWith("be") || fCPUArch.endsWith("le")) { //$NON-NLS-1$ //$NON-NLS-2$
				CPU = fCPUArch.substring(0, fCPUArch.length() - 2);
			}else {
				CPU=fCPUArch;
			}
			cppFilt = new CPPFilt(QdeCorePlugin.getDefault().getBinUtilResolver().resolveUtilFullPath(CPU, 2, "ver_default")); //$NON-NLS-1$
		} catch (InvalidParameterException e) {
			CoverageCorePlugin.log(e);
		} catch (FileNotFoundException e) {
			CoverageCorePlugin.log(e);
		} catch (IOException e) {
			CoverageCorePlugin.log(e);
		}
		try {
			return combineDuplicateMethods(gcovNote.getFunction(cppFilt));
		} finally {
			if (cppFilt != null) 
				cppFilt.dispose();
		}
	}

	/**
	 * Drops the cached records so the next getFunctions reloads them.
	 */
	synchronized public void dispose() {
		functionInfo = null;
	}

	protected boolean isDataModified() {
		return gcovNote.getDataInfo().hasChangedSinceLastRead();
	}

}
