package com.alrarix.tools.bbt.internal.core.model;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.internal.core.packaging.BBTXMLContentType;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class handles the creation of a <code>bar-descriptor.xml</code>
 * file, taking care of reconciling the creation of that file with the
 * configurations currently available in the SDK.
 */
public class BARDescriptorCreationHandler implements Runnable {

	private final IFile barDescriptor;

	/**
	 * Constructor taking the handled file as parameter.
	 * 
	 * @param barDescriptor
	 */
	public BARDescriptorCreationHandler(IFile barDescriptor) {
		this.barDescriptor = barDescriptor;
	}

	/**
	 * Execute the reconciliation process in both the newly created
	 * descriptor and the model of configurations.
	 */
	@Override
	public void run() {
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, barDescriptor.getProject());
		if (sdk != null) {
			BlackBerryTabletXML xml = sdk.getBlackBerryTabletXML(barDescriptor.getProject());
			// Only the file the SDK actually uses as the project's descriptor is reconciled. Other
			// files with a matching name are ignored.
			if (xml != null && barDescriptor.equals(xml.getFile())) {
				// found the descriptor used by the project
				try {
					reconcileConfigurations(xml);
				} catch (CoreException e) {
					// configurations are not saved
					BlackBerryTabletCorePlugin.error("Failed to reconcile configurations in new BAR descriptor.", e);
				}
			}
			
		}
	}

	/**
	 * Reconcile the configuration in the descriptor by loading its
	 * children, then saves the descriptor.
	 * 
	 * @param xml the newly freshly created descriptor.
	 * @throws CoreException when the operation fails. 
	 */
	private void reconcileConfigurations(BlackBerryTabletXML xml) throws CoreException {
		IBBTConfiguration config = xml.getConfiguration();
		if (config != null) {
			// The children are requested only to load the configurations into the model, so that
			// the following save writes them into the descriptor.
			config.getChildren();
			xml.save();
		}
	}

	/**
	 * Factory method returning a resource change listener for BAR descriptor
	 * creation monitoring.
	 * 
	 * @return the fully initialized resource change listener
	 */
	public static IResourceChangeListener createListener() {
		return new IResourceChangeListener() {
			// The visitor fills this queue on the notifying thread while jobs drain it on worker
			// threads, which is why a thread-safe queue is used.
			final Queue<Runnable> actions = new LinkedBlockingQueue<Runnable>();

			private final IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta delta) throws CoreException {
					if (delta.getKind() == IResourceDelta.ADDED) {
						if (delta.getResource().getType() == IResource.FILE) {
							IFile file = (IFile)delta.getResource();
							if (BBTXMLContentType.isBBTXMLFile(file)) { 
								// chances for this to be a BAR descriptor, at least
								// from a name point of view: queue up the newly created
								// BAR descriptor file to be handled in the listener's job.
								actions.offer(new BARDescriptorCreationHandler(file));
							}
						}
					}
					// Returning true descends into projects and folders, where added files appear.
					return true;
				}
			};

			public void resourceChanged (IResourceChangeEvent event) {
				if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
					try {
						event.getDelta().accept(visitor);
					} catch (CoreException e) {
						BlackBerryTabletCorePlugin.log(e.getStatus());
					}
				}
				// A job is scheduled for every event, even when nothing was queued. The work is
				// deferred to a job because the workspace cannot be modified during change
				// notification. Any job may drain handlers queued by other events.
				new WorkspaceJob(Messages.BARDescriptorCreationHandler_jobName) {{
					setSystem(true);
					setPriority(Job.BUILD);
					// The root rule serializes saving the descriptor with other workspace changes.
					setRule(ResourcesPlugin.getWorkspace().getRoot());
				}

					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
						// Drains until the queue is empty, so handlers queued while the job runs
						// are also processed.
						for (Runnable next = actions.poll(); next != null; next = actions.poll()) {
							next.run();
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		};
	}
}
