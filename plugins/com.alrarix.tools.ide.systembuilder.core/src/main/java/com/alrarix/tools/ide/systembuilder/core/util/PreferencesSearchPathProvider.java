/*
 * Supplies the search paths of an EMF SystemModel as an adapter attached to it. On first request
 * it finds the workspace project that owns the model's resource and reads that project's search
 * path preferences. When the default search paths are in use, it adds the BSP install folder's
 * default paths at the front of the list. It then registers a preference listener that rebuilds
 * the list when the preference changes. Changing or removing the target calls dispose, which
 * unregisters the listener and clears the cache, so the next getSearchPaths call rebuilds
 * everything for the current target.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceChangeEvent;
import com.alrarix.tools.ide.systembuilder.internal.core.preferences.CorePreferences;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.Paths;
import com.alrarix.tools.ide.systembuilder.model.system.util.SearchPathProvider;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.resource.Resource;

public class PreferencesSearchPathProvider extends AdapterImpl implements SearchPathProvider {

	private List<Path> searchPaths;

	private IProject project;

	private IPreferenceListener listener;

	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.SearchPathProvider#getSearchPaths()
	 */
	public synchronized List<Path> getSearchPaths() {
		// A null list means the paths were never computed or were cleared by dispose, so they are
		// rebuilt on demand.
		if(searchPaths == null) {
			refreshSearchPaths();
		}
		return searchPaths;
	}

	SystemModel getModel() {
		return (SystemModel)getTarget();
	}

	/**
	 * @see org.eclipse.emf.common.notify.impl.AdapterImpl#setTarget(org.eclipse.emf.common.notify.Notifier)
	 */
	public void setTarget(Notifier newTarget) {
		super.setTarget(newTarget);
		// Disposing after the new target is set drops the project, listener and paths cached for
		// the previous target.
		dispose();
	}

	/**
	 * @see org.eclipse.emf.common.notify.Adapter.Internal#unsetTarget(org.eclipse.emf.common.notify.Notifier)
	 */
	public void unsetTarget(Notifier oldTarget) {
		super.unsetTarget(oldTarget);
		dispose();
	}

	private synchronized void refreshSearchPaths() {
		SystemModel model = getModel();
		// The project stays null when the model has no resource or its URI maps to no workspace
		// file, and preferences are then read with a null project.
		project = null;
		Resource res = model.eResource();
		if(res != null) {
			IFile file = PathUtil.toIFile(res.getURI());
			if (file != null) {
				project = file.getProject();
			}
		}
		searchPaths = augmentSearchPathsForBSP(CorePreferences.getSearchPaths(project), project);
		// The same listener instance is reused, and dispose later removes it under the project
		// stored here.
		CorePreferences.addListener(project, getListener(), "searchPaths"); //$NON-NLS-1$
	}

	/**
	 * Creates the change listener or returns an existing one
	 */
	private IPreferenceListener getListener() {
		if (listener == null) {
			listener = new IPreferenceListener() {
				/**
				 * 
				 * @see com.alrarix.tools.ide.core.preferences.IPreferenceListener#preferenceChanged(com.alrarix.tools.ide.core.preferences.PreferenceChangeEvent)
				 */
				public void preferenceChanged(PreferenceChangeEvent event) {
					// The listener reads the project field when it fires, so it always uses the
					// project from the latest refresh.
					searchPaths = augmentSearchPathsForBSP(CorePreferences.getSearchPaths(project), project);
				}
			};
		}
		return listener;
	}
	
	private List<Path> augmentSearchPathsForBSP(Iterable<? extends Path> searchPaths, IProject project) {
		List<Path> result = Lists.newArrayList(searchPaths);
		// If preferences give [a, b] and the install defaults are [x], inserting at index 0 yields
		// [x, a, b].
		if (CorePreferences.isDefaultSearchPaths(project)) {
			IFolder install = BSPProjectRegistry.getInstance().getInstallFolder(project);
			if (install != null) {
				result.addAll(0, Paths.getDefaultSearchPath(
						new Path(PathUtil.PROJECT_VAR, true).append(install.getProjectRelativePath().toString()).toString()));
			}
		}
		return result;
	}
	
	synchronized void dispose() {
		if (listener != null) {
			// The listener is removed before the project is cleared because removal needs the
			// project it was registered under.
			CorePreferences.removeListener(project, listener, "searchPaths"); //$NON-NLS-1$
			listener = null;
		}
		project = null;
		searchPaths = null;
	}
}
