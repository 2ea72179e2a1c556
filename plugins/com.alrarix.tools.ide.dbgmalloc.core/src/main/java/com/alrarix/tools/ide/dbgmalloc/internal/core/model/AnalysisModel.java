/*
 * Root of the analysis tree. Every session query is passed to the ModelManager singleton, so this
 * model keeps no session list of its own, and getChildren, hasChildren and getProjects each ask
 * the manager again on every call.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModel;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The root of the analysis model: its children are the analysis sessions.
 */
public class AnalysisModel extends AnalysisElement implements IAnalysisModel {

	public AnalysisModel() {
		// The root has no parent and an empty name.
		super(ANALYSIS_MODEL, null, ""); //$NON-NLS-1$
	}

	public IAnalysisModel getModel() {
		return this;
	}

	public IAnalysisSession[] getAnalysisSessions() {
		return ModelManager.getDefault().getAnalysisSessions();
	}

	public IProject[] getProjects() {
		// The LinkedHashSet drops duplicate projects when sessions share one and keeps first-seen
		// order. For example, sessions on P, Q and P give [P, Q].
		Set projects = new LinkedHashSet();
		IAnalysisSession[] sessions = getAnalysisSessions();
		for (int i = 0; i < sessions.length; i++) {
			projects.add(sessions[i].getSessionProject());
		}
		return (IProject[]) projects.toArray(new IProject[projects.size()]);
	}

	public IAnalysisSession getAnalysisSession(String id) {
		return ModelManager.getDefault().getAnalysisSession(id);
	}

	public IAnalysisElement[] getChildren() {
		return getAnalysisSessions();
	}

	public boolean hasChildren() {
		return getAnalysisSessions().length > 0;
	}

	/**
	 * The root stands for the whole workspace, so its resource is the workspace root and its path
	 * is Path.ROOT.
	 */
	public IResource getResource() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public IPath getFullPath() {
		return Path.ROOT;
	}
}
