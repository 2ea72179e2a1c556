/*
 * Singleton that owns the root of sessions and persists the session list to a properties file in
 * the plug-in state location. getInstance creates it once and loads the file. createSession,
 * delete and rename change the model, call save to rewrite the whole file, then mark the monitor
 * done. Ids come from a counter saved with the list, so they keep rising across restarts. Source
 * lookup participants are built fresh from the extension registry on each request.
 */
package com.alrarix.tools.ide.common.sessions.core;

import com.alrarix.tools.ide.common.sessions.internal.core.QModelRoot;
import com.alrarix.tools.ide.common.sessions.internal.core.QSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Keeps the model root and its sessions. The list of sessions (id, name, start time and source
 * lookup) is saved in the plug-in's state location and read again at the next start.
 */
public class QSessionsManager {
	private static final String SESSIONS_FILE = "sessions.properties"; //$NON-NLS-1$
	private static QSessionsManager instance;

	private final QModelRoot root = new QModelRoot();
	private final List propertyKeys = new ArrayList();
	/**
	 * Highest id handed out so far. It is read back from the file, so a new session gets lastId +
	 * 1 even after older sessions were deleted.
	 */
	private int lastId;

	/**
	 * Being synchronized, concurrent first callers wait here and share one instance, and load has
	 * finished before any of them gets it.
	 */
	public static synchronized QSessionsManager getInstance() {
		if (instance == null) {
			instance = new QSessionsManager();
			instance.load();
		}
		return instance;
	}

	public IQModelRoot getRoot() {
		return root;
	}

	public synchronized IQSession createSession(String name, IProgressMonitor monitor) {
		// Pre-increment: with lastId 4 the new session gets id 5, and lastId is already 5 when
		// save writes it.
		QSession session = new QSession(name, ++lastId);
		root.addElement(session);
		save();
		// The monitor must be non-null. It is only marked done, and no progress is reported.
		monitor.done();
		return session;
	}

	public void delete(IQSession session, IProgressMonitor monitor) {
		root.deleteElement(session);
		save();
		monitor.done();
	}

	public void rename(IQSession session, String newName, IProgressMonitor monitor) {
		session.rename(newName);
		save();
		monitor.done();
	}

	/**
	 * Registers a property key that the sessions show.
	 */
	public void addPropertyKey(IQModelPropertyKey key) {
		propertyKeys.add(key);
	}

	/**
	 * New instances of the participants the tools contribute to name their session elements; the
	 * C/C++ participant of a session's director names file names.
	 */
	public ISourceLookupParticipant[] getSourceLookupParticipants() {
		List participants = new ArrayList();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				Activator.PLUGIN_ID, "sourceLookupParticipants"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			try {
				participants.add(elements[i].createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Activator.getDefault().log(e);
			}
		}
		return (ISourceLookupParticipant[]) participants.toArray(new ISourceLookupParticipant[participants.size()]);
	}

	private static File getStoreFile() {
		// getDefault is null before the activator starts and after it stops, and then save and
		// load do nothing.
		if (Activator.getDefault() == null)
			return null;
		return Activator.getDefault().getStateLocation().append(SESSIONS_FILE).toFile();
	}

	/**
	 * Writes the session list; the caller's work goes on if the file cannot be written.
	 */
	public synchronized void save() {
		File file = getStoreFile();
		if (file == null)
			return;
		Properties props = new Properties();
		IQModelNode[] children = root.getChildren();
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < children.length; i++) {
			// The cast requires each child of the root to be an IQSession.
			IQSession session = (IQSession) children[i];
			String id = String.valueOf(session.getId());
			// Ids are joined with spaces, so sessions 3 and 7 give "3 7" under the key sessions,
			// and each id prefixes its own keys such as 3.name and 3.time.
			ids.append(id).append(' ');
			props.setProperty(id + ".name", session.getName()); //$NON-NLS-1$
			props.setProperty(id + ".time", String.valueOf(session.getStartTime())); //$NON-NLS-1$
			ISourceLookupDirector director = session.getSourceLookup();
			if (director != null) {
				try {
					// A memento that fails is logged and that session is written without a source
					// key, so load later passes null for it.
					props.setProperty(id + ".source", director.getMemento()); //$NON-NLS-1$
				} catch (CoreException e) {
					Activator.getDefault().log(e);
				}
			}
		}
		props.setProperty("sessions", ids.toString().trim()); //$NON-NLS-1$
		props.setProperty("lastId", String.valueOf(lastId)); //$NON-NLS-1$
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, null);
			} finally {
				// Closing in finally releases the file even when store fails. The IOException is
				// then logged, not thrown.
				out.close();
			}
		} catch (IOException e) {
			Activator.getDefault().log(e);
		}
	}

	private void load() {
		File file = getStoreFile();
		// With no file the root stays empty and lastId stays 0, so the first session gets id 1.
		if (file == null || !file.isFile())
			return;
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Activator.getDefault().log(e);
			// An unreadable file is logged and the model starts empty with lastId still 0.
			return;
		}
		// This and the parses below can throw NumberFormatException on a non-numeric value, and
		// only IOException is caught above.
		lastId = Integer.parseInt(props.getProperty("lastId", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		String ids = props.getProperty("sessions", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		if (ids.length() == 0)
			return;
		// Splitting on one space matches the trimmed, space-joined text that save writes.
		String[] list = ids.split(" "); //$NON-NLS-1$
		for (int i = 0; i < list.length; i++) {
			String id = list[i];
			// A missing name falls back to the id text itself, for example "5".
			QSession session = new QSession(props.getProperty(id + ".name", id), Integer.parseInt(id)); //$NON-NLS-1$
			session.setStartTime(Long.parseLong(props.getProperty(id + ".time", "0"))); //$NON-NLS-1$ //$NON-NLS-2$
			session.initializeSourceLookup(props.getProperty(id + ".source")); //$NON-NLS-1$
			// Sessions are added in stored order, which is the root's child order at the time of
			// the last save.
			root.addElement(session);
		}
	}
}
