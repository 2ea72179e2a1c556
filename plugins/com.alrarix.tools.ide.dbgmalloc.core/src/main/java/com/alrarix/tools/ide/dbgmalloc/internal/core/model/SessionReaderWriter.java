/*
 * Keeps analysis sessions in the workspace and reads them back. readSessions scans a project's
 * data folder and calls read for each session folder. read loads the properties into a new session
 * through ModelManager, then readEvents passes each line of the events file through an
 * EventParser. The parser's collector adds the events to the session manager and fires deltas for
 * them. write turns the session's values back into properties and stores them in a single
 * workspace operation, creating the missing folders first. A session's id is its folder name, so
 * the folder path alone ties a session to its files.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;
import com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino.EventParser;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Reads and writes analysis sessions. A session lives in the folder
 * &lt;project&gt;/.memory_analysis/&lt;session id&gt;/ (ids start with "qma"): session.qma holds its
 * properties (name, startTime, duration, exe, comment, included projects), events.qma its events
 * in the event-line format of EventWriter and EventParser.
 */
public class SessionReaderWriter {

	private static final String DATA_FOLDER = ".memory_analysis"; //$NON-NLS-1$
	private static final String SESSION_FILE = "session.qma"; //$NON-NLS-1$
	private static final String EVENTS_FILE = "events.qma"; //$NON-NLS-1$
	/**
	 * write stores these keys and read looks them up; renaming one leaves that value of sessions
	 * already on disk unread, so read falls back to its default.
	 */
	private static final String KEY_NAME = "name"; //$NON-NLS-1$
	private static final String KEY_START = "startTime"; //$NON-NLS-1$
	private static final String KEY_DURATION = "duration"; //$NON-NLS-1$
	private static final String KEY_EXE = "exe"; //$NON-NLS-1$
	private static final String KEY_COMMENT = "comment"; //$NON-NLS-1$
	private static final String KEY_INCLUDED = "included"; //$NON-NLS-1$

	/**
	 * Returns a folder handle that may not exist yet, or null when the session has no project;
	 * getSessionFile and getEventsFile pass that null on.
	 */
	public static IFolder getSessionFolder(IAnalysisSession session) {
		IProject project = session.getSessionProject();
		return project != null ? project.getFolder(DATA_FOLDER).getFolder(session.getID()) : null;
	}

	public static IFile getSessionFile(IAnalysisSession session) {
		IFolder folder = getSessionFolder(session);
		return folder != null ? folder.getFile(SESSION_FILE) : null;
	}

	public static IFile getEventsFile(IAnalysisSession session) {
		IFolder folder = getSessionFolder(session);
		return folder != null ? folder.getFile(EVENTS_FILE) : null;
	}

	/**
	 * Creates the folders holding the given file.
	 */
	public static void createContainers(IFile file) throws CoreException {
		// Walks up from the file and collects each folder that does not exist, stopping at the
		// first existing folder or at the project, which is not an IFolder.
		IContainer parent = file.getParent();
		ArrayList missing = new ArrayList();
		while (parent instanceof IFolder && !parent.exists()) {
			// Each folder is inserted at the front, so the outermost is created first; for a
			// missing .memory_analysis/qma1 the list is [.memory_analysis, qma1].
			missing.add(0, parent);
			parent = parent.getParent();
		}
		for (int i = 0; i < missing.size(); i++) {
			((IFolder) missing.get(i)).create(true, true, null);
		}
	}

	/**
	 * Reads every session stored in the project.
	 */
	public static void readSessions(IProject project, IProgressMonitor monitor) throws CoreException {
		IFolder dataFolder = project.getFolder(DATA_FOLDER);
		if (dataFolder.exists()) {
			IResource[] children = dataFolder.members();
			// One reader instance serves every session folder, since read keeps no state between
			// calls.
			SessionReaderWriter reader = new SessionReaderWriter();
			for (int i = 0; i < children.length; i++) {
				// Plain files, folders not starting with "qma" and folders without a session file
				// are all skipped.
				if (children[i].getType() == IResource.FOLDER && children[i].getName().startsWith("qma")) { //$NON-NLS-1$
					IFile file = ((IFolder) children[i]).getFile(SESSION_FILE);
					if (file.exists()) {
						reader.read(project, file, monitor);
					}
				}
			}
		}
	}

	/**
	 * Reads the session of the given session file and its events, unless it is known already.
	 */
	public void read(IProject project, IFile file, IProgressMonitor monitor) throws CoreException {
		// The id comes from the folder name, not from the stored properties.
		String id = file.getParent().getName();
		// A session already known to the model is left as is and its events are not read again, so
		// scanning the same project twice adds nothing.
		if (ModelManager.getDefault().getAnalysisSession(id) != null) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = file.getContents(true)) {
			p.load(in);
		} catch (IOException e) {
			// An I/O failure becomes a CoreException whose message is the file's full path.
			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, file.getFullPath().toString(), e));
		}
		String exe = p.getProperty(KEY_EXE);
		// A missing key reads as "", which splits to one empty name and so yields no projects.
		String included = p.getProperty(KEY_INCLUDED, ""); //$NON-NLS-1$
		ArrayList projects = new ArrayList();
		String[] names = included.split(","); //$NON-NLS-1$
		for (int i = 0; i < names.length; i++) {
			// Blank names are dropped and the rest trimmed; "a, b,,c" gives the projects a, b and
			// c. getProject returns a handle whether or not the project exists.
			if (names[i].trim().length() > 0) {
				projects.add(project.getWorkspace().getRoot().getProject(names[i].trim()));
			}
		}
		// The name falls back to the id, start and duration to 0, and exe and comment to null when
		// their keys are missing.
		IAnalysisSession session = ModelManager.getDefault().createSession(id, p.getProperty(KEY_NAME, id),
				parseLong(p.getProperty(KEY_START)), parseLong(p.getProperty(KEY_DURATION)), project,
				exe != null ? new Path(exe) : null, p.getProperty(KEY_COMMENT),
				(IProject[]) projects.toArray(new IProject[projects.size()]));
		// Runs after createSession because readEvents looks up the session manager of the new
		// session.
		readEvents(session);
	}

	/*
	 * A value that is missing or not a number reads as 0.
	 */
	private static long parseLong(String s) {
		try {
			// The value is trimmed first: " 1500 " gives 1500, while "abc" is logged and gives 0.
			return s != null ? Long.parseLong(s.trim()) : 0L;
		} catch (NumberFormatException e) {
			Util.log(e);
			return 0L;
		}
	}

	/*
	 * Reads the events file of the session into its session manager; lines that do not parse are
	 * logged and skipped.
	 */
	private void readEvents(final IAnalysisSession session) throws CoreException {
		IFile events = getEventsFile(session);
		// Checks and reads the file on disk through its location, not through the workspace, so
		// nothing is read when the session has no project or no events file.
		if (events == null || events.getLocation() == null || !events.getLocation().toFile().exists()) {
			return;
		}
		final SessionManager mgr = ModelManager.getDefault().getSessionManager(session);
		// The parser is built with pid 0, and every line is passed with pid and tid 0.
		EventParser parser = new EventParser(session, 0, new EventParser.IEventParserCollector() {
			public void collectEvents(IMemoryEvent[] evts) {
				mgr.addEvents(evts);
				// listeners learn of the events read as of events collected
				IMemoryEventDelta[] deltas = new IMemoryEventDelta[evts.length];
				for (int i = 0; i < evts.length; i++) {
					deltas[i] = new MemoryEventDelta(1, evts[i]);
				}
				ModelManager.getDefault().fireMemoryEventDelta(session, deltas);
			}
		}, new EventParser.IEventParserLogService() {
			public void logException(Throwable e) {
				Util.log(e);
			}
		});
		// Lines are decoded as US-ASCII. Blank lines are skipped and lines the parser refuses are
		// logged, so one bad line does not stop the rest.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(events.getLocation().toFile()), "US-ASCII"))) { //$NON-NLS-1$
			String line;
			while ((line = r.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				try {
					parser.processLine(0, 0, line);
				} catch (EventParser.EventParserException e) {
					parser.logException(e);
				}
			}
		} catch (IOException e) {
			// An I/O error ends reading early, but the events parsed up to that point are still
			// handed over by the flush below.
			Util.log(e);
		}
		// Hands over everything parsed in one batch. An error event still waiting for FINI or a
		// following error line is not yet pending, so it is not included.
		parser.flush();
	}

	/**
	 * Writes the session file of the session.
	 */
	public void write(IAnalysisSession session, IProgressMonitor monitor) throws CoreException {
		final IFile file = getSessionFile(session);
		// A session without a project has nowhere to be stored, so nothing is written.
		if (file == null) {
			return;
		}
		Properties p = new Properties();
		p.setProperty(KEY_NAME, session.getName());
		p.setProperty(KEY_START, Long.toString(session.getStartTime()));
		p.setProperty(KEY_DURATION, Long.toString(session.getDuration()));
		IPath exe = session.getExeFile();
		// exe and comment are stored only when set, so read gets null back for them.
		if (exe != null) {
			p.setProperty(KEY_EXE, exe.toString());
		}
		if (session.getComment() != null) {
			p.setProperty(KEY_COMMENT, session.getComment());
		}
		StringBuffer included = new StringBuffer();
		IProject[] projects = session.getIncludedProjects();
		for (int i = 0; i < projects.length; i++) {
			// Project names are joined with commas and no spaces; projects a and b give "a,b", and
			// no projects give "", which read turns back into an empty array.
			included.append(i > 0 ? "," : "").append(projects[i].getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		p.setProperty(KEY_INCLUDED, included.toString());
		// The properties are serialized in memory first, so a failure is thrown before the
		// workspace is touched.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			p.store(out, null);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, file.getFullPath().toString(), e));
		}
		final InputStream in = new ByteArrayInputStream(out.toByteArray());
		// one workspace operation, so listeners see the session folder only with its file
		file.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor m) throws CoreException {
				if (file.exists()) {
					// An existing file is overwritten without keeping local history; otherwise its
					// folders are created first, since create fails when the parent is missing.
					file.setContents(in, true, false, m);
				} else {
					createContainers(file);
					file.create(in, true, m);
				}
			}
		}, monitor);
	}
}
