/*
 * Reads and writes the error parser IDs held in the make builder info that MakeCorePlugin creates
 * for a project under the QNXProjectNature builder ID.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.QNXProjectNature;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.ui.dialogs.AbstractErrorParserBlock;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;

public class QdeErrorParserBlock extends AbstractErrorParserBlock {

	public QdeErrorParserBlock(Preferences prefs) {
		super(prefs);
	}

	protected String[] getErrorParserIDs(IProject project) {
		IMakeBuilderInfo info;
		try {
			info = MakeCorePlugin.createBuildInfo(project, QNXProjectNature.getBuilderID());
		} catch (CoreException e) {
			// If the builder info cannot be created, the block lists no parsers; saving lets the
			// CoreException reach the caller instead.
			return new String[0];
		}	
		return info.getErrorParsers();
	}

	public void saveErrorParsers(IProject project, String[] parserIDs) throws CoreException {
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(project, QNXProjectNature.getBuilderID());
		info.setErrorParsers(parserIDs);
	}

}
