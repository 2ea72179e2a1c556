/*
 * Chooses an importer for a profiler log based on the file's name and runs it against a session,
 * creating that session when none is supplied. getImportType classifies a path by its extension or
 * name and otherwise checks the file system. run uses that type to build a KevImporter,
 * GmonImporter or RawImporter and gives it four fifths of the progress. A session created by run
 * is deleted again through QSessionsManager when the import throws.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.input.kev.KevImporter;
import com.alrarix.tools.ide.profiler2.core.input.sc.gmon.GmonImporter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ProfilerImportHandler implements ICoreRunnableWithProgress {

	private String name;
	private IQSession session;
	private IPath binary;
	private String logFile;
	private List libPaths;
	private Map params;

	public static final int IMPORT_PTRACE = 1;
	public static final int IMPORT_NOTAFILE = -1;
	public static final int IMPORT_UNKNOWN = 0;
	public static final int IMPORT_KEV = 2;
	public static final int IMPORT_GMON = 3;
	public static final int IMPORT_XML = 4;

	/***
	 * Creates an import handler for a Profiler session
	 * 
	 * @param fileName
	 *            the instrumented log file
	 * @param libFolders -
	 *            list of library paths as java.io.File
	 */
	public ProfilerImportHandler(String fileName, IPath binary, List libFolders, IQSession session, Map params) {
		// The session name is the executable's last segment, so /bin/app gives app; with an empty
		// binary path it is the log file's own name.
		if (!binary.isEmpty()) {
			name = binary.lastSegment();
		} else {
			name = new File(fileName).getName();
		}
		logFile = fileName;
		this.binary = binary;
		this.libPaths = libFolders;
		this.session = session;
		this.params = params;
	}

	public static int getImportType(IPath logPath) {
		if (logPath.isEmpty()) {
			return IMPORT_NOTAFILE;
		}

		// The whole lowercased last segment is kept because the extension is only the text after
		// the last dot. For gmon.out.123 the extension is 123, so only the startsWith test on
		// casename recognizes it.
		String casename = logPath.lastSegment().toLowerCase();
		String ext = logPath.getFileExtension();
		if (ext != null) {
			ext = ext.toLowerCase();
		} else {
			ext = ""; 
		}
		if (ext.equals("kev")) {
			return IMPORT_KEV;
		} else if (ext.equals("gmon.out") || casename.startsWith("gmon.out") || casename.endsWith("gmon.out")) {
			return IMPORT_GMON;
		} else if (ext.equals("ptrace")) {
			return IMPORT_PTRACE;
		} else if (ext.equals("xml")) {
			return IMPORT_XML;
		}

		// let's check file existence
		File f = logPath.toFile();
		// Only paths that no name rule matched reach this disk check. A directory or a missing
		// path is NOTAFILE, and any other existing file is UNKNOWN.
		if (f.isDirectory()) {
			return IMPORT_NOTAFILE;
		}
		if (!f.exists()) {
			return IMPORT_NOTAFILE;
		}
		
		return IMPORT_UNKNOWN;
	}

	public static int getImportType(String file) {
		IPath logPath = Path.fromOSString(file);
		return getImportType(logPath);
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Set only when run creates the session itself, so a session passed in by the caller is
		// never deleted on failure.
		boolean deleteSessionOnFailedExit = false;
		final int units = 100;
		// 500 units in total: 100 for creating the session and 400 for the importer. When a
		// session is passed in, the first 100 units are never reported.
		monitor.beginTask("Importing session " + name, 5 * units); 
		try {
			QSessionsManager sm = QSessionsManager.getInstance();

			try {
				if (session == null) {
					session = sm.createSession(name, new SubProgressMonitor(monitor, 1 * units));
					session.initializeSourceLookup((String) null);
					session.setOpen(true);
					deleteSessionOnFailedExit = true;
				}
	
				int type = getImportType(logFile);
				ICoreRunnableWithProgress work;
				if(type==IMPORT_KEV){
					// The KEV importer needs an executable. This exception goes to the first
					// catch, which deletes a session that was created above.
					if (binary == null || binary.isEmpty()) {
						throw new InvocationTargetException(new Exception("Executable file is required for .kev import"));
					}
					work = new KevImporter(session, new Path(logFile), binary, libPaths, params);
				}else if(type==IMPORT_GMON){
					work = new GmonImporter(session, logFile, binary, libPaths, params);
				} else {
					work = new RawImporter(session, logFile, binary, libPaths, params);
				}
				work.run(new SubProgressMonitor(monitor, 4 * units));
			} catch (InvocationTargetException e) {
				if(getSession()!=null&& deleteSessionOnFailedExit)
					sm.delete(getSession(), new NullProgressMonitor());
				throw e;
			} catch (Exception e) {
				if(getSession()!=null&& deleteSessionOnFailedExit)
					sm.delete(getSession(), new NullProgressMonitor());
				throw new InvocationTargetException(e);
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return the session
	 */
	public IQSession getSession() {
		return session;
	}

}
