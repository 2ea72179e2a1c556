/*
 * Presents the qconn connections in the target registry whose configuration is a
 * BBTTargetConfiguration as targets, using that configuration's descriptor as the target. A
 * registry listener, added in the constructor, forwards additions and removals of such targets to
 * this provider's change listeners. The query methods walk the registry in the same way.
 * createTarget builds the project, its qconn configuration and its stored credentials, and deletes
 * the project again if a later step fails. The active target is held in memory only and is
 * announced to the same listeners.
 */
package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetChangeListener;
import com.alrarix.tools.bbt.core.targets.ITargetDevice;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The device targets for bbt.core (its targetProvider extension point): the qconn target
 * projects with the device target nature.
 */
public class BBTTargetTargetProvider implements ITargetProvider2 {

	/**
	 * Copy-on-write, so listeners can be added or removed while an event is being delivered.
	 */
	private final List<ITargetChangeListener> listeners = new CopyOnWriteArrayList<ITargetChangeListener>();
	/**
	 * Nothing checks or persists this value; it is null until setActiveTarget is called.
	 */
	private ITarget activeTarget;

	/**
	 * Tells the listeners of the device targets the target registry adds and removes: the registry
	 * lists a new target's connection only once its project is built, after createTarget returns.
	 */
	public BBTTargetTargetProvider() {
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(new ITargetRegistryListener() {
			public void targetAdded(ITargetConnection connection) {
				// getGenericTarget returns null for connections of other target kinds, so those
				// connections are not forwarded.
				ITarget target = getGenericTarget(connection);
				if (target != null)
					for (ITargetChangeListener listener : listeners)
						listener.targetAdded(target);
			}

			public void targetRemoved(ITargetConnection connection) {
				ITarget target = getGenericTarget(connection);
				if (target != null)
					for (ITargetChangeListener listener : listeners)
						listener.targetRemoved(target);
			}

			// Registry change and active-target events are not forwarded; this provider tracks its
			// active target only through setActiveTarget.
			public void targetChanged(ITargetConnection connection) {
			}

			public void activeTargetChanged(ITargetConnection selection) {
			}
		});
	}

	/**
	 * @return the device target of the connection, or null when it is no device target
	 */
	public static ITarget getGenericTarget(ITargetConnection connection) {
		// The instanceof test also rejects a null configuration.
		if (connection != null && connection.getTargetConfiguration() instanceof BBTTargetConfiguration)
			return (BBTTargetDescriptor) ((BBTTargetConfiguration) connection.getTargetConfiguration()).getDescriptor();
		return null;
	}

	public static TargetType getTargetType(ITargetModel model) {
		ITarget target = model == null ? null : getGenericTarget(model.getConnection());
		// A null model, or a connection that is not a device target, gives UNKNOWN.
		return target == null ? TargetType.UNKNOWN : target.getType();
	}

	public IStatus getTargets(List<ITarget> targets, IProgressMonitor progress) {
		// Matching targets are appended to the caller's list in registry order, and the status
		// returned is always OK.
		for (ITargetConnection connection : TargetCorePlugin.getDefault().getTargetRegistry().getTargets()) {
			ITarget target = getGenericTarget(connection);
			if (target != null)
				targets.add(target);
		}
		return Status.OK_STATUS;
	}

	public IStatus getTargetsForBar(IPath barToDeploy, List<ITarget> targets, boolean verifyTargetVersion, IProgressMonitor progress) {
		// Returns the same targets as getTargets: every device target, whatever the bar file.
		return getTargets(targets, progress);
	}

	public List<ITarget> getTargetsDetailed(IProgressMonitor monitor) {
		List<ITarget> targets = new ArrayList<ITarget>();
		getTargets(targets, monitor);
		return targets;
	}

	public IStatus validateTargetName(String targetName) {
		IStatus status = ResourcesPlugin.getWorkspace().validateName(targetName, IResource.PROJECT);
		// A name that is valid is still rejected when any project already has it, whatever that
		// project's nature, because each target is a project.
		if (status.isOK() && ResourcesPlugin.getWorkspace().getRoot().getProject(targetName).exists())
			return new Status(IStatus.ERROR, BBTTargetCore.PLUGIN_ID, "A target or project with this name already exists."); //$NON-NLS-1$
		return status;
	}

	public boolean supportsConnectionStatus() {
		return true;
	}

	public ITarget createTarget(String name, String IP, String password, IProgressMonitor monitor) {
		try {
			// Any CoreException is logged, and the caller receives null instead.
			return createTarget(name, IP, password, null, monitor);
		} catch (CoreException e) {
			BBTTargetCore.log(e.getStatus());
			return null;
		}
	}

	/**
	 * Makes the target project of the device, with its address and password, then runs the
	 * runnable on the new target. A failure removes the project.
	 */
	public ITarget createTarget(String name, String host, String password, ITargetRunnable runnable, IProgressMonitor monitor) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// create runs before the try block, so if it fails (for instance because a project with
		// that name already exists), that existing project is not deleted.
		project.create(monitor);
		try {
			project.open(monitor);
			QconnTargetConfigurationWorkingCopy config = QConnCorePlugin.getDefault().createQconnTarget(project, BBTTargetCore.NATURE_ID);
			config.setAttribute(IQconnTargetConfigurationConstants.HOSTNAME, host);
			// The qconn port and the target's temporary directory are fixed for every device
			// target.
			config.setAttribute(IQconnTargetConfigurationConstants.PORT, 8000);
			config.setAttribute(IQconnTargetConfigurationConstants.TARGET_TMPDIR, "/var/tmp"); //$NON-NLS-1$
			IStatus status = config.save();
			// A save status that is not OK is turned into an exception, so that the catch block
			// deletes the project.
			if (!status.isOK())
				throw new CoreException(status);
			BBTTargetDescriptor target = (BBTTargetDescriptor) config.getDescriptor();
			// The stored password is what BBTTargetUtil later reads back to query the device.
			PersistedTargetCredentialsProvider.setCredentials(target, password == null ? null : new TargetCredentials(password), true);
			if (runnable != null)
				runnable.run(target);
			return target;
		} catch (CoreException e) {
			// Deletes the project and its contents, forcing deletion, and then rethrows the
			// original exception to the caller.
			project.delete(true, true, null);
			throw e;
		}
	}

	public ITarget getActiveTarget() {
		return activeTarget;
	}

	public void setActiveTarget(ITarget target) {
		// Listeners are told synchronously on the caller's thread, even when the target passed in
		// is the one already active.
		activeTarget = target;
		for (ITargetChangeListener listener : listeners)
			listener.activeTargetChanged(target);
	}

	public void addTargetChangeListener(ITargetChangeListener listener) {
		listeners.add(listener);
	}

	public void removeTargetChangeListener(ITargetChangeListener listener) {
		listeners.remove(listener);
	}

	public ITargetDevice getTargetDevice(Object id) {
		// The record is looked up by the id's string form, such as a PIN; a device that was never
		// saved still yields a record, and load failures are only logged.
		BBTTargetDevice device = new BBTTargetDevice(id.toString());
		try {
			device.load();
		} catch (CoreException e) {
			BBTTargetCore.log(e.getStatus());
		}
		return device;
	}
}
