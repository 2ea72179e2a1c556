/*
 * Keeps the application descriptor's Configuration entries and a project's CDT build
 * configurations in step, matching the two by name. The create, copy, rename and delete requests
 * each return an undoable operation that edits the CDT project description and the matching
 * descriptor entry; edit and reconcile return one-way operations. Inside an operation, CDT ids or
 * captured names and data let redo and undo find the configuration again. Every write goes through
 * saveProjectDescription, which pauses the listener so the helper's own saves do not raise
 * fireConfigurationsChanged. The listener is registered in the constructor and removed only by
 * dispose, so each instance must be disposed.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Objects;
import com.google.common.base.Supplier;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.xml.core.commands.AbstractOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.core.commands.StatusWithResult;
import com.alrarix.tools.bbt.xml.core.model.AppDescriptorPredicates;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.bbt.xml.ui.sdk.AbstractConfigurationsHelper;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.core.model.AppDescriptorModel;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.ui.newui.IConfigManager;
import org.eclipse.cdt.ui.newui.ManageConfigSelector;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CDTConfigurationsHelper extends AbstractConfigurationsHelper {

	/**
	 * Used only to decide on and run configuration reconciliation.
	 */
	private final AppDescriptorModel model;
	private final Supplier<IProject> project;
	private final CProjectListener cdtListener = new CProjectListener();
	
	public CDTConfigurationsHelper(Supplier<IProject> project, IPathResolver pathResolver) {
		this.project = project;
		this.model = new AppDescriptorModel(project, pathResolver);
		// Only APPLIED events are requested; handleEvent checks the type again and also filters by
		// project.
		CoreModel.getDefault().addCProjectDescriptionListener(cdtListener,
				CProjectDescriptionEvent.APPLIED);
	}

	/**
	 * Resolved from the supplier on every call, so each operation acts on whatever project the
	 * supplier gives at that moment.
	 */
	final IProject getProject() {
		return project.get();
	}

	@Override
	public void dispose() {
		CoreModel.getDefault().removeCProjectDescriptionListener(cdtListener);
		super.dispose();
	}
	
	/**
	 * This description is writable, and its changes take effect only after it is passed to
	 * saveProjectDescription.
	 */
	ICProjectDescription getMutableProjectDescription() {
		return CoreModel.getDefault().getProjectDescription(getProject());
	}

	/**
	 * The read-only form is used where the code only looks up names, ids or the active
	 * configuration.
	 */
	ICProjectDescription getReadOnlyProjectDescription() {
		return CoreModel.getDefault().getProjectDescription(getProject(), false);
	}
	
	void saveProjectDescription(ICProjectDescription projDesc) throws CoreException {
		// The pause lasts exactly as long as the save, and the finally block restores the counter
		// even when setProjectDescription throws. Events raised meanwhile are dropped, unless a
		// delay is in force, in which case they are held.
		cdtListener.pause();
		try {
			CoreModel.getDefault().setProjectDescription(getProject(), projDesc);
		} finally {
			cdtListener.resume();
		}
	}
	
	/**
	 * Copies toCopy under the given id and name and saves at once; a CoreException is wrapped so
	 * the operation history sees an ExecutionException.
	 */
	ICConfigurationDescription createCConfiguration(ICProjectDescription projDesc, String id, String name, ICConfigurationDescription toCopy) throws ExecutionException {
		try {
			ICConfigurationDescription result = projDesc.createConfiguration(id, name, toCopy);
			saveProjectDescription(projDesc);
			return result;
		} catch (CoreException e) {
			throw new ExecutionException("Failed to create new C/C++ configuration.", e);
		}
	}

	/**
	 * Rebuilds a configuration from data captured earlier; delete's undo relies on this.
	 */
	ICConfigurationDescription createCConfiguration(ICProjectDescription projDesc, String buildSystemID, CConfigurationData configData) throws ExecutionException {
		try {
			ICConfigurationDescription result = projDesc.createConfiguration(buildSystemID, configData);
			saveProjectDescription(projDesc);
			return result;
		} catch (CoreException e) {
			throw new ExecutionException("Failed to create new C/C++ configuration.", e);
		}
	}
	
	void deleteCConfiguration(ICProjectDescription projDesc, ICConfigurationDescription toDelete) throws ExecutionException {
		try {
			projDesc.removeConfiguration(toDelete);
			saveProjectDescription(projDesc);
		} catch (CoreException e) {
			throw new ExecutionException("Failed to delete C/C++ configuration.", e);
		}
	}
	
	/**
	 * Shared by create and copy. configID stays null until execute succeeds, so canUndo is false
	 * after a failed execute.
	 */
	private IOperationWithResult<Configuration> createConfiguration(final String label, final String name, final String toCopyName, final Collection<? extends Asset> assets) {
		return new AbstractOperationWithResult<Configuration>(label) {
			private String configID;
			@Override
			public IStatusWithResult<Configuration> execute(
					IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

				Configuration result = null;
				ICProjectDescription projDesc = getMutableProjectDescription();
				ICConfigurationDescription original = projDesc.getConfigurationByName(toCopyName);
			
				if (original != null) {
					// CDataUtil.genId derives a fresh id from the source configuration's id; redo
					// later reuses that same id.
					ICConfigurationDescription newConfig = createCConfiguration(projDesc,
							CDataUtil.genId(original.getId()), name, original);
					// The descriptor entry takes the name CDT reports for the new configuration.
					result = createConfiguration(newConfig.getName());
					configID = newConfig.getId();
					if (assets != null && !assets.isEmpty()) {
						result.getAssets().addAll(assets);
					}
				}

				// A missing source configuration yields an error status, and no CDT change is
				// made.
				return (result == null) ?
						StatusWithResult.error("com.alrarix.tools.ide.bbt.ui", "No configuration to copy.") :
						StatusWithResult.ok(result);
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				ICProjectDescription projDesc = getMutableProjectDescription();
				// Recreates the configuration with the saved id, so a later undo's lookup by id
				// finds it again.
				createCConfiguration(projDesc, configID, name, 
						projDesc.getConfigurationByName(toCopyName));
				return Status.OK_STATUS;
			}

			@Override
			public boolean canUndo() {
				return configID != null;
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				ICProjectDescription projDesc = getMutableProjectDescription();
				// Looked up by id rather than by name.
				ICConfigurationDescription desc = projDesc.getConfigurationById(configID);
				deleteCConfiguration(projDesc, desc);
				return Status.OK_STATUS;			
			}
			
		};
	}
	
	/**
	 * Returns null when the project has no CDT description. Otherwise the new configuration copies
	 * the active CDT configuration and gets no assets.
	 */
	public IOperationWithResult<Configuration> createConfiguration(AppDescriptor app) {
		IOperationWithResult<Configuration> result = null;
		ICProjectDescription projDesc = getReadOnlyProjectDescription();

		if (projDesc != null) {
			result = createConfiguration(
					OP_LABEL__NEW_CFG,
					uniqueNewName(app),
					projDesc.getActiveConfiguration().getName(),
					Collections.<Asset>emptyList());
		}

		return result;
	}

	public IOperationWithResult<Configuration> copyConfiguration(Container original) {
		IOperationWithResult<Configuration> result = null;
		ICProjectDescription projDesc = getReadOnlyProjectDescription();

		if (projDesc != null) {
			// A descriptor Configuration is copied from the CDT configuration of the same name;
			// any other container is copied from the active configuration. If no CDT configuration
			// matches, the method returns null.
			ICConfigurationDescription toCopy = (original instanceof Configuration) ?
					projDesc.getConfigurationByName(((Configuration) original).getName()) :
						projDesc.getActiveConfiguration();
		
			if (toCopy != null) {
				String name = uniqueCopyName(original);
				Collection<Asset> newAssets = Collections.emptyList(); 
	
				if (original instanceof Configuration) {
					// The assets are deep-copied with EcoreUtil, so the new configuration does not
					// share model objects with the original.
					newAssets = EcoreUtil.copyAll(original.getAssets());
	
					// Under managed build, the entry point's paths carry the configuration name as
					// the output folder, so only that entry point is renamed to the new name.
					if (MBSUtil.isManagedBuild(toCopy)) {
						// I need to correct the generated artifacts location in case of managed build project
						Asset entry = Iterables2.any(newAssets, AppDescriptorPredicates.isEntryPoint());
						if (entry != null) {
							String oldName = ((Configuration) original).getName();
							replaceConfigNameSegment(entry, oldName, name);
						}
					}
				}	

				result = createConfiguration(
						OP_LABEL__DUP_CFG,
						name,
						toCopy.getName(),
						newAssets);
			}
		}			
			
		return result;
	}

	/**
	 * Opens CDT's configuration management for this project. Returns null when CDT offers no
	 * manager for it.
	 */
	public IUndoableOperation editConfiguration(final Configuration configuration) {
		final IProject[] projs = { getProject() };
		final IConfigManager mgr = ManageConfigSelector.getManager(projs);
		OneWayOperation o = null;

		if (mgr != null) {
			o = new OneWayOperation(OP_LABEL__EDIT_CFG) {
				@Override
				public IStatus execute(IProgressMonitor monitor, IAdaptable info)
						throws ExecutionException {
					
					// A delay, not a pause, so a change applied from the dialog is held and fired
					// once, after the descriptor names below have been synced.
					cdtListener.delay();
					try {
						// CDT ids survive a rename, so they are captured before the dialog opens.
						Map<Configuration, String> ids = new HashMap<Configuration, String>();
						ICProjectDescription before = getReadOnlyProjectDescription();
						// Descriptor configurations with no CDT configuration of the same name get
						// no id here, so they are never renamed afterwards.
						for (Configuration next : getApp(configuration).getConfigurations()) {
							ICConfigurationDescription configDesc = before.getConfigurationByName(next.getName());
							if (configDesc != null) {
								ids.put(next, configDesc.getId());
							}
						}
						mgr.manage(projs, true);
						
						// Fix-up any configuration names that got changed without our
						// knowledge
						ICProjectDescription projDesc = getReadOnlyProjectDescription();
						// A descriptor name is overwritten only when the CDT lookup by the id captured
						// before the dialog returns a configuration whose name differs.
						for (Configuration next : getApp(configuration).getConfigurations()) {
							String id = ids.get(next);
							// A configuration deleted in the dialog has no match by id and is left
							// as it is.
							ICConfigurationDescription configDesc = (id == null) ? null : projDesc.getConfigurationById(id);
							if (configDesc != null) {
								if (!Objects.equal(next.getName(), configDesc.getName())) {
									next.setName(configDesc.getName());
								}
							}
						}
					} finally {
						// Runs even if the dialog or a lookup throws, so the held event is still
						// fired and the counter is restored.
						cdtListener.resume();
					}					
					return Status.OK_STATUS;
				}
			};
		}
		
		return o;
	}

	void renameCConfiguration(ICProjectDescription projDesc, ICConfigurationDescription config, String newName) throws ExecutionException {
		try {					
			config.setName(newName);
			saveProjectDescription(projDesc);
		} catch (CoreException e) {
			throw new ExecutionException("Failed to rename C/C++ configuration.", e);
		}
	}

	private void replaceConfigNameSegment(Asset entryPoint, String oldConfigName, String newConfigName) {
		// Both the source and the target path get the same segment substitution.
		entryPoint.setSourcePath(replaceConfigNameSegment(entryPoint.getSourcePath(), oldConfigName, newConfigName));
		entryPoint.setTargetPath(replaceConfigNameSegment(entryPoint.getTargetPath(), oldConfigName, newConfigName));
	}

	/**
	 * Given a path of an asset entrypoint, replace the configuration name in the
	 * second-to-last segment such that the entrypoint file will be found under the
	 * correct project build output directory.  The path is expected to be something
	 * like "/path/to/name/Default/file".  "Default" should be changed to the new
	 * configuration name.
	 */
	private String replaceConfigNameSegment(String path, String oldSeg, String newSeg) {
		// A null path, or one with a single segment, is returned unchanged.
		String result = path;
		
		if (path != null) {
			IPath ipath = new Path(path);
	
			// Need at least 2 segments to do this
			if (ipath.segmentCount() > 1) {
				// For example, path "/p/Debug/app", old "Debug" and new "Debug2": dropping two
				// segments gives "/p", appending "Debug".replace(...) gives "/p/Debug2", and
				// appending "app" gives "/p/Debug2/app". The replacement is a literal substring
				// replacement, applied only within the second-to-last segment.
				ipath = ipath.removeLastSegments(2)
						.append(ipath.segment(ipath.segmentCount() - 2).replace(oldSeg, newSeg))
						.append(ipath.lastSegment());
				result = ipath.toString();
			}
		}
		
		return result;
	}
	
	public IOperationWithResult<Boolean> setConfigurationName(final Configuration configuration, final Supplier<String> name) {
		// The name is captured when the operation is built; the new name is read from the supplier
		// only when execute runs.
		final String configName = configuration.getName();
		return new AbstractOperationWithResult<Boolean>(OP_LABEL__RENAME_CFG) {
			private String newName;
			private String oldName;
			
			@Override
			public IStatusWithResult<Boolean> execute(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {

				newName = name.get();

				ICProjectDescription projDesc = getMutableProjectDescription();
				ICConfigurationDescription config = projDesc.getConfigurationByName(configName);
				// A blank name, or one equal to the current name, leaves everything unchanged and
				// returns FALSE.
				final boolean result = !StringUtil.isBlank(newName) &&
										!Objects.equal(newName, config.getName());

				if (result) {
					// Set only when a rename really happens, which keeps canUndo false after a
					// no-op.
					oldName = config.getName();
					renameCConfiguration(projDesc, config, newName);
					if (MBSUtil.isManagedBuild(config)) {
						// I need to correct the generated entrypoint location in case of managed build
						Asset entry = Iterables2.any(configuration.getAssets(), AppDescriptorPredicates.isEntryPoint());
						if (entry != null) {
							replaceConfigNameSegment(entry, oldName, newName);
						}
					}
				}

				return (result) ? StatusWithResult.TRUE : StatusWithResult.FALSE;
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				ICProjectDescription projDesc = getMutableProjectDescription();
				// Finds the configuration by its original name, which undo has restored.
				renameCConfiguration(projDesc, projDesc.getConfigurationByName(configName), newName);
				return Status.OK_STATUS;
			}

			@Override
			public boolean canUndo() {
				return oldName != null;
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				ICProjectDescription projDesc = getMutableProjectDescription();
				// Finds the configuration by its new name and renames it back to oldName.
				renameCConfiguration(projDesc, projDesc.getConfigurationByName(newName), oldName);
				return Status.OK_STATUS;
			}
			
		};
	}

	/**
	 * Offered only when CDT holds more than one configuration, so the last one cannot be deleted;
	 * otherwise the method returns null.
	 */
	public IOperationWithResult<Boolean> deleteConfiguration(Configuration configuration) {
		IOperationWithResult<Boolean> result = null;
		final String configName = configuration.getName();
		ICProjectDescription projDesc = getReadOnlyProjectDescription();
		ICConfigurationDescription[] configs = (projDesc != null) ? projDesc.getConfigurations() : null;

		if ((configs != null) && (configs.length > 1)) {
			result = new AbstractOperationWithResult<Boolean>(OP_LABEL__DEL_CFG) {
				private String buildSystemID;
				private CConfigurationData configData;
				
				@Override
				public IStatusWithResult<Boolean> execute(IProgressMonitor monitor, IAdaptable info)
						throws ExecutionException {
	
					ICProjectDescription projDesc = getMutableProjectDescription();
					ICConfigurationDescription config = projDesc.getConfigurationByName(configName);
	
					if (config != null) {
						// The build system id and data are captured before removal, so undo can
						// rebuild the configuration through the second createCConfiguration.
						buildSystemID = config.getBuildSystemId();
						configData = config.getConfigurationData();
						deleteCConfiguration(projDesc, config);
					}
	
					return (config != null) ? StatusWithResult.TRUE : StatusWithResult.FALSE;
				}
	
				@Override
				public IStatus redo(IProgressMonitor monitor, IAdaptable info)
						throws ExecutionException {
					ICProjectDescription projDesc = getMutableProjectDescription();
					ICConfigurationDescription config = projDesc.getConfigurationByName(configName);
					// Redo does nothing when the named configuration is already gone.
					if (config != null) {
						deleteCConfiguration(projDesc, config);
					}
					return Status.OK_STATUS;
				}
	
				@Override
				public boolean canUndo() {
					return configData != null;
				}
	
				@Override
				public IStatus undo(IProgressMonitor monitor, IAdaptable info)
						throws ExecutionException {
					ICProjectDescription projDesc = getMutableProjectDescription();
					createCConfiguration(projDesc, buildSystemID, configData);
					return Status.OK_STATUS;
				}
				
			};
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.bbt.xml.ui.sdk.AbstractConfigurationsHelper#reconcileConfigurations(java.util.Collection)
	 */
	@Override
	public IUndoableOperation reconcileConfigurations(final Collection<Configuration> configurations) {
		OneWayOperation o = null;

		// Returns null when the model reports nothing to reconcile; otherwise the operation hands
		// the work to the model.
		if (model.needToReconcileConfigurations(configurations)) {
			o = new OneWayOperation(OP_LABEL__RECONCILE_CFGS) {
				@Override
				public IStatus execute(IProgressMonitor monitor, IAdaptable info)
						throws ExecutionException {

					model.reconcileConfigurations(configurations);
					
					return Status.OK_STATUS;
				}
			};
		}
		
		return o;
	}

	/**
	 * pausedDepth counts nested pause and delay calls. delayedUntil is the depth at which a held
	 * event is released, or MIN_VALUE when no delay is active. event holds the most recent event
	 * seen while delayed.
	 */
	private class CProjectListener implements ICProjectDescriptionListener {
		private int pausedDepth = 0;
		private int delayedUntil = Integer.MIN_VALUE;
		private CProjectDescriptionEvent event;
		
		public void handleEvent(CProjectDescriptionEvent event) {
			if ((event.getEventType() == CProjectDescriptionEvent.APPLIED) &&
					getProject().equals(event.getProject())) {
				
				// At depth zero, events are forwarded immediately. While paused they are dropped,
				// unless a delay is active, in which case only the latest one is kept.
				if (pausedDepth <= 0) {
					handleProjectDescriptionChanged(event);
				} else if (delayedUntil >= 0) {
					this.event = event;
				}
			}
		}

		private void handleProjectDescriptionChanged(CProjectDescriptionEvent event) {
			fireConfigurationsChanged();
		}

		void delay() {
			// A nested delay keeps the outermost release depth.
			if (delayedUntil < 0) {
				delayedUntil = pausedDepth;
			}
			pause();
		}
		
		void pause() {
			pausedDepth++;
		}
		
		void resume() {
			// A resume with no matching pause is ignored.
			if (pausedDepth > 0) {
				pausedDepth--;
				
				// For example, delay at depth 0 sets delayedUntil to 0 and the depth to 1; a save
				// inside it goes to depth 2 and back to 1, and the event stays held. The final
				// resume reaches depth 0, which is <= 0, so the held event fires once and
				// delayedUntil is reset. With no delay, MIN_VALUE keeps this test false.
				if (pausedDepth <= delayedUntil) {
					delayedUntil = Integer.MIN_VALUE;
					
					if (event != null) {
						handleProjectDescriptionChanged(event);
					}
					event = null;
				}
			}
		}
	}
}
