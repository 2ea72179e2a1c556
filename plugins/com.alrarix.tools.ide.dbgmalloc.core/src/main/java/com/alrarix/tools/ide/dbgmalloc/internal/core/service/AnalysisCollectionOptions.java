/*
 * Holds the memory-analysis collection settings for one launch configuration as a snapshot of
 * plain fields. The values come from one of three sources: the built-in defaults, attributes read
 * from an ILaunchConfiguration under keys built from the plugin's unique identifier, or a
 * field-by-field copy of another instance. The project and the program path are not stored; each
 * call looks them up again from the kept configuration and falls back to null when a lookup fails.
 * Equality and hashing cover the option fields only, not the configuration or the validity flag.
 * getWorkingCopy passes this instance to AnalysisCollectionOptionsWorkingCopy.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.PathUtil;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Read-only view of the options: isWorkingCopy reports false, and apart from project and path
 * lookups no method here changes state after construction.
 */
public class AnalysisCollectionOptions implements IAnalysisCollectionOptions {
	// launch config attributes;
	protected static final String ATTR_MEMORY_ANALYSIS_LAUNCH_CONFIG = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".launchConfig").toString(); //$NON-NLS-1$
	/**
	 * Each key is the plugin identifier followed by a fixed suffix, and String.valueOf turns a
	 * null identifier into the text "null". Renaming a suffix means values already saved in
	 * existing launch configurations are no longer found, so readConfig silently falls back to its
	 * defaults for them.
	 */
	protected static final String ATTR_ERROR_DETECTION = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".errorDetection").toString(); //$NON-NLS-1$
	protected static final String ATTR_VERIFY_STRMEM_FUNC = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".verifyStrMemFuncs").toString(); //$NON-NLS-1$
	protected static final String ATTR_HEAP_CHECKING = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".heapChecking").toString(); //$NON-NLS-1$
	protected static final String ATTR_BOUNDS_CHECKING = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".boundsChecking").toString(); //$NON-NLS-1$
	protected static final String ATTR_ERROR_ACTION = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".errorAction").toString(); //$NON-NLS-1$
	protected static final String ATTR_ERROR_BACKTRACE_DEPTH = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".errorBacktraceDepth").toString(); //$NON-NLS-1$
	protected static final String ATTR_TRACING = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".tracing").toString(); //$NON-NLS-1$
	protected static final String ATTR_LEAK_DETECTION = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".leakDetection").toString(); //$NON-NLS-1$
	protected static final String ATTR_AUTO_LEAK_CHECK = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".autoLeakCheck").toString(); //$NON-NLS-1$
	protected static final String ATTR_AUTO_LEAK_CHECK_INTERVAL = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".autoLeakCheckInterval").toString(); //$NON-NLS-1$
	protected static final String ATTR_DUMP_LEAKS_ON_EXIT = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".dumpLeaksAtExit").toString(); //$NON-NLS-1$
	protected static final String ATTR_ALLOC_BACKTRACE_DEPTH = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".allocBacktraceDepth").toString(); //$NON-NLS-1$
	protected static final String ATTR_MALLOC_LIB = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".mallocLibrary").toString(); //$NON-NLS-1$
	protected static final String ATTR_ERROR_FILE = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".errorFile").toString(); //$NON-NLS-1$
	protected static final String ATTR_TRACE_FILE = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".traceFile").toString(); //$NON-NLS-1$
	protected static final String ATTR_LEAKS_FILE = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".leaksFile").toString(); //$NON-NLS-1$
	protected static final String ATTR_CONTROL_THREAD = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".controlThread").toString(); //$NON-NLS-1$
	protected static final String ATTR_DEBUG_OUTPUT = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".debugOutput").toString(); //$NON-NLS-1$
	protected static final String ATTR_POLLING_INTERVAL = new StringBuffer(String.valueOf(MemoryAnalysisCorePlugin.getUniqueIdentifier())).append(".pollingInterval").toString(); //$NON-NLS-1$
	
	/**
	 * Defaults to true in initDefaults, but readConfig reads it with a fallback of false. A
	 * configuration that lacks this attribute is therefore marked invalid, while an instance built
	 * without any configuration stays valid.
	 */
	protected boolean fIsValidLaunchConfig;
	protected boolean fErrorDetectionEnabled;
	protected boolean fVerifyStrParamEnabled;
	protected boolean fBoundsCheckingEnabled;
	protected boolean fHeapCheckingEnabled;
	/**
	 * Raw integer code taken from the configuration. It is 0 unless the attribute says otherwise.
	 */
	protected int fErrorAction;
	protected int fErrorBacktraceDepth;
	protected boolean fTracingEnabled;
	protected boolean fLeakDetectionEnabled;
	protected boolean fAutoLeakCheckEnabled;
	protected int fAutoLeakCheckInterval;
	protected boolean fDumpLeaksOnExit;
	protected int fAllocBacktraceDepth;
	/**
	 * This field and the three file fields below are strings taken verbatim from the
	 * configuration. A configuration can store any text here, so nothing guarantees they are
	 * non-null.
	 */
	protected String fMallocLib;
	protected String fErrorFile;
	protected String fTraceFile;
	protected String fLeaksFile;
	protected boolean fControlThreadEnabled;
	protected boolean fDebugOutputEnabled;
	protected int fPollingInterval;

	/**
	 * Can be null when the protected no-argument constructor is used or when null is passed in. In
	 * that case getProject, getProgramPath and getLaunchConfiguration all return null.
	 */
	protected ILaunchConfiguration fConfig;

	/**
	 * Calls this() first so that every field holds its default. readConfig then overwrites all of
	 * them when a configuration is given. A CoreException from any attribute read propagates out
	 * of the constructor, so no half-read instance is returned.
	 */
	public AnalysisCollectionOptions(ILaunchConfiguration config) throws CoreException {
		this();
		fConfig = config;
		if (fConfig != null)
			readConfig(fConfig);
	}

	/**
	 * Produces a pure-defaults instance with no configuration behind it, so project and program
	 * path lookups return null.
	 */
	protected AnalysisCollectionOptions() {
		fConfig = null;
		initDefaults();
	}

	/**
	 * Shares the source's configuration reference rather than copying it. initDefaults is not
	 * needed because initFrom assigns every option field, and a null source fails with a
	 * NullPointerException on the first line.
	 */
	protected AnalysisCollectionOptions(AnalysisCollectionOptions options) {
		fConfig = options.fConfig;
		initFrom(options);
	}

	/**
	 * These values must match the fallbacks readConfig passes to getAttribute. If they do, an
	 * empty configuration yields the same options as no configuration at all. The one exception is
	 * the validity flag, which is true here and false there.
	 */
	protected void initDefaults() {
		fIsValidLaunchConfig = true;
		fErrorDetectionEnabled = true;
		fVerifyStrParamEnabled = true;
		fBoundsCheckingEnabled = true;
		fHeapCheckingEnabled = false;
		fErrorAction = 0;
		fErrorBacktraceDepth = 5;
		fTracingEnabled = true;
		fLeakDetectionEnabled = true;
		fAutoLeakCheckEnabled = false;
		fAutoLeakCheckInterval = 60;
		fDumpLeaksOnExit = true;
		fAllocBacktraceDepth = 5;
		fMallocLib = "libmalloc_g.so"; //$NON-NLS-1$
		fErrorFile = "/dev/dbgmem"; //$NON-NLS-1$
		fTraceFile = "/dev/dbgmem"; //$NON-NLS-1$
		fLeaksFile = "/dev/dbgmem"; //$NON-NLS-1$
		fControlThreadEnabled = true;
		fDebugOutputEnabled = false;
		fPollingInterval = 1000;
	}

	/**
	 * Copies every option field but not fConfig, which the copy constructor sets itself. A new
	 * option field must be added here as well as to initDefaults, readConfig, equals and hashCode,
	 * or copies will silently drop it.
	 */
	protected void initFrom(AnalysisCollectionOptions options) {
		fIsValidLaunchConfig = options.fIsValidLaunchConfig;
		fErrorDetectionEnabled = options.fErrorDetectionEnabled;
		fVerifyStrParamEnabled = options.fVerifyStrParamEnabled;
		fBoundsCheckingEnabled = options.fBoundsCheckingEnabled;
		fHeapCheckingEnabled = options.fHeapCheckingEnabled;
		fErrorAction = options.fErrorAction;
		fErrorBacktraceDepth = options.fErrorBacktraceDepth;
		fTracingEnabled = options.fTracingEnabled;
		fLeakDetectionEnabled = options.fLeakDetectionEnabled;
		fAutoLeakCheckEnabled = options.fAutoLeakCheckEnabled;
		fAutoLeakCheckInterval = options.fAutoLeakCheckInterval;
		fDumpLeaksOnExit = options.fDumpLeaksOnExit;
		fAllocBacktraceDepth = options.fAllocBacktraceDepth;
		fMallocLib = options.fMallocLib;
		fErrorFile = options.fErrorFile;
		fTraceFile = options.fTraceFile;
		fLeaksFile = options.fLeaksFile;
		fControlThreadEnabled = options.fControlThreadEnabled;
		fDebugOutputEnabled = options.fDebugOutputEnabled;
		fPollingInterval = options.fPollingInterval;
	}

	/**
	 * Reads the attributes in declaration order, each with its own fallback value. If a read
	 * throws, the fields already assigned keep their new values and the later ones keep their old
	 * ones, so the object can be left mixed when the exception escapes.
	 */
	protected void readConfig(ILaunchConfiguration config) throws CoreException {
		fIsValidLaunchConfig = config.getAttribute(ATTR_MEMORY_ANALYSIS_LAUNCH_CONFIG, false);
		fErrorDetectionEnabled = config.getAttribute(ATTR_ERROR_DETECTION, true);
		fVerifyStrParamEnabled = config.getAttribute(ATTR_VERIFY_STRMEM_FUNC, true);
		fBoundsCheckingEnabled = config.getAttribute(ATTR_BOUNDS_CHECKING, true);
		fHeapCheckingEnabled = config.getAttribute(ATTR_HEAP_CHECKING, false);
		fErrorAction = config.getAttribute(ATTR_ERROR_ACTION, 0);
		fErrorBacktraceDepth = config.getAttribute(ATTR_ERROR_BACKTRACE_DEPTH, 5);
		fTracingEnabled = config.getAttribute(ATTR_TRACING, true);
		fLeakDetectionEnabled = config.getAttribute(ATTR_LEAK_DETECTION, true);
		fAutoLeakCheckEnabled = config.getAttribute(ATTR_AUTO_LEAK_CHECK, false);
		fAutoLeakCheckInterval = config.getAttribute(ATTR_AUTO_LEAK_CHECK_INTERVAL, 60);
		fDumpLeaksOnExit = config.getAttribute(ATTR_DUMP_LEAKS_ON_EXIT, true);
		fAllocBacktraceDepth = config.getAttribute(ATTR_ALLOC_BACKTRACE_DEPTH, 5);
		fMallocLib = config.getAttribute(ATTR_MALLOC_LIB, "libmalloc_g.so"); //$NON-NLS-1$;
		fErrorFile = config.getAttribute(ATTR_ERROR_FILE, "/dev/dbgmem"); //$NON-NLS-1$;
		fTraceFile = config.getAttribute(ATTR_TRACE_FILE, "/dev/dbgmem"); //$NON-NLS-1$;
		fLeaksFile = config.getAttribute(ATTR_LEAKS_FILE, "/dev/dbgmem"); //$NON-NLS-1$;
		fControlThreadEnabled = config.getAttribute(ATTR_CONTROL_THREAD, true);
		fDebugOutputEnabled = config.getAttribute(ATTR_DEBUG_OUTPUT, false);
		fPollingInterval = config.getAttribute(ATTR_POLLING_INTERVAL, 1000);
	}

	/**
	 * Returns a workspace project handle only for a non-blank name, trimmed first, so "  app  "
	 * resolves to project "app". A null name, a whitespace-only name or a CoreException while
	 * reading the name all give null. The handle is not checked for existence.
	 */
	protected IProject internalGetProject(ILaunchConfiguration config) {
		try {
			String name = AbstractCLaunchDelegate.getProjectName(config);
			if (name != null) {
				name = name.trim();
				if (name.length() > 0)
					return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			}
		} catch (CoreException e) {
			//ignore
		}
		return null;
	}

	/**
	 * Any CoreException from reading the program path is swallowed, and null is returned in its
	 * place.
	 */
	protected IPath internalGetProgramPath(ILaunchConfiguration config) {
		try {
			return AbstractCLaunchDelegate.getProgramPath(config);
		} catch (CoreException e) {
			//ignore
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getLaunchConfiguration()
	 */
	public ILaunchConfiguration getLaunchConfiguration() {
		// Can be null; see the field.
		return fConfig;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isWorkingCopy()
	 */
	public boolean isWorkingCopy() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getWorkingCopy()
	 */
	public IAnalysisCollectionOptionsWorkingCopy getWorkingCopy() {
		// Each call creates a new working copy seeded from this instance, so separate calls never
		// share edits.
		return new AnalysisCollectionOptionsWorkingCopy(this);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getPollingInterval()
	 */
	public synchronized int getPollingInterval() {
		// This is the only getter that synchronizes on the instance; the other getters read their
		// fields directly.
		return fPollingInterval;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getProject()
	 */
	public IProject getProject() {
		// The project is resolved from the configuration on each call rather than cached. Two
		// calls can therefore give different handles if the workspace changes in between.
		if (fConfig != null) {
			return internalGetProject(fConfig);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getProgramPath()
	 */
	public IPath getProgramPath() {
		// Prefers a workspace-resolved location. When a project is found and PathUtil maps the
		// configured path to a workspace resource, that resource's location is returned. Otherwise
		// the raw configured path is returned, which is itself null when reading it failed.
		if (fConfig != null) {
			IProject project = internalGetProject(fConfig);
			IPath path = internalGetProgramPath(fConfig);
			// Without a project there is nothing to resolve against, so the path from the
			// configuration is used unchanged.
			if (project != null) {
				IResource res = PathUtil.getWorkspaceFile(project, path);
				if (res != null)
					return res.getLocation();
			}
			// Reached when there is no project or no matching workspace resource.
			return path;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isErrorDetectionEnabled()
	 */
	public boolean isErrorDetectionEnabled() {
		return fErrorDetectionEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isVerifyStrParamEnabled()
	 */
	public boolean isVerifyStrParamEnabled() {
		return fVerifyStrParamEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isHeapCheckingEnabled()
	 */
	public boolean isHeapCheckingEnabled() {
		return fHeapCheckingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isBoundsCheckingEnabled()
	 */
	public boolean isBoundsCheckingEnabled() {
		return fBoundsCheckingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getErrorAction()
	 */
	public int getErrorAction() {
		// Returns the raw code without any range check; it defaults to 0.
		return fErrorAction;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getErrorBacktraceDepth()
	 */
	public int getErrorBacktraceDepth() {
		// Returns the depth as stored, 5 by default, with no lower or upper bound enforced here.
		return fErrorBacktraceDepth;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isTracingEnabled()
	 */
	public boolean isTracingEnabled() {
		return fTracingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isLeakDetectionEnabled()
	 */
	public boolean isLeakDetectionEnabled() {
		return fLeakDetectionEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isAutoLeakCheckEnabled()
	 */
	public boolean isAutoLeakCheckEnabled() {
		return fAutoLeakCheckEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getAutoLeakCheckInterval()
	 */
	public int getAutoLeakCheckInterval() {
		// Returned as stored, 60 by default. Nothing here ties it to isAutoLeakCheckEnabled, so it
		// keeps its value even while auto checking is off.
		return fAutoLeakCheckInterval;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isDumpLeaksOnExitEnabled()
	 */
	public boolean isDumpLeaksOnExitEnabled() {
		return fDumpLeaksOnExit;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getAllocationBacktraceDepth()
	 */
	public int getAllocationBacktraceDepth() {
		// Separate from the error backtrace depth, although both default to 5.
		return fAllocBacktraceDepth;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getMemoryLibrary()
	 */
	public String getMemoryLibrary() {
		// Library name as configured, "libmalloc_g.so" unless overridden.
		return fMallocLib;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getErrorFile()
	 */
	public String getErrorFile() {
		// The error, trace and leaks destinations all default to the same path but are read and
		// stored independently.
		return fErrorFile;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getTraceFile()
	 */
	public String getTraceFile() {
		return fTraceFile;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#getLeaksFile()
	 */
	public String getLeaksFile() {
		return fLeaksFile;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isControlThreadEnabled()
	 */
	public boolean isControlThreadEnabled() {
		return fControlThreadEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions#isDebugOutputEnabled()
	 */
	public boolean isDebugOutputEnabled() {
		return fDebugOutputEnabled;
	}

	/**
	 * The check uses instanceof, so any subclass instance with identical settings compares equal.
	 * The configuration and fIsValidLaunchConfig are ignored, so options read from two different
	 * launch configurations are equal when their settings match.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AnalysisCollectionOptions))
			return false;
		AnalysisCollectionOptions other = (AnalysisCollectionOptions) obj;
		// The four string options are compared through Util.equalsOrBothNull, and all other fields
		// use plain ==.
		if (!Util.equalsOrBothNull(other.fMallocLib, fMallocLib))
			return false;
		if (!Util.equalsOrBothNull(other.fErrorFile, fErrorFile))
			return false;
		if (!Util.equalsOrBothNull(other.fTraceFile, fTraceFile))
			return false;
		if (!Util.equalsOrBothNull(other.fLeaksFile, fLeaksFile))
			return false;
		if (other.fControlThreadEnabled != fControlThreadEnabled)
			return false;
		if (other.fDebugOutputEnabled != fDebugOutputEnabled)
			return false;
		if (other.fErrorDetectionEnabled != fErrorDetectionEnabled)
			return false;
		if (other.fVerifyStrParamEnabled != fVerifyStrParamEnabled)
			return false;
		if (other.fBoundsCheckingEnabled != fBoundsCheckingEnabled)
			return false;
		if (other.fHeapCheckingEnabled != fHeapCheckingEnabled)
			return false;
		if (other.fErrorAction != fErrorAction)
			return false;
		if (other.fErrorBacktraceDepth != fErrorBacktraceDepth)
			return false;
		if (other.fTracingEnabled != fTracingEnabled)
			return false;
		if (other.fLeakDetectionEnabled != fLeakDetectionEnabled)
			return false;
		if (other.fAutoLeakCheckEnabled != fAutoLeakCheckEnabled)
			return false;
		if (other.fAutoLeakCheckInterval != fAutoLeakCheckInterval)
			return false;
		if (other.fDumpLeaksOnExit != fDumpLeaksOnExit)
			return false;
		if (other.fAllocBacktraceDepth != fAllocBacktraceDepth)
			return false;
		if (other.fPollingInterval != fPollingInterval)
			return false;
		return true;
	}

	/**
	 * Folds in exactly the fields equals compares, in the same order, starting from 0. Keeping the
	 * two field sets identical is what lets equal instances hash alike.
	 */
	public int hashCode() {
		int h = 0;
		h = Util.addHashCode(h, fMallocLib);
		h = Util.addHashCode(h, fErrorFile);
		h = Util.addHashCode(h, fTraceFile);
		h = Util.addHashCode(h, fLeaksFile);
		// Booleans and ints go through the matching Util.addHashCode overloads, just as the
		// strings above do.
		h = Util.addHashCode(h, fControlThreadEnabled);
		h = Util.addHashCode(h, fDebugOutputEnabled);
		h = Util.addHashCode(h, fErrorDetectionEnabled);
		h = Util.addHashCode(h, fVerifyStrParamEnabled);
		h = Util.addHashCode(h, fBoundsCheckingEnabled);
		h = Util.addHashCode(h, fHeapCheckingEnabled);
		h = Util.addHashCode(h, fErrorAction);
		h = Util.addHashCode(h, fErrorBacktraceDepth);
		h = Util.addHashCode(h, fTracingEnabled);
		h = Util.addHashCode(h, fLeakDetectionEnabled);
		h = Util.addHashCode(h, fAutoLeakCheckEnabled);
		h = Util.addHashCode(h, fAutoLeakCheckInterval);
		h = Util.addHashCode(h, fDumpLeaksOnExit);
		h = Util.addHashCode(h, fAllocBacktraceDepth);
		h = Util.addHashCode(h, fPollingInterval);
		return h;
	}
}
