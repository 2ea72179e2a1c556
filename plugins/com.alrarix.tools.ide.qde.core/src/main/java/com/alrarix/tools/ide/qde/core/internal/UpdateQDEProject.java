package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Brings a project whose QDE builder command carries no settings (an older project) to the
 * current form: the builder settings are taken from the plug-in defaults and stored in the
 * project's build spec.
 */
public class UpdateQDEProject {

	public static IMakeBuilderInfo convertOldProject(IProject project, IProgressMonitor monitor) throws CoreException {
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(project, QNXProjectNature.getBuilderID());
		IMakeBuilderInfo defInfo = QdeCorePlugin.getDefault().getDefaultBuildInfo();

		info.setStopOnError(defInfo.isStopOnError());
		info.setUseDefaultBuildCmd(defInfo.isDefaultBuildCmd());
		info.setAutoBuildEnable(defInfo.isAutoBuildEnable());
		info.setIncrementalBuildEnable(defInfo.isIncrementalBuildEnabled());
		info.setFullBuildEnable(defInfo.isFullBuildEnabled());
		String[] parsers = defInfo.getErrorParsers();
		if (parsers.length == 0) {
			parsers = CCorePlugin.getDefault().getAllErrorParsersIDs();
		}
		info.setErrorParsers(parsers);
		return info;
	}
}
