/*
 * Settings for one profiling session, built in one of two ways: the live constructor sets update
 * rate, pid, connection descriptor and remote executable with isFile false, while the gmon
 * constructor sets the list of gmon files with isFile true. Fields that the chosen constructor
 * does not set stay null or 0, and only the library search paths can change after construction.
 */
package com.alrarix.tools.ide.profiler.core;

import com.alrarix.tools.utils.target.QConnDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ProfilerTargetInfo {

	public static final int PF_SAMPLE_INFO_LINE 	= 0x0001;
	public static final int PF_SAMPLE_INFO_FUNCTION	= 0x0002;
	public static final int PF_TRACK_INFO_UNKNOWN	= 0x0004;
	public static final int PF_ARC_INFO				= 0x0008;
	/**
	 * All four flag bits combined: 0x0001 | 0x0002 | 0x0004 | 0x0008 = 0x000F.
	 */
	public static final int PF_DEFAULT = PF_SAMPLE_INFO_LINE | PF_SAMPLE_INFO_FUNCTION | PF_TRACK_INFO_UNKNOWN | PF_ARC_INFO;
	
	private final IPath	fFile;
	private final IProject fProject;
	private final int fFlags;
	private final boolean isFile;

	private int     fUpdateRate;
	private int     fPid;
	private QConnDescriptor fQconnDescriptor;
	private String[] fGmon;
	private IPath fRemoteFilename;

	private String[] fLibSearchPath;

	private ProfilerTargetInfo(IProject project, IPath exe, int flags, boolean isFile) {
		// Starts as an empty array, so getLibSearchPaths returns a non-null array until a setter
		// call replaces it.
		fLibSearchPath = new String[0];
		fFile = exe;
		fFlags = flags;
		this.isFile = isFile;
		fProject = project;
	}

	/**
	 * The removeFilename parameter is the value that getRemoteExecutable later returns.
	 */
	public ProfilerTargetInfo(IProject project, IPath exe, IPath removeFilename, int flags, int updateRate,
			QConnDescriptor qDescriptor, int pid) {
		this(project, exe, flags, false);
		fUpdateRate = updateRate;
		fPid = pid;
		fQconnDescriptor = qDescriptor;
		fRemoteFilename = removeFilename;
	}

	public ProfilerTargetInfo(IProject project, IPath exe, int flags, String[] gmonFiles) {
		this(project, exe, flags, true);
		fGmon = gmonFiles;
	}

	public int getFlags() {
		return fFlags;
	}

	public int getUpdateRate() {
		return fUpdateRate;
	}

	public IPath getExecutable() {
		return fFile;
	}

	public IPath getRemoteExecutable() {
		return fRemoteFilename;
	}

	/**
	 * Null for targets built with the live constructor.
	 */
	public String[] getGmonFiles() {
		return fGmon;
	}

	public void setLibSearchPaths(String[] paths) {
		fLibSearchPath = paths;
	}

	public String[] getLibSearchPaths() {
		return fLibSearchPath;
	}

	public boolean isFile() {
		return isFile;
	}

	public int getPid() {
		return fPid;
	}

	public QConnDescriptor getQConnDescriptor() {
		return fQconnDescriptor;
	}

	public IProject getProject() {		
		return fProject;
	}

}
