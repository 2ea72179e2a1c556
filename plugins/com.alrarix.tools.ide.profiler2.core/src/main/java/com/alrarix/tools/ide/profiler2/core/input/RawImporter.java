/*
 * Imports a log with no recognized format into a session's profiler database. It initializes the
 * database, wraps the log, executable and library paths in an FiTraceSource, streams that source
 * into a DbImporter, finishes the loader and saves the session data. The session is marked active
 * while this runs and returned to inactive afterwards if it was not active before.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.ProfilerCoreTracing;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.FiTraceSource;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RawImporter  implements ICoreRunnableWithProgress {
	private IQSession session;
	private String finaName;
	private IPath binary;
	private List libPath;

	public  RawImporter(IQSession session, String fileName, IPath binary,
						List libPath, Map params) {
		this.session = session;
		this.finaName = fileName;
		this.binary=binary;
		this.libPath=libPath;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		// Remembered so that the finally block deactivates the session only when this method
		// activated it.
		boolean wasActive = session.isActive();
		try {
			final int units = 100;
			monitor.beginTask("Importing session", 5*units); //$NON-NLS-1$
			ProfilerSessionManager.getInstance().initDb(session);
			if(!wasActive)
				session.setActive(true);
			FiTraceSource fiTraceSource = new FiTraceSource(finaName, binary, libPath);
			DbImporter loader = DbImporter.createDbImporter(session,fiTraceSource);
			if (ProfilerCoreTracing.debugEnabled()) {
				enabledDebugStream(loader);
			}
			// update gets 400 of the 500 units. The last 100 are reported only after finish and
			// saveSessionData have both returned.
			fiTraceSource.update(loader, new SubProgressMonitor(monitor, 4*units));
			loader.finish();
			ProfilerSessionManager.getInstance().saveSessionData(session);
			monitor.worked(1*units);
		} catch (Exception e) {
			System.err.println(e);
			throw new InvocationTargetException(e);
		} finally {
			if(!wasActive)
				session.setActive(false);
			monitor.done();
		}
	}

	/**
	 * Directs the importer's log output to trace.log in the session folder.
	 */
	private PrintStream enabledDebugStream(DbImporter builder) throws FileNotFoundException {
		// Missing parent folders are created first. FileOutputStream truncates any existing
		// trace.log, so each debug import starts a fresh log.
		IPath sessionDir = ProfilerSessionManager.getInstance().getSessionPersistantFolder(session);
		File logFile = sessionDir.addTrailingSeparator().append("trace.log").toFile(); //$NON-NLS-1$
		if (!logFile.getParentFile().exists())
			logFile.getParentFile().mkdirs();
		PrintStream log = new PrintStream(new FileOutputStream(logFile));
		builder.setLogStream(log);
		ProfilerCoreTracing.trace("Trace file stored in "+logFile); //$NON-NLS-1$
		return log;
	}
}
