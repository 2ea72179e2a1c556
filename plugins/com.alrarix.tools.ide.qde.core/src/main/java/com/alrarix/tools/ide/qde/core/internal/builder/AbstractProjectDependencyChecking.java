/*
 * Holds the shared logic for per-project dependency-checking settings. It keeps the project,
 * caches the checking mode that subclasses compute, turns that mode into compiler arguments, runs
 * a clean build and migrates settings found in legacy storage. getDependencyCheckingMode calls
 * computeDependencyCheckingMode when the cache is empty or a subclass disables caching, and
 * clearMode empties the cache so the next read recomputes. Values found by readFromLegacyStorage
 * go to one background MigrationJob, which writes each back through setDependencyCheckingMode and
 * then clears the legacy value, one project at a time.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

abstract class AbstractProjectDependencyChecking implements IProjectDependencyChecking {
	private final IProject project;
	/**
	 * Null means not yet computed or cleared by clearMode; volatile so a value written under the
	 * lock is seen by the unlocked read in getDependencyCheckingMode.
	 */
	private volatile Mode mode;

	AbstractProjectDependencyChecking(IProject project) {
		this.project = project;
	}

	@Override
	public final IProject getProject() {
		return project;
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal when they wrap the same project, which matches hashCode, so hash
		// sets such as the migration job's migrated set keep one entry per project.
		if(obj instanceof AbstractProjectDependencyChecking
				&& ((IProjectDependencyChecking) obj).getProject().equals(getProject())) {
			return true;
		}
		return false;
	}

	@Override
	public final Mode getDependencyCheckingMode() {
		Mode result = mode;
		// The unlocked read is the fast path; on a miss the mode is computed and stored while
		// holding the instance lock, and the value just computed is returned.
		if(isCacheDisabled() || result == null) {
			synchronized(this) {
				result = computeDependencyCheckingMode();
				mode = result;
			}
		}
		
		return result;
	}
	
	/**
	 * Subclasses return true when their mode must be recomputed on every read instead of cached.
	 */
	protected boolean isCacheDisabled() {
		return false;
	}
	
	protected abstract Mode computeDependencyCheckingMode();
	
	final void clearMode() {
		synchronized(this) {
			mode = null;
		}
	}
		
	@Override
	public int hashCode() {
		return getProject().hashCode();
	}
	
	@Override
	public boolean isDependencyCheckingEnabled() {
		return getDependencyCheckingMode().isChecking();
	}
		
	@Override
	public String getDependencyCheckingCompilerArgs() {
		Mode mode = getDependencyCheckingMode();
		// MIXED has no single set of compiler arguments, so callers must settle the mode before
		// asking.
		if(mode.isMixed()) {
			throw new IllegalStateException("mixed mode");
		}
		
		return QDEDependencyChecking.getDependencyCheckingCompilerArgs(mode);
	}
	
	/**
	 * Precondition for setters: only NONE, USER or ALL may be stored.
	 */
	protected void checkMode(Mode mode) {
		if(mode == null) {
			throw new NullPointerException("null mode");
		}
		if(mode.isMixed()) {
			throw new IllegalArgumentException("cannot set mixed mode");
		}
	}
	
	@Override
	public void cleanProject(IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		
		// Prefers an existing make target named clean, then a newly created one on the project's
		// build command builder, and finally a workspace CLEAN_BUILD; a CoreException from any
		// step is logged and not rethrown.
		IMakeTarget target = null;
		try {
			IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();		
			IMakeTarget [] existingTargets = targetManager.getTargets(project);
			if(existingTargets != null) {
				for(IMakeTarget next : existingTargets) {
					if("clean".equals(next.getName())) {
						target = next;
						break;
					}
				}
			}
			
			if(target == null) {
				ICommand command = QdeProjectTypeDetector.getBuildCommand(project);
				if(command != null) {
					try {
						target = targetManager.createTarget(project, "clean", command.getBuilderName());
					} 
					catch (CoreException e) {
						// A failure to create the target is swallowed so the workspace clean below
						// still runs.
						target = null;
					}
					
					if(target != null) {						
						target.setBuildAttribute(IMakeTarget.BUILD_TARGET, "clean");
					}
				}
			}
			
			if(target != null) {
				target.build(monitor);					
			} 
			else {
				// Fall back to eclipse's clean
				project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
			}
		}
		catch (CoreException e) {
			QdeCorePlugin.log(e);
		}
	}
	
	/**
	 * An absent legacy value means NONE with nothing to migrate; a found value is returned at once
	 * and queued, so callers see it before the job writes it to the new store.
	 */
	Mode readFromLegacyStorage() {
		Mode result = QDEDependencyChecking.getLegacyDependencyCheckingStatus(getProject());
		if(result == null) {
			result = Mode.NONE;
		} 
		else {
			if(QdeCorePlugin.DEBUG_DEP_CHECK) {
				System.out.printf("[QDE Dependency Checking] Migrating legacy storage for project %s.%n", getProject().getName());
			}
			
			MigrationJob.later(this, result);
		}
		
		return result;
	}
	
	/**
	 * At most one job is live: later sets current when it schedules one and dequeue clears it once
	 * the queue is empty, both under SYNC, so work offered after that starts a fresh job.
	 */
	private static class MigrationJob extends Job {
		private static final Object SYNC = new Object();
		private static MigrationJob current;
		
		private Set<IProjectDependencyChecking> migrated = new HashSet<IProjectDependencyChecking>();
		private Queue<WorkItem>work = new LinkedList<WorkItem>();
		
		MigrationJob() {
			super("Migrating dependency checking settings");
			// The workspace root rule makes the job wait for, and block, other jobs holding rules
			// on workspace resources while it rewrites project settings.
			setRule(ResourcesPlugin.getWorkspace().getRoot());
		}
		
		private WorkItem dequeue() {
			WorkItem result = null;
			synchronized(SYNC) {
				do {
					result = work.poll();
				}
				while(result != null && !migrated.add(result.project));
				// Clearing current under the same lock as the empty poll means later either adds
				// to a job that will still poll or starts a new one, and no item is stranded.
				if(result == null) {
					current = null;
				}
			}
			
			return result;
		}
		
		void enqueue(IProjectDependencyChecking project, Mode mode) {
			synchronized(SYNC) {
				work.offer(new WorkItem(project, mode));
			}
		}
		
		static void later(IProjectDependencyChecking project, Mode mode) {
			synchronized(SYNC) {
				if(current == null) {
					current = new MigrationJob();
					current.schedule();
				}
				
				current.enqueue(project, mode);
			}
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Each item is handled on its own: a failure is logged and the loop goes on, and the
			// job returns OK_STATUS in every case.
			for(WorkItem work = dequeue(); work != null; work = dequeue()) {
				try {
					if(validateEdit(work)) {
						work.project.setDependencyCheckingMode(work.mode);
						// The legacy value is cleared only after the new store was written without
						// an exception.
						QDEDependencyChecking.clearLegacyDependencyCheckingStatus(work.project.getProject());
						if(QdeCorePlugin.DEBUG_DEP_CHECK) {
							System.out.printf("[QDE Dependency Checking] Migration OK for project %s%n.", work.project.getProject().getName());
						}
					}
				}
				catch(CoreException e) {
					if(QdeCorePlugin.DEBUG_DEP_CHECK) {
						System.out.printf("[QDE Dependency Checking] Migration FAILED for project %s%n:", work.project.getProject().getName());
						e.printStackTrace(System.out);
					}
					
					QdeCorePlugin.log(e.getStatus());
				}
			}
			
			return Status.OK_STATUS;
		}
		
		/**
		 * With no files it returns true; otherwise it asks the workspace for write access and goes
		 * on for any severity below ERROR, so WARNING passes while ERROR or CANCEL is logged and
		 * the item skipped.
		 */
		private boolean validateEdit(WorkItem work) {
			List<IFile>files = new ArrayList<IFile>(3);
			for(IFile next : work.project.getFilesToValidateEdit(work.mode)) {
				files.add(next);
			}
			
			boolean result = files.isEmpty();
			if(!result) {
				IStatus status = work.project.getProject().getWorkspace().validateEdit(files.toArray(new IFile [files.size()]), null);
				result = status.getSeverity() < IStatus.ERROR;
				if(!result) {
					QdeCorePlugin.log(status);
				}
			}
			
			return result;
		}
		
		private static class WorkItem {
			final IProjectDependencyChecking project;
			final Mode mode;
			
			WorkItem(IProjectDependencyChecking project, Mode mode) {
				this.project = project;
				this.mode = mode;
			}
		}
	}
}
