/*
 * Launches a program on a remote target and, in debug modes, runs gdb against it through DSF.
 * getLaunch builds the launch: it binds the target connection (except for core sessions), the host
 * executable and the active tool delegates. launch then takes one of three paths: it loads a core
 * file, or it uploads and starts the program on the target in a held state, or it takes the ID of
 * an existing process. For debug sessions, attachDebugger starts gdbserver on the target, relays
 * it to a local port and opens the gdb session there. A held program is released only after gdb
 * confirms the attach.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch.dsf;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegateDescriptor;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDEDSFGdbDebugServiceFactory;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDEDSFLaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.utils.target.TargetServiceBroker;
import com.alrarix.tools.utils.IORelay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.widgets.Display;

/**
 * DSF (gdb) launch of a program on a target: uploads and starts the program on the target with
 * the launch tools, and in debug mode has gdb attach to it through the target's gdbserver. A core
 * session loads the program and its core file into gdb on the host.
 */
public class QDEDSFLaunchConfigurationDelegate extends GdbLaunchDelegate {

	/**
	 * Host and port attributes that gdb connects to; attachDebugger fills them with the local end
	 * of the relay.
	 */
	private static final String ATTR_HOST = "org.eclipse.cdt.debug.mi.core.HOST"; //$NON-NLS-1$
	private static final String ATTR_PORT = "org.eclipse.cdt.debug.mi.core.PORT"; //$NON-NLS-1$
	/**
	 * Marker text echoed through gdb; it reaches the output only after the handle commands written
	 * before it have been read.
	 */
	private static final String ATTACHED = "Target process attached."; //$NON-NLS-1$

	/**
	 * Replaced on each getLaunch; the same list goes to every upload, start and notify step of
	 * launch.
	 */
	protected List<IQDELaunchToolDelegate> fToolDelegates = new ArrayList<IQDELaunchToolDelegate>();

	/**
	 * Set by getLaunch and by launch; getSessionType reads it, so it must be assigned before the
	 * session type is asked for.
	 */
	private ILaunchConfiguration fConfiguration;

	/**
	 * The session type of the configuration being launched in the given mode.
	 */
	protected QDELaunchSessionType getSessionType(String mode) {
		return QDELaunchUtils.getSessionType(fConfiguration, mode);
	}

	protected void setToolDelegates(Iterable<? extends IQDELaunchToolDelegate> delegates) {
		// Copying the iterable into a list evaluates the lazy filtered view from extractDelegates
		// once, at this point.
		fToolDelegates = Lists.newArrayList(delegates);
	}

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Stored first because getSessionType on the following lines reads it.
		fConfiguration = configuration;
		QDEDSFLaunch launch = new QDEDSFLaunch(configuration, mode, null);
		// Core sessions get no connection. Every other type looks it up by target name, using an
		// empty name when the attribute is absent; a null result is caught later in launch.
		if (getSessionType(mode) != QDELaunchSessionType.DEBUGCORE) {
			String targetName = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
			launch.setTargetConnection(TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName));
		}
		launch.setProject(QDELaunchUtils.getCProject(configuration));
		IPath exePath = QDELaunchUtils.getProgramPath(configuration);
		if (exePath == null) {
			throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, "Invalid program path.", null)); //$NON-NLS-1$
		}
		launch.setLocalExecutable(exePath.toFile());
		// Delegates are resolved again for every launch, so a changed configuration takes effect
		// on the next launch.
		setToolDelegates(extractDelegates(configuration));
		return launch;
	}

	@Override
	protected GdbDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		// fLaunch is set at the start of launch, before any debug session is opened. Only attach
		// and core sessions set the factory's attach flag.
		QDELaunchSessionType type = getSessionType(fLaunch.getLaunchMode());
		boolean isAttach = type == QDELaunchSessionType.DEBUGATTACH || type == QDELaunchSessionType.DEBUGCORE;
		return new QDEDSFGdbDebugServiceFactory(version, fLaunch, isAttach);
	}

	private QDEDSFLaunch fLaunch;

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) monitor = new NullProgressMonitor();
		fConfiguration = configuration;
		fLaunch = (QDEDSFLaunch) launch;
		QDELaunchSessionType type = getSessionType(mode);
		// Attributes set during the launch go into this working copy, which this method does not
		// save.
		ILaunchConfigurationWorkingCopy configCopy = configuration.getWorkingCopy();
		try {
			// A core session only switches gdb to core mode and starts it. It skips the connection
			// check, the upload and the delegate stages; the finally block still closes the
			// monitor.
			if (type == QDELaunchSessionType.DEBUGCORE) {
				configCopy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE);
				launchDebugSession(configCopy, fLaunch, monitor);
				return;
			}
			ITargetConnection connection = fLaunch.getTargetConnection();
			// A connection that was not found (null) fails here just as a disconnected one does.
			if (connection == null || !connection.isConnected()) {
				throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), "Target is not connected")); //$NON-NLS-1$
			}
			// Attach types reuse a running process, so nothing is uploaded or started.
			boolean attach = type == QDELaunchSessionType.DEBUGATTACH || type == QDELaunchSessionType.PROFILEATTACH;
			if (!attach) {
				// Upload comes before start; each step gets one tick of the monitor.
				QDELaunchUtils.prepareAndDownloadBinaries(configCopy, fLaunch, fToolDelegates, new SubProgressMonitor(monitor, 1));
				QDELaunchUtils.startApplicationOnTarget(configCopy, fLaunch, fToolDelegates, new SubProgressMonitor(monitor, 1));
			} else {
				// -1 means no process ID was stored, so the user is asked for one.
				int pid = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_ATTACH_PROCESS_ID, -1);
				if (pid == -1) {
					QDEDSFRemoteProcessPromptRunnable prompt = new QDEDSFRemoteProcessPromptRunnable(fLaunch);
					// syncExec runs the prompt on the display thread and blocks until it ends; a
					// non-null status, such as a cancel, aborts the launch.
					Display.getDefault().syncExec(prompt);
					if (prompt.getStatus() != null) throw new CoreException(prompt.getStatus());
					pid = prompt.getPid();
				}
				fLaunch.setTargetProcessId(pid);
			}
			if (monitor.isCanceled()) throw new CoreException(Status.CANCEL_STATUS);
			// Delegates hear PRE_RELEASE before gdb attaches and before the program is released.
			QDELaunchUtils.notifyDelegates(configCopy, fLaunch, QDELaunchStage.PRE_RELEASE, fToolDelegates, new SubProgressMonitor(monitor, 1));
			// Only debug run and debug attach start gdb. A non-debug attach (profile attach)
			// neither attaches gdb nor releases anything.
			if (type == QDELaunchSessionType.DEBUGRUN || type == QDELaunchSessionType.DEBUGATTACH) {
				IProcess gdb = attachDebugger(configCopy, monitor);
				try {
					if (type == QDELaunchSessionType.DEBUGRUN) {
						// the held start's own stop and the release's continue signal are not the program's;
						// the process is released once gdb holds it
						final CountDownLatch attached = new CountDownLatch(1);
						IStreamListener listener = new IStreamListener() {
							public void streamAppended(String text, IStreamMonitor streamMonitor) {
								if (text.contains(ATTACHED)) attached.countDown();
							}
						};
						// The listener is added before the write, so the marker cannot appear
						// before anyone is listening for it.
						gdb.getStreamsProxy().getOutputStreamMonitor().addListener(listener);
						// The handle commands keep gdb from stopping on the SIGSTOP that holds the
						// program and the SIGCONT that releases it. The echo follows them.
						gdb.getStreamsProxy().write("handle SIGSTOP nostop noprint nopass\nhandle SIGCONT nostop noprint\necho " + ATTACHED + "\\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
						try {
							// If the marker does not arrive within 30 seconds, the launch fails,
							// and the outer catch terminates and cleans up.
							if (!attached.await(30, TimeUnit.SECONDS)) {
								throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), "gdb did not attach to the target process.")); //$NON-NLS-1$
							}
						} catch (InterruptedException e) {
							// An interrupted wait is treated as a cancel.
							throw new CoreException(Status.CANCEL_STATUS);
						} finally {
							// Removed on every exit path, so later gdb output no longer reaches
							// the latch.
							gdb.getStreamsProxy().getOutputStreamMonitor().removeListener(listener);
						}
						// Released only once gdb is attached, so the program cannot run past its
						// start unobserved.
						QDELaunchUtils.releaseApplicationOnTarget(fLaunch);
						// the command control lets the program run (stopping at main when asked)
						((GDBControl) fLaunch.getSession().getService(ICommandControl.class)).start(fLaunch, new RequestMonitor(null, null) {
							// A failure of start is only logged, not thrown, so it does not undo
							// the launch.
							@Override
							protected void handleFailure() {
								QdeUiPlugin.log(new CoreException(getStatus()));
							}
						});
					}
				} catch (IOException e) {
					// Failures writing to gdb's input come through here as a CoreException.
					throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), e.getMessage(), e));
				}
			} else if (!attach) {
				// A plain run or profile run has no gdb to wait for and is released at once.
				QDELaunchUtils.releaseApplicationOnTarget(fLaunch);
			}
			// Reached by every non-core type, attach types included.
			QDELaunchUtils.notifyDelegates(configCopy, fLaunch, QDELaunchStage.POST_RELEASE, fToolDelegates, new SubProgressMonitor(monitor, 1));
		} catch (CoreException e) {
			// Every failure, including a cancel, kills any process started for debugging and
			// cleans up the launch before the error is rethrown.
			if (fLaunch.getProcessToDebug() != null) fLaunch.getProcessToDebug().terminate();
			fLaunch.cleanup();
			throw e;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Starts gdbserver on the target attached to the launch's process, relays it to a local port
	 * and has gdb connect there.
	 */
	private IProcess attachDebugger(ILaunchConfigurationWorkingCopy config, IProgressMonitor monitor) throws CoreException {
		try {
			// The broker uses the qconn connection of the launch's service to reach the target.
			TargetServiceBroker broker = new TargetServiceBroker(fLaunch.getLaunchService().getQConnSocket().getQConnDescriptor());
			broker.setCommand(TargetServiceBroker.BrokerCommandKind.GDB_SERVER);
			// gdbserver attaches to the process ID that launch stored on fLaunch.
			broker.setArguments(String.format("?pty? --attach %d", fLaunch.getTargetProcessId())); //$NON-NLS-1$
			broker.execute();
			// The relay joins the broker's streams to a local socket, so gdb can treat the remote
			// gdbserver as a local one.
			final IORelay.SocketRelay relay = IORelay.newSocketRelay(broker.getInputStream(), broker.getOutputStream());
			relay.run();
			config.setAttribute(ATTR_HOST, "localhost"); //$NON-NLS-1$
			config.setAttribute(ATTR_PORT, Integer.toString(relay.getLocalPort()));
			// Run mode replaces any start mode in the copy, so gdb connects to the relay port
			// instead of loading a core.
			config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
			// The returned gdb process is the one launch writes its handle and echo commands to.
			return launchDebugSession(config, fLaunch, monitor);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), "Cannot launch gdbserver: " + e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	private Iterable<? extends IQDELaunchToolDelegate> extractDelegates(ILaunchConfiguration config) throws CoreException {
		// Casting null picks the list form of getAttribute; a missing attribute then yields null.
		List<String> delegateIDs = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, (List<String>) null);
		// Null or empty yields no delegates. Otherwise each ID is mapped to a delegate, and IDs
		// the mapping turns into null are dropped. The view is lazy until setToolDelegates copies
		// it.
		if (delegateIDs == null || delegateIDs.isEmpty()) return Collections.emptyList();
		else return Iterables.filter(Iterables.transform(delegateIDs, IQDELaunchToolDelegateDescriptor.ID_TO_DELEGATE), Predicates.notNull());
	}
}
