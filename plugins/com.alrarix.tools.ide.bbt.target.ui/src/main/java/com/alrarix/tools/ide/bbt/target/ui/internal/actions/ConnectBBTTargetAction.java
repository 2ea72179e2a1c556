/*
 * Connects or disconnects a device target connection in a background Eclipse job, after getting
 * credentials for the target's descriptor. run() asks the credentials registry first, and a
 * cancelled prompt or null credentials ends without scheduling anything. When connecting and no
 * SSH key file exists at the preferred path, the job generates one. It then refreshes the
 * descriptor and calls the connection type's delegate, returning the delegate's connection status.
 * Job progress is grouped with the status line of the active view or editor when one can be found.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.actions;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.internal.core.targets.credentials.ITargetCredentialsProviderRegistry;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ConnectBBTTargetAction extends Action {

	ITargetConnection connection;
	Shell shell;
	/**
	 * Picks the job's direction: true connects, false disconnects.
	 */
	boolean connect;

	/**
	 * Uses an empty action label.
	 */
	public ConnectBBTTargetAction(Shell shell, ITargetConnection connection, boolean connect) {
		this(shell, connection, "", connect); //$NON-NLS-1$
	}

	public ConnectBBTTargetAction(Shell shell, ITargetConnection connection, String name, boolean connect) {
		super(name);

		this.shell = shell;
		this.connection = connection;
		this.connect = connect;
	}

	public void run() {
		// The casts require a BBTTargetConfiguration whose descriptor is a BBTTargetDescriptor, or
		// a ClassCastException is thrown on the calling thread before any job exists.
		final BBTTargetDescriptor descriptor = (BBTTargetDescriptor) ((BBTTargetConfiguration) connection.getTargetConfiguration()).getDescriptor();
		ITargetCredentials credentials = null;
		try {
			credentials = ITargetCredentialsProviderRegistry.INSTANCE.getCredentials(descriptor, 0);
		} catch( OperationCanceledException e ) {
			// User canceled the prompt dialog, just return.
			return;
		}
		// Null credentials end the action silently, with no job and no message.
		if (credentials != null) {
			Job job = new Job((connect?"Connecting to ":"Disconnecting from ") + descriptor.getName()) { //$NON-NLS-1$ //$NON-NLS-2$
				public IStatus run(IProgressMonitor monitor) {
					// Ten work units are split as 1 for keys, 2 for refresh and 5 for the
					// delegate; monitor.done() covers the last 2.
					monitor.beginTask(getName(), 10);
					File file = new File(BBTTargetPreferences.getSSHKeyPath());
					// Keys are made only when connecting and the file is missing, so a disconnect
					// never creates them; otherwise the key unit is simply marked worked.
					if (!file.exists() && connect) {
						IStatus result = BBTTargetUtil.generateKeys(Path.fromOSString(file.getAbsolutePath()), new SubProgressMonitor(monitor, 1));
						// A failed key generation becomes the job result, and the refresh and
						// connect are skipped.
						if(result != Status.OK_STATUS) {
							return result;
						}
					} else monitor.worked(1);
					try {
						descriptor.refreshDevice(false, new SubProgressMonitor(monitor, 2));
						ITargetConnectionDelegate delegate = connection.getTargetConfiguration().getType().getDelegate();
						if(connect) delegate.connect(connection, new SubProgressMonitor(monitor, 5), 5000, true);
						else delegate.disconnect(connection, new SubProgressMonitor(monitor, 5));
						monitor.done();
						// The job reports the delegate's status after the call, which need not be
						// OK even when no exception was thrown.
						return delegate.getConnectionStatus(connection);
					} catch (CoreException e) {
						// The exception is logged through the core plugin and also returned as an
						// ERROR status, so the job shows the failure.
						BlackBerryTabletCorePlugin.error(e);
						return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
								e.getLocalizedMessage(), e);
					}
				}
			};
			// The job still runs when no status line is found; its progress is just not grouped.
			IStatusLineManager statMgr = getStatusLineManager(); 
			if (statMgr != null) {
				job.setProgressGroup( statMgr.getProgressMonitor(), -1);
			}
			job.schedule();
		}
	}

	/**
	 * Follows the active window, page, part and site, and returns null at the first missing link.
	 * Only view and editor sites give a status line manager.
	 */
	private IStatusLineManager getStatusLineManager() {
		IWorkbenchWindow wbWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (wbWindow == null) {
			return null;
		}
		IWorkbenchPage page = wbWindow.getActivePage();
		if (page == null) {
			return null;
		}
		IWorkbenchPart part = page.getActivePart();
		if (part == null) {
			return null;
		}
		IWorkbenchPartSite workbenchSite = part.getSite();
		if (workbenchSite instanceof IViewSite) {
			return ((IViewSite)workbenchSite).getActionBars().getStatusLineManager();
		} else if (workbenchSite instanceof IEditorSite) { 
			return ((IEditorSite)workbenchSite).getActionBars().getStatusLineManager();
		}
		return null;
	}

}
