/*
 * Imports one gmon file into a session by running a GmonParser on the file and binary and feeding
 * it into a ProfilerImporterSampling for that session. It then saves the session again and
 * restores the session's active flag. A session that was off is switched on only for the import,
 * and the finally block switches it off again even when the import fails.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc.gmon;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.input.sc.ProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class GmonImporter implements ICoreRunnableWithProgress {

	private IQSession session;
	private String fileName;
	private IPath binary;
	private List libPath;

	public GmonImporter(IQSession session, String fileName, IPath binary, List libPath, Map params) {
		this.session = session;
		this.fileName = fileName;
		this.binary = binary;
		this.libPath = libPath;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		boolean wasActive = session.isActive();
		try {
			final int units = 100;
			// Five units of 100: four go to the parser through a sub-monitor, and the last is
			// reported after saving.
			monitor.beginTask("Importing session", 5 * units);

			ProfilerSessionManager.getInstance().initDb(session);
			if (!wasActive) {
				session.setActive(true);
			}

			String gmonFiles[] = new String[] { fileName };

			GmonParser profilerSource = null;
			try {
				profilerSource = new GmonParser(gmonFiles, null, binary, libPath);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1,
						"Error Loading gmon file", e));
			}
			ProfilerImporterSampling loader = new ProfilerImporterSampling(null, profilerSource, session);
			IStatus ret = profilerSource.update(loader, new SubProgressMonitor(monitor, 4 * units));
			// inputFinished also saves the session and sets it inactive, so a session that was active is
			// set active again.
			loader.inputFinished();
			ProfilerSessionManager.getInstance().saveSessionData(session);
			if (wasActive) {
				session.setActive(true);
			}
			monitor.worked(1 * units);

			// The parser returns Status.OK_STATUS itself when it recorded no errors and returns
			// its MultiStatus otherwise, so this identity test picks out parse errors.
			if (ret != Status.OK_STATUS) {
				throw new CoreException(ret);
			}
		} catch (Exception e) {
			// Every failure, including the CoreException raised for parse errors just above, is
			// printed and rewrapped as InvocationTargetException.
			System.err.println(e);
			throw new InvocationTargetException(e);
		} finally {
			if (!wasActive) {
				session.setActive(false);
			}
			monitor.done();
		}
	}
}
