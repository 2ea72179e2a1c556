package com.alrarix.tools.ide.qde.managedbuilder.core.validation;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Takes care of updating C/C++ configuration problem markers for the settings
 * validation. Schedules operations on a Job that runs in background.
 *
 */
final class ValidationJob extends Job {
	// a global queue of ValidationJob operations,
	// guarded by synchronizing on the queue itself
	private static Queue<ValidationAction> actions = new LinkedList<ValidationAction>();
	// flag indicating that a ValidationJob is scheduled or running;
	// it is cleared by the job once the queue is emptied
	// to avoid multiple job instances
	private static boolean jobPending = false;
	
	/**
	 * Instances are created only by enqueue, which keeps at most one job pending at a time.
	 */
	private ValidationJob() {
		super("Validating C/C++ build settings");
	}

	/**
	 * Schedules the specified resource to be validated by all project's configurations
	 * @param resource the C/C++ project itself or its child resource to be validated.
	 */
	static void validate(IResource resource) {
		enqueue(new ValidateAction(resource));
	}
	
	/**
	 * Schedules validation of the specified resource with respect to certain build settings
	 * managed by a specific rule provider.
	 * Enqueues the action in ValidationJob framework.
	 * 
	 * @param resource the C/C++ project itself or its child resource to be validated.
	 * @param provider validation rules to be checked
	 */
	static void validate(IResource resource, IValidationRuleProvider provider) {
		enqueue(new ValidateAction(resource, provider));
	}
	
	/**
	 * Creates or ensures existence of a marker representing the specific validation rule
	 * within {@linkplain IResourceInfo resource configuration}'s {@linkplain IResourceInfo#getPath() corresponding resource}.
	 * Performs respective operation on the {@linkplain #run(IProgressMonitor) scheduled Job}. 
	 * @param config configuration that produced the rule violation
	 * @param resInfo configuration of a project resource to be validated
	 * @param ruleId unique ID of the rule in question
	 * @param code status code to be attributed to the resulting marker
	 * @param severity the resulting marker's severity
	 * @param message the marker's message text
	 * @see IValidationRule#validate(IConfiguration, IResourceInfo)
	 * @see IMarker#SEVERITY
	 */
	static void ensureMarker(IConfiguration config, IResourceInfo resInfo, String ruleId, int code, int severity, String message) {
		// Markers are keyed by the configuration's own ID (configurations made from one parent each
		// keep theirs). deleteMarker derives the ID the same way, so both find the same marker.
		String configID = config.getId();
		// The resource is resolved now, but the marker itself is changed later on the job.
		enqueue(new EnsureMarkerAction(MBSMetadataUtil.getResource(resInfo), configID, ruleId, code, severity, message));
	}
	
	/**
	 * Removes marker for the specific validation rule from the
	 * resource configuration corresponding resource.
	 * Performs respective operation on the {@linkplain #run(IProgressMonitor) scheduled Job}.
	 * 
	 * @param config configuration whose derived-from rule information is to be resolved
	 * @param resInfo configuration of a project resource to be validated
	 * @param ruleId unique ID of the rule in question
	 */
	static void deleteMarker(IConfiguration config, IResourceInfo resInfo, String ruleId) {
		String configID = config.getId();
		enqueue(new DeleteMarkerAction(MBSMetadataUtil.getResource(resInfo), configID, ruleId));
	}
	
	/**
	 * Looks for markers representing a configuration problem indicated by rules managed by a specified 
	 * validation rule provider and removes them from the workspace
	 * Performs respective operation on the {@linkplain #run(IProgressMonitor) scheduled Job}.
	 * 
	 * @param provider rule provider on which removal request is requested
	 */
	static void deleteMarkers(IValidationRuleProvider provider) {
		enqueue(new DeleteAllMarkersAction(provider));
	}
	
	private static void enqueue(ValidationAction action) {
		synchronized (actions) {
			// A job is started only when none is pending. jobPending is cleared under this same
			// lock, and only when the queue is empty, so every queued action always has a job that
			// will run it.
			boolean wasEmpty = actions.isEmpty();
			actions.offer(action);
			if (wasEmpty && !jobPending) {
				// no job is scheduled to process the queue: start one
				new ValidationJob().schedule();
				jobPending = true;
			}
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// repeatedly poll the queue from inside this long-running Job
		// and perform the requested operations
		// until the queue is emptied out
		for (;;) {
			ValidationAction nextAction;

			synchronized (actions) {
				// Polling and clearing the flag in one synchronized block means a concurrent
				// enqueue is either picked up by this loop or schedules a new job. No action is
				// left stranded.
				nextAction = actions.poll();
				if (nextAction == null) {
					jobPending = false;
					break;
				}
			}

			// perform the next operation
			monitor.setTaskName(nextAction.getLabel());
			// Actions run one at a time in FIFO order, so a delete queued after an ensure for the
			// same rule determines the final marker state.
			nextAction.perform();
		}

		// Always OK. Marker failures are logged by the actions themselves.
		return Status.OK_STATUS;
	}

	private static abstract class ValidationAction {
		ValidationAction() {
			super();
		}
		
		abstract String getLabel(); 
		
		abstract void perform();
	}
	
	private static class ValidateAction extends ValidationAction {
		
		private IResource resource;
		private IValidationRuleProvider provider;

		ValidateAction(IResource resource) {
			this(resource, null);
		}

		ValidateAction(IResource resource, IValidationRuleProvider provider) {
			this.resource = resource;
			this.provider = provider;
		}
		
		@Override
		String getLabel() {
			return NLS.bind("Validating build settings for {0}", resource.getFullPath().toString()); //$NON-NLS-1$
		}
		
		@Override
		void perform() {
			// the resource may not belong to a managed build project
			IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(resource);
			if (bi != null) {
				IManagedProject managedProject = bi.getManagedProject();
				if (managedProject != null) {
					for (IConfiguration config : managedProject.getConfigurations()) {
						IResourceInfo resInfo = config.getResourceInfo(resource.getProjectRelativePath(), true);
						// skip configurations without resource information
						if(resInfo != null) {
							// A null provider means every registered provider is evaluated.
							if(provider != null) {
								SettingsValidationManager.getInstance().evaluateValidationRules(config, resInfo, provider);
							} else {
								SettingsValidationManager.getInstance().evaluateValidationRules(config, resInfo);
							}
						}
					}
                }
            }
		}
	}

	private static abstract class ResourceAction extends ValidationAction {
		private IResource resource;
		
		ResourceAction(IResource resource) {
			this.resource = resource;
		}

		protected final IResource getResource() {
			return resource;
		}
		
		@Override
		final void perform() {
			// modifications of the resource are guarded by its scheduling rule
			IJobManager mgr = Job.getJobManager();
			// Holds the resource's scheduling rule while markers are changed. The endRule in
			// finally releases the same rule.
			mgr.beginRule(getResource(), null);
			try {
				doPerform();
			} catch (CoreException e) {
				// log the failure
				IStatus status = new MultiStatus("com.alrarix.tools.ide.qde.managedbuilder.core", 0, 
					new IStatus[] { e.getStatus() }, "Failed to update C/C++ configuration problem markers.", null);
				// The failure is logged, and the job carries on with the remaining queued actions.
				Activator.getDefault().getLog().log(status);
			} finally {
				mgr.endRule(getResource());
			}
		}
		
		abstract void doPerform() throws CoreException;
	}
	
	private static abstract class MarkerAction extends ResourceAction {
		private String configID;
		private String ruleID;
		private int code;
		private int severity;
		private String message;
		
		MarkerAction(IResource resource, String configID, String ruleID, int code, int severity, String message) {
			super(resource);
			this.configID = configID;
			this.ruleID = ruleID;
			this.code = code;
			this.severity = severity;
			this.message = message;
		}
		
		@Override
		String getLabel() {
			return NLS.bind("Updating markers for {0}", getResource().getFullPath().toString()); //$NON-NLS-1$
		}

		protected IMarker getExistingMarker() throws CoreException {
			IMarker result = null;
			// find the existing violation marker of this rule
			IMarker[] problemMarkers = getResource().findMarkers(IValidationRule.MARKER_TYPE, false, IResource.DEPTH_ZERO);
			for (IMarker next : problemMarkers) {
				// both the configuration and the rule must match
				if (configID.equals(next.getAttribute(IValidationRule.ATTR_CONFIG)) &&
					ruleID.equals(next.getAttribute(IValidationRule.ATTR_RULE))) 
				{
					// Only the first match is used. Any further duplicates are left untouched.
					result = next;
					break;
				}
			}
			return result;
		}
		
		protected IMarker createMarker() throws CoreException {
			// create the new violation marker for this rule
			// message and severity will be set in setMarker() subsequently
			IMarker result = getResource().createMarker(IValidationRule.MARKER_TYPE);
			// The config and rule attributes are set so that a later getExistingMarker finds this
			// marker and updates it instead of creating another.
			result.setAttribute(IValidationRule.ATTR_CONFIG, configID);
			result.setAttribute(IValidationRule.ATTR_RULE, ruleID);
			setMarker(result);
			return result;
		}

		protected void setMarker(IMarker marker) throws CoreException {
			// setting the attributes may update values (and messages) of pre-existing ones
			marker.setAttribute(IValidationRule.ATTR_CODE, code);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
		}

		protected void deleteMarker() throws CoreException {
			IMarker marker = getExistingMarker();
			if (marker != null) {
				marker.delete();
			}
		}
	}
	
	private static class EnsureMarkerAction extends MarkerAction {
		public EnsureMarkerAction(IResource resource, String configID, String ruleID, int code, int severity, String message) {
			super(resource, configID, ruleID, code, severity, message);
		}

		@Override
		void doPerform() throws CoreException {
			// reuse or create a marker associated with this rule
			IMarker marker = getExistingMarker();
			if(marker == null) {
				// Provided all changes go through this action, each resource keeps at most one
				// marker per configuration and rule pair.
				createMarker();
			} else {
				setMarker(marker);
			}
		}
	}
	
	private static class DeleteMarkerAction extends MarkerAction {
		
		public DeleteMarkerAction(IResource resource, String configID, String ruleID) {
			// Code, severity and message are never used when deleting.
			super(resource, configID, ruleID, 0, 0, null);
		}
		
		@Override
		void doPerform() throws CoreException {
			deleteMarker();
		}
	}

	private static class DeleteAllMarkersAction extends ResourceAction {
		private IValidationRuleProvider provider;

		DeleteAllMarkersAction(IValidationRuleProvider provider) {
			// The workspace root is used as the scheduling rule, so the sweep holds the rule for
			// the whole workspace.
			super(ResourcesPlugin.getWorkspace().getRoot());
			this.provider = provider;
		}

		@Override
		String getLabel() {
			return "Clean up obsolete problem markers";
		}
		
		@Override
		void doPerform() throws CoreException {
			// search and delete all problem markers that could have been
			// generated by this provider's rules: do not care on associated
			// configurations or resources
			IMarker[] problemMarkers = getResource().findMarkers(IValidationRule.MARKER_TYPE, false, IResource.DEPTH_INFINITE);
			for (IMarker next : problemMarkers) {
				// A marker without a rule attribute is checked as the empty ID.
				if (provider.providesRule(next.getAttribute(IValidationRule.ATTR_RULE, ""))) { //$NON-NLS-1$
					next.delete();
				}
			}
		}
	}
}
