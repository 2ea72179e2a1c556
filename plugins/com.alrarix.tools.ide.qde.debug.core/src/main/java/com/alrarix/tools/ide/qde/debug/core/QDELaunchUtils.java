/*
 * Resolves launch settings and moves binaries onto a remote target for running and debugging. It
 * reads shared-library search paths and environment maps from a launch configuration, strips the
 * executable and its shared libraries, and uploads them through the target file service. It then
 * starts the program held on the target and releases it later. The upload path runs
 * prepareAndDownloadBinaries, then prepareBinaries and downloadBinaries, then prepareLibraries and
 * downloadLibraries, ending in renameSharedLibraryFiles; tool delegates are notified before and
 * after it. startApplicationOnTarget builds the remote environment and calls remoteLaunch. Shared
 * state lives in the IQDELaunch, which gathers temporary local files, remote files to clean,
 * library directories, the remote executable and the process; counter is the only static state.
 */
package com.alrarix.tools.ide.qde.debug.core;

import com.google.common.io.Files;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.VariantSpec;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.utils.elf.QDEElfUtils;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetFileDownload;
import com.alrarix.tools.ide.utils.target.TargetProcess;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every member is static and no instance is ever used; the upload helpers expect to be called in
 * the order prepareAndDownloadBinaries drives them, because each stage records results on the
 * IQDELaunch that later stages read.
 */
public class QDELaunchUtils {
	/**
	 * Counter appended to generated upload file names to make them unique.
	 */
	private static int counter = 0;

	/**
	 * @param config
	 * @return
	 * @throws CoreException
	 */
	public static List<String> getDefaultSharedLibraryPaths(ILaunchConfiguration config) throws CoreException {
		// Returns an empty list when the configuration names no project, so no runtime path or CPU
		// lookup happens in that case.
		List<String> libPaths = new ArrayList<>();
		String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!StringUtil.isBlank(projectName)) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			String qnxTarget = QNXIdePlugin.getQnxCurrentRuntimePath(project).toString();
			// getLaunchBinary can yield null, and getCPUVariant throws a CoreException for null,
			// so a named project without a resolvable C binary makes this method throw instead of
			// returning an empty list.
			String cpuArch = getCPUVariant(getLaunchBinary(config));

			// add the special target-override paths
			List<String> defaultLibPaths = QNXIdePlugin.getDefaultTargetLibPath(project);
			// Two passes over the same list put every override directory ahead of every default
			// directory, giving 2n entries for n defaults. For example, runtime path /rt, variant
			// v and a default entry lib give /rt/../target-override/v/lib and then /rt/v/lib.
			for (String path : defaultLibPaths) {
				libPaths.add(qnxTarget + "/../target-override/" + cpuArch + "/" + path); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// add the default target paths
			for (String path : defaultLibPaths) {
				libPaths.add(qnxTarget + "/" + cpuArch + "/" + path); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return libPaths;
		}
		return libPaths;
	} // End of getDefaultSharedLibraryPaths

	/**
	 * Uses IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH first, then
	 * the DSF GDB solib path, followed by the default target library paths.
	 * 
	 * @param config
	 * @return
	 * @throws CoreException
	 */
	private static List<String> getSharedLibraryPathsRaw(ILaunchConfiguration config) throws CoreException {
		// If the QDE attribute holds any entry, the DSF attribute is never read; the two lists are
		// never merged.
		List<String> userDefinedSharedLibraryPaths = config.getAttribute(
				IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH, Collections.<String>emptyList());

		// fall back to the DSF GDB solib path
		if (userDefinedSharedLibraryPaths.isEmpty()) {
			userDefinedSharedLibraryPaths = config.getAttribute("org.eclipse.cdt.dsf.gdb.SOLIB_PATH", //$NON-NLS-1$
					Collections.<String>emptyList());
		}

		List<String> defaultTargetSharedLibraryPaths = getDefaultSharedLibraryPaths(config);
		// Copies into a fresh ArrayList before addAll because the Collections.emptyList default is
		// immutable. The result keeps user paths first and default target paths last.
		List<String> libs = new ArrayList<>(userDefinedSharedLibraryPaths);
		libs.addAll(defaultTargetSharedLibraryPaths);
		return libs;
	} // End of getSharedLibraryPathsRaw

	@SuppressWarnings("restriction")
	public static List<String> getSharedLibraryPathsAsList(ILaunchConfiguration config) throws CoreException {
		// Each raw entry goes through variable substitution in convertSharedLibraryPathsToList and
		// is then rendered with the host platform's separators.
		List<IPath> libs = convertSharedLibraryPathsToList(getSharedLibraryPathsRaw(config));
		List<String> res = new ArrayList<>(libs.size());
		for (IPath path : libs) {
			res.add(path.toOSString());
		}
		return res;
	}

	@SuppressWarnings("restriction")
	public static IPath[] getSharedLibraryPaths(ILaunchConfiguration config) throws CoreException {
		return convertSharedLibraryPaths(getSharedLibraryPathsRaw(config));
	}

	@SuppressWarnings("restriction")
	public static List<IPath> convertSharedLibraryPathsToList(List libs) {
		ArrayList<IPath> paths = new ArrayList<>();
		if (libs != null) {
			for (Object lib : libs) {
				if (lib instanceof String) {
					// A string whose substitution fails still adds an entry, as an empty Path, so
					// the output can be as long as the input.
					paths.add(getResolvedPath((String) lib));
				} else if (lib instanceof IPath) {
					paths.add((IPath) lib);
				}
			}
			return paths;
		}
		return paths;
	}

	@SuppressWarnings("restriction")
	public static IPath[] convertSharedLibraryPaths(List libs) {
		// A null input yields a zero-length array, never null.
		IPath[] searchPaths = new IPath[0];
		if (libs != null) {
			List<IPath> paths = convertSharedLibraryPathsToList(libs);
			searchPaths = paths.toArray(new IPath[paths.size()]);
		}
		return searchPaths;
	}

	/**
	 * Performs variables substitution and returns a Path object for the
	 * resulting path.
	 * 
	 * @param stringValue
	 * @return a Path object representing the resulting string after substitution
	 */
	public static IPath getResolvedPath(String stringValue) {
		String string = stringValue;
		try {
			// On a substitution error the method returns an empty Path instead of throwing, so
			// callers see an empty path rather than an exception.
			string = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(string);
		} catch (CoreException e) {
			return new Path(""); //$NON-NLS-1$
		}
		return new Path(string);
	}

	/**
	 * Method setEnv.
	 * 
	 * @param config
	 * @param var
	 *            String
	 * @param value
	 *            Object
	 */
	public static void setEnv(ILaunchConfigurationWorkingCopy config, String var, Object value) {
		// getEnvironmentMap may return the map stored under the older CDT key, but the write below
		// always goes to ATTR_ENVIRONMENT_VARIABLES. This means a value set here can move the
		// whole map to the standard key.
		Map env = getEnvironmentMap(config);
		if (env == null) {
			env = new HashMap();
		} else if (env instanceof HashMap) {
			// Clones the HashMap so the map held by the configuration is not changed in place
			// before setAttribute stores the new copy. Any map type other than HashMap is rejected
			// with IllegalArgumentException.
			env = (Map) ((HashMap) env).clone();
		} else {
			throw new IllegalArgumentException();
		}

		env.put(var, value);
		config.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, env);
	}

	/**
	 * Method getEnv.
	 * 
	 * @param config
	 * @param var
	 *            String
	 * @param defaultValue
	 *            Object
	 * @return Object
	 */
	public static Object getEnv(ILaunchConfigurationWorkingCopy config, String var, Object defaultValue) {
		Map env = getEnvironmentMap(config);
		if (env == null)
			return defaultValue;
		// A key that is present but mapped to null also returns defaultValue, the same as a
		// missing key or a missing map.
		Object object = env.get(var);
		if (object == null)
			return defaultValue;
		return object;
	}

	/**
	 * Method getEnvironmentMap.
	 * 
	 * @param config
	 * @return Map
	 */
	public static Map getEnvironmentMap(ILaunchConfiguration config) {
		Map env = null;
		try {
			// Read errors on either key are swallowed and treated as absent. The older CDT key is
			// read only when the standard key yields null, and the method returns null if neither
			// key is set.
			env = config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);
		} catch (CoreException e) {
		}
		if (env == null) {
			try {
				env = config.getAttribute("org.eclipse.cdt.launch.ENVIRONMENT_MAP", (Map) null); //$NON-NLS-1$
			} catch (CoreException e) {
			}
		}
		return env;
	}

	/**
	 * @param config
	 * @param launch
	 * @param toolDelegates
	 * @param monitor
	 * @throws CoreException
	 */
	public static void prepareAndDownloadBinaries(ILaunchConfigurationWorkingCopy config, IQDELaunch launch,
			List<IQDELaunchToolDelegate> toolDelegates, IProgressMonitor monitor) throws CoreException {

		// Order matters: the executable is prepared and uploaded before the libraries, and
		// delegates see PRE_DOWNLOAD before any file moves and POST_DOWNLOAD after all of them.
		if (monitor.isCanceled())
			return;

		// Each notification uses one unit of the parent monitor. notifyDelegates skips every
		// delegate for serial-debug sessions.
		notifyDelegates(config, launch, QDELaunchStage.PRE_DOWNLOAD, toolDelegates, new SubProgressMonitor(monitor, 1));

		BinaryInfo executableInfo = prepareBinaries(config, launch, monitor);
		// prepareBinaries returns null only on cancellation, so the whole download, including
		// POST_DOWNLOAD, is skipped.
		if (executableInfo == null)
			return;

		downloadBinaries(config, launch, executableInfo, monitor);

		// A null library array also comes only from cancellation. In that case library upload is
		// skipped but POST_DOWNLOAD is still sent.
		BinaryInfo[] libInfos = prepareLibraries(config, launch, monitor);
		if (libInfos != null)
			downloadLibraries(config, launch, libInfos, monitor);

		notifyDelegates(config, launch, QDELaunchStage.POST_DOWNLOAD, toolDelegates, new SubProgressMonitor(monitor, 1));

	} // End of prepareAndDownloadBinaries

	/**
	 * @param config
	 *            ILaunchConfigurationWorkingCopy
	 * @param launch
	 *            IQDELaunch
	 * @param monitor
	 *            IProgressMonitor
	 * @return BinaryInfo
	 * @throws CoreException
	 */
	public static BinaryInfo prepareBinaries(ILaunchConfigurationWorkingCopy config, IQDELaunch launch,
			IProgressMonitor monitor) throws CoreException {

		if (monitor.isCanceled())
			return null;

		monitor.subTask("Preparing binaries to download"); //$NON-NLS-1$

		String tmpDirName = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		// A null tmpPath makes strip fall back to the binary's own directory for its temporary
		// copy.
		IPath tmpPath = (tmpDirName != null) ? new Path(tmpDirName) : null;

		// prepare executable info
		File executable = CDebugUtils.verifyProgramPath(config).toFile();
		String remoteDir = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
		boolean useUniqueName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, true);
		// The remote path is the upload directory plus either the plain name or a unique one. For
		// example, /tmp, app, user name "dev user", time T and counter value 3 give
		// /tmp/appdev_userT3.
		IPath remotePath = new Path(remoteDir).append(
				useUniqueName ? generateUniqueFileName(executable.getName()) : executable.getName());
		// Upload defaults to off and stripping to on. BinaryInfo records both, and
		// downloadBinaries branches on needsUpload.
		boolean uploadExecutable = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
		boolean stripExecutable = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true);

		BinaryInfo executableInfo = new BinaryInfo(executable, remotePath, stripExecutable, uploadExecutable);

		if (monitor.isCanceled())
			return null;

		// Stripping always writes a temporary copy, so the workspace binary is left intact, and it
		// runs even when upload is off. The copy is registered with launch.addLocalFile so the
		// launch can track it.
		if (stripExecutable) {
			File processedExecutable = strip(executable, /* always copy */true, tmpPath, new SubProgressMonitor(
					monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			if (processedExecutable != null)
				launch.addLocalFile(processedExecutable);
			else
				processedExecutable = executable;
			executableInfo.setLocalFile(processedExecutable);
		}
		return executableInfo;
	} // End of prepareBinaries

	/**
	 * @param config
	 *            ILaunchConfigurationWorkingCopy
	 * @param launch
	 *            IQDELaunch
	 * @param executableInfo
	 *            BinaryInfo
	 * @param monitor
	 *            IProgressMonitor
	 * @throws CoreException
	 */
	public static void downloadBinaries(ILaunchConfigurationWorkingCopy config, IQDELaunch launch,
			BinaryInfo executableInfo, IProgressMonitor monitor) throws CoreException {

		if (monitor.isCanceled())
			return;

		// upload executable
		boolean cleanTarget = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);
		TargetServiceFile fileService = getFileService(launch);
		IPath result = null;
		// With upload on, the file is sent and the path reported back by the transfer is used.
		// With cleanTarget, that path is also queued for removal from the target.
		if (executableInfo.needsUpload()) {
			// check if the launched file has to be uploaded
			result = transferFile(fileService, executableInfo.getLocalFile(), executableInfo.getRemotePath(),
					new SubProgressMonitor(monitor, 1));

			if (cleanTarget)
				launch.addRemoteFile(result);
		} else {
			// Without upload, the configured remote executable must already exist;
			// validateRemoteFileExists throws if stat fails. Either branch ends by storing the
			// path that startApplicationOnTarget will launch.
			result = new Path(config.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, "")); //$NON-NLS-1$
			validateRemoteFileExists(fileService, result);
		}

		// store the resulting path in the launch object
		launch.setRemoteExecutable(result);

	} // End of downloadBinaries

	/**
	 * @param config
	 * @param launch
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public static BinaryInfo[] prepareLibraries(ILaunchConfigurationWorkingCopy config, IQDELaunch launch,
			IProgressMonitor monitor) throws CoreException {
		if (monitor.isCanceled()) {
			return null;
		}

		String tmpDirName = System.getProperty("java.io.tmpdir");
		IPath tmpPath = (tmpDirName != null) ? new Path(tmpDirName) : null;

		// check number of libraries
		int libCount = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
		// ATTR_DO_NOT_UPLOAD_LIBS defaults to true, so libraries are handled only when the
		// configuration turns that flag off; otherwise an empty array is returned.
		boolean uploadLibs = !config
				.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);

		BinaryInfo[] libInfos = new BinaryInfo[0];
		if (uploadLibs) {
			// A library count of zero means automatic discovery: dependencies are taken from
			// workspace binaries that match the target's CPU and byte order. A positive count
			// reads the indexed list that getLibraryInfos parses.
			if (libCount == 0) {
				// retrieve the list of dependents
				String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String programName = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// CPU and endianness come from the target's system model, so a library built for
				// another architecture in a referenced project is not selected.
				String CPU = SystemHelper.getCPU(launch.getTargetConnection()
						.getTargetModel().getSystem());
				boolean littleEndian = SystemHelper.isLittleEndian(launch
						.getTargetConnection().getTargetModel().getSystem());
				libInfos = retrieveLibraries(projectName, programName, CPU, littleEndian, monitor);
			} else {
				libInfos = getLibraryInfos(config);
			}
			libCount = libInfos.length;
		}

		if (monitor.isCanceled()) {
			return null;
		}

		// For each library, the loop first strips it if requested and then aligns its remote name
		// with its ELF soname. It checks for cancellation after every library.
		for (int i = 0; i < libInfos.length; ++i) {
			File lib = libInfos[i].getLocalFile();

			// does the library need stripping
			if (libInfos[i].needsStripping()) {
				// Like the executable, a stripped library is a temporary copy. It replaces the
				// info's local file, so that copy is what gets uploaded.
				File strippedLib = strip(lib, /* always copy */true, tmpPath, new SubProgressMonitor(monitor, 1,
						SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				if (strippedLib != null) {
					launch.addLocalFile(strippedLib);
					libInfos[i].setLocalFile(strippedLib);
				}
			}

			// try to retrieve the soname from the dependency
			ElfHelper helper = null;
			// localPath and lib still refer to the original, unstripped file, so the soname is
			// read from it and any soname-named copy is made beside the original.
			IPath localPath = new Path(lib.getAbsolutePath());
			try {
				helper = new ElfHelper(localPath.toString());
				String soname = helper.getSoname();
				// An empty soname keeps the file's own name. A different soname creates a sibling
				// copy named after it, and the remote file takes that name so the target loader
				// can find it by the name dependents record. For example, libfoo.so.1.2 with
				// soname libfoo.so.1 is uploaded as /tmp/libfoo.so.1.
				if (soname.length() == 0) {
					soname = lib.getName();
				} else if (!soname.equals(lib.getName())) {
					File sonameLib = localPath.removeLastSegments(1).append(soname).toFile();
					Files.copy(lib, sonameLib);
				}
				libInfos[i].setRemotePath(libInfos[i].getRemotePath().removeLastSegments(1).append(soname));
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
						MessageFormat.format("Attemp to retrive soname of ''{0}'' failed.\nReason: {1}", new String[] {
								localPath.toString(), e.getMessage() }), null));
			} finally {
				// The ElfHelper is disposed in finally, so it is released on both the success path
				// and the IOException path.
				if (helper != null) {
					helper.dispose();
				}
			}

			if (monitor.isCanceled()) {
				return null;
			}
		}
		return libInfos;
	}

	/**
	 * @param config
	 * @param launch
	 * @param libInfos
	 * @param monitor
	 * @throws CoreException
	 */
	public static void downloadLibraries(ILaunchConfigurationWorkingCopy config, IQDELaunch launch,
			BinaryInfo[] libInfos, IProgressMonitor monitor) throws CoreException {
		if (monitor.isCanceled()) {
			return;
		}

		// Libraries are uploaded one by one in array order. Each info's remote path is replaced
		// with the path the transfer reports.
		boolean cleanTarget = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);
		TargetServiceFile fileService = getFileService(launch);
		IPath result = null;
		for (int i = 0; i < libInfos.length; ++i) {
			result = transferFile(fileService, libInfos[i].getLocalFile(), libInfos[i].getRemotePath(),
					new SubProgressMonitor(monitor, 1));

			// A library's parent directory on the target is added to the launch's library paths,
			// which updateLibraryPaths later puts at the front of LD_LIBRARY_PATH. A bare file
			// name with an empty parent adds nothing.
			IPath libPath = result.removeLastSegments(1);
			if (!libPath.isEmpty())
				launch.addLibPath(libPath);

			if (cleanTarget)
				launch.addRemoteFile(result);

			if (monitor.isCanceled())
				return;

			libInfos[i].setRemotePath(result);
		}

		if (monitor.isCanceled())
			return;
		// Local soname copies for the debugger's search directories are made only after every
		// upload succeeds without cancellation.
		renameSharedLibraryFiles(config, launch, new SubProgressMonitor(monitor, 1));

	} // End of downloadLibraries

	/**
	 * @param launch
	 *            IQDELaunch
	 * @return TargetServiceFile
	 * @throws CoreException
	 */
	public static TargetServiceFile getFileService(IQDELaunch launch) throws CoreException {
		// Never returns null. A missing file service becomes a CoreException that names the
		// target, or "unknown" when the target attribute is empty.
		TargetServiceFile fileService = launch.getFileService();
		if (fileService == null) {
			String targetID = launch.getLaunchConfiguration().getAttribute(
					IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
			if (targetID.length() == 0)
				targetID = "unknown"; //$NON-NLS-1$
			throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
					MessageFormat.format("Failed to establish connection with target {0}", new String[] { targetID }), //$NON-NLS-1$
					null));
		}
		return fileService;
	}

	/**
	 * Generate a unique name for an upload
	 * 
	 * @param fileName
	 *            File name to upload can not be <code>null</code>.
	 * @return A unique name.
	 */
	public static String generateUniqueFileName(String fileName) {
		String userName = System.getProperty("user.name"); //$NON-NLS-1$
		// Spaces in the user name become underscores so the remote file name holds no spaces;
		// other characters are kept. Uniqueness relies on the millisecond clock together with
		// counter, which grows by one on each call.
		userName = userName.trim();
		StringBuffer buf = new StringBuffer(userName);
		for (int i = 0; i < buf.length(); ++i)
			if (buf.charAt(i) == ' ')
				buf.setCharAt(i, '_');
		counter++;
		return fileName + buf.toString() + System.currentTimeMillis() + counter;
	}

	/**
	 * @param fileToStrip
	 * @param tempCopy
	 * @param folderToStrip
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public static File strip(File fileToStrip, boolean tempCopy, IPath folderToStrip, IProgressMonitor monitor)
			throws CoreException {
		// Runs the binary's architecture-specific strip tool with -g and -o out in. With tempCopy
		// the output is a new temporary file; without it, the output path equals the input, so the
		// file is stripped in place.
		List argList = new ArrayList();

		File strippedFile = fileToStrip;
		IPath absFilePath = new Path(fileToStrip.getAbsolutePath());
		// folder serves both as the directory for the temporary copy and as the working directory
		// for the strip command.
		IPath folder = (folderToStrip != null) ? folderToStrip : absFilePath.removeLastSegments(1);
		String fileName = fileToStrip.getName();

		monitor.subTask(MessageFormat.format("Stripping debug info from {0}", //$NON-NLS-1$
				new String[] { fileToStrip.getPath() }));

		if (QDEDebugCorePlugin.DEBUG_UPLOAD) {
			QDEDebugCorePlugin.debugLog("Strip executable (" + fileToStrip.toString() + ')');//$NON-NLS-1$
		}

		try {
			if (tempCopy) {
				// Appending xx keeps the prefix at least three characters long, which
				// File.createTempFile requires, even for a one-letter name such as a. That name
				// would give a temp file like axx<random>.tmp.
				String prefix = fileName + "xx"; //$NON-NLS-1$
				strippedFile = File.createTempFile(prefix, ".tmp", new File(folder.toOSString())); //$NON-NLS-1$
			}

			argList.add("-g"); //$NON-NLS-1$
			argList.add("-o"); //$NON-NLS-1$
			argList.add(strippedFile.getAbsolutePath());
			argList.add(absFilePath.toOSString());

			String[] userArgs = (String[]) argList.toArray(new String[argList.size()]);

			CommandLauncher launcher = new CommandLauncher();
			launcher.showCommand(false); // do not put command into build console

			// getToolArchName returns null when the binary cannot be parsed; that null is passed
			// to the resolver as it is.
			String cpuToolName = getToolArchName(absFilePath);

			// resolve the strip utility for the binary's architecture
			Path stripTool = new Path(QdeCorePlugin.getDefault().getBinUtilResolver()
					.resolveUtilFullPath(cpuToolName, 3, null));

			if (QDEDebugCorePlugin.DEBUG_UPLOAD) {
				QDEDebugCorePlugin.debugLog("Strip command " + stripTool + " " + Arrays.toString(userArgs)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			launcher.execute(stripTool, userArgs, null, folder);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			// waitAndRead blocks until the tool exits and collects its output into buffers that
			// are then discarded. A non-zero exit code deletes the temporary output and throws
			// with the launcher's error message.
			int rc = launcher.waitAndRead(out, err, monitor);
			if (rc != 0) {
				if (tempCopy)
					strippedFile.delete();
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", -1, //$NON-NLS-1$
						"Error stripping " + fileName + ": " + launcher.getErrorMessage(), null)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return strippedFile;
		} catch (IOException e) {
			// The identity check ensures that when createTempFile itself fails, and strippedFile
			// still points at the input, the input file is never deleted.
			if (tempCopy && strippedFile != fileToStrip)
				strippedFile.delete();
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", -1, //$NON-NLS-1$
					"Error stripping " + fileName + ": " + e.getLocalizedMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	} // End of strip

	/**
	 * Gets the tool arch name from an executable or shared library file.
	 */
	@SuppressWarnings("restriction")
	private static String getToolArchName(IPath exeFile) {
		// Parser and CoreException failures are swallowed, so the caller receives null instead of
		// an exception.
		String toolName = null;
		try {
			IBinaryParser binaryParser = CCorePlugin.getDefault().getDefaultBinaryParser();
			IBinaryParser.IBinaryFile file = binaryParser.getBinary(exeFile);
			toolName = QDEElfUtils.getToolArchName(file);
		} catch (IOException e) {} catch (CoreException e) {}
		return toolName;
	}

	/**
	 * @param projectName
	 * @param programName
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public static BinaryInfo[] retrieveLibraries(String projectName, String programName, String CPU,
			boolean littleEndian, IProgressMonitor monitor) throws CoreException {
		monitor.subTask("Searching for supplementary shared libraries"); //$NON-NLS-1$
		// Every missing file is added to one MultiStatus before anything is thrown, so the error
		// lists all of them. Adding an ERROR child raises the status severity, which makes isOK
		// false.
		MultiStatus status = new MultiStatus(QDEDebugCorePlugin.getUniqueIdentifier(), IStatus.OK,
				"Errors occur when searching for libraries.", null);

		File[] libs = getReferencedLibraries(projectName, programName, CPU, littleEndian);
		ArrayList list = new ArrayList(libs.length);
		for (int i = 0; i < libs.length; ++i) {
			if (libs[i].exists()) {
				list.add(new BinaryInfo(libs[i]));
			} else {
				status.add(new Status(IStatus.ERROR, status.getPlugin(), status.getCode(), MessageFormat.format(
						"File ''{0}'' not found.", new String[] { libs[i].getPath() }), null));
			}
		}
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		return (BinaryInfo[]) list.toArray(new BinaryInfo[list.size()]);
	} // End of retrieveLibraries

	/**
	 * @param project
	 * @param allLibs
	 * @param result
	 * @param allProjects
	 * @param CPU
	 * @param littleEndian
	 * @throws CoreException
	 */
	public static void getReferencedLibraries(IProject project, Set allLibs, List result, Set allProjects,
			String CPU, boolean littleEndian) throws CoreException {
		// catalog all library resources in this project
		ICProject cProject = CoreModel.getDefault().create(project);

		// A shared library is collected only when its CPU, its endianness and its soname all match
		// one of the needed names. A soname found in several projects yields one file per match.
		IBinary[] binaries = (cProject == null) ? new IBinary[0] : cProject.getBinaryContainer().getBinaries();
		for (int i = 0; i < binaries.length; ++i) {
			if (binaries[i].isSharedLib()) {
				// check for cpu and endian
				if (binaries[i].getCPU().equals(CPU) && (binaries[i].isLittleEndian() == littleEndian)) {
					// check the soname as well
					String libName = binaries[i].getSoname();
					if (allLibs.contains(libName)) {
						result.add(binaries[i].getResource().getLocation().toFile());
					}
				}
			}
		}
		// allProjects marks visited projects so cycles in project references cannot cause endless
		// recursion; the walk is depth-first over accessible referenced projects.
		allProjects.add(project);

		// check library dependencies of this project in the project dependencies
		IProject[] refProjects = project.getReferencedProjects();
		for (int i = 0; i < refProjects.length; ++i) {
			if ((!allProjects.contains(refProjects[i])) && refProjects[i].isAccessible()) {
				getReferencedLibraries(refProjects[i], allLibs, result, allProjects, CPU, littleEndian);
			}
		}
	} // End of getReferencedLibraries

	/**
	 * @param projectName
	 * @param programName
	 * @param CPU
	 * @param littleEndian
	 * @return
	 * @throws CoreException
	 */
	public static File[] getReferencedLibraries(String projectName, String programName, String CPU, boolean littleEndian)
			throws CoreException {
		ICProject cProject = CoreModel.getDefault().getCModel().getCProject(projectName);
		// Returns an empty array when the project is unknown or the element lookup throws.
		if (cProject == null) {
			return new File[0];
		}
		IBinary binary;
		try {
			binary = (IBinary) cProject.findElement(new Path(programName));
		} catch (CModelException e) {
			return new File[0];
		}
		// The names the program says it needs form the set matched against each workspace
		// library's soname.
		HashSet allLibs = new HashSet(Arrays.asList(binary.getNeededSharedLibs()));
		ArrayList result = new ArrayList(allLibs.size());
		HashSet allProjects = new HashSet(5);
		IProject project = cProject.getProject();
		// The program's own project is marked visited here without its binaries being scanned, so
		// only referenced projects contribute libraries.
		allProjects.add(project);

		// check library dependencies of this project in the project dependencies
		IProject[] refProjects = project.getReferencedProjects();
		for (int i = 0; i < refProjects.length; ++i) {
			if ((!allProjects.contains(refProjects[i])) && refProjects[i].isAccessible()) {
				getReferencedLibraries(refProjects[i], allLibs, result, allProjects, CPU, littleEndian);
			}
		}
		return (File[]) result.toArray(new File[result.size()]);
	} // End of getReferencedLibraries

	/**
	 * @param config
	 * @return
	 * @throws CoreException
	 */
	public static BinaryInfo[] getLibraryInfos(ILaunchConfiguration config) throws CoreException {
		MultiStatus status = new MultiStatus(QDEDebugCorePlugin.getUniqueIdentifier(), IStatus.OK,
				"Error reading upload information.", null);
		// Entries use indexed keys from 0 to count minus one. An entry whose upload flag is false
		// is skipped entirely, and missing local files are gathered into one error.
		int count = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
		ArrayList list = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			boolean doLibraryUpload = config.getAttribute(
					IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + '.' + i, true);
			if (doLibraryUpload) {
				IPath localPath = new Path(config.getAttribute(
						IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + '.' + i, ""));
				File localFile = localPath.toFile();
				if (!localFile.exists()) {
					status.add(new Status(IStatus.ERROR, status.getPlugin(), status.getCode(), MessageFormat.format(
							"File ''{0}'' doesn''t exist.", new String[] { localFile.getPath() }), null));
				} else {
					// The remote path is the configured directory, /tmp by default, plus the local
					// file name. For example, index 1 with local /w/libx.so and directory /lib
					// gives /lib/libx.so. Stripping defaults to off here, unlike the executable.
					list.add(new BinaryInfo(localFile, new Path(config.getAttribute(
							IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + '.' + i, "/tmp"))
							.append(localFile.getName()), config.getAttribute(
							IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + '.' + i, false), doLibraryUpload));
				}
			}
		}
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		return (BinaryInfo[]) list.toArray(new BinaryInfo[list.size()]);

	} // End of getLibraryInfos

	/**
	 * @param fileService
	 * @param localFile
	 * @param remoteFilePath
	 * @param monitor
	 * @throws CoreException
	 */
	public static IPath transferFile(TargetServiceFile fileService, File localFile, IPath remoteFilePath,
			IProgressMonitor monitor) throws CoreException {
		TargetFileDownload fileDownload = null;
		IPath result = null;
		try {
			fileDownload = new TargetFileDownload(fileService, localFile.getAbsolutePath());

			monitor.subTask("Downloading: " //$NON-NLS-1$
					+ localFile.getAbsolutePath());
			// The remote path is split into directory and file name. An empty directory is passed
			// as null instead of an empty string.
			IPath remoteDirPath = remoteFilePath.removeLastSegments(1);
			String remoteFileName = remoteFilePath.lastSegment();
			fileDownload.download(remoteDirPath.isEmpty() ? null : remoteDirPath.toString(), remoteFileName, monitor);

			// Returns the path reported by the download descriptor rather than the requested one.
			// Callers store this value as the remote location.
			result = new Path(fileDownload.getDescriptor().getRealPath());
			return result;
		} catch (IOException e) {
			if (QDEDebugCorePlugin.DEBUG_UPLOAD) {
				QDEDebugCorePlugin.debugLog("Transfer failure (" + e.getMessage() + ')'); //$NON-NLS-1$
			}
			throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
					MessageFormat.format("Transfer of ''{0}'' to ''{1}'' failed.", new String[] {
							localFile.getPath(), remoteFilePath.toString() }), e));
		}
	} // End of transferFile

	/**
	 * @param fileService
	 * @param fileName
	 * @throws CoreException
	 */
	public static boolean validateRemoteFileExists(TargetServiceFile fileService, IPath fileName) throws CoreException {
		TargetServiceFile.TargetStat stat = null;
		boolean failed = false;
		Exception exception = null;
		try {
			// A null stat result and an IOException both count as failure; the IOException is kept
			// as the cause. The method never returns false, only true or an exception.
			stat = fileService.stat(fileName.toString());
			failed = stat == null;
		} catch (IOException e) {
			failed = true;
			exception = e;
		}
		if (failed)
			throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
					MessageFormat.format("Validation failed for remote file ''{0}''",
							new String[] { fileName.toString() }), exception));
		return true;

	} // End of validateRemoteFileExists

	/**
	 * @param config
	 * @param launch
	 * @param monitor
	 * @throws CoreException
	 */
	public static void renameSharedLibraryFiles(ILaunchConfiguration config, IQDELaunch launch,
			IProgressMonitor monitor) throws CoreException {

		if (monitor.isCanceled())
			return;

		// Works only on the debugger's shared-library directories. For each one it finds the
		// matching non-linked workspace container and creates local copies named after sonames so
		// the host debugger can resolve libraries by soname.
		List soLibDirs = config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new ArrayList());
		if (soLibDirs.size() > 0) {
			monitor.subTask("Renaming Shared Libraries");
			Iterator i = soLibDirs.iterator();
			while (i.hasNext()) {
				String libDir = (String) i.next();

				// get the corresponding workspace container
				IPath libDirPath = new Path(libDir);

				// If there is no non-linked container for this path
				// then skip it.
				IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot()
						.findContainersForLocationURI(libDirPath.toFile().toURI());
				// Linked containers are skipped; the first non-linked match is used. A directory
				// that has no such container gets no copies.
				IContainer container = null;
				for (int j = 0; j < containers.length; j++) {
					if (containers[j].isLinked() == false) {
						container = containers[j];
						break;
					}
				}
				if (container != null) {
					IBinary[] binaries = {};
					if (container instanceof IFolder) {
						IFolder folder = (IFolder) container;
						ICContainer cContainer = (ICContainer) CoreModel.getDefault().create(folder);
						if (cContainer != null) {
							binaries = cContainer.getBinaries();
						}
					} else if (container instanceof IProject) {
						ICProject cProject = CoreModel.getDefault().create((IProject) container);
						ISourceRoot[] sourceRoots = cProject.getSourceRoots();
						// A project container is used only when it is itself its first source
						// root; in any other case its binaries list stays empty.
						if (sourceRoots.length > 0 && container.equals(sourceRoots[0].getResource())) {
							binaries = sourceRoots[0].getBinaries();
						}
					}
					// search for files who have different sonames within the
					// selected configuration

					for (int j = 0; j < binaries.length; j++) {
						IBinary binary = binaries[j];
						if (binary.isSharedLib()) {
							String soName = binary.getSoname();
							String name = binary.getElementName();
							if (soName.length() == 0) {
								soName = name;
							}
							if (!soName.equals(name)) {
								// look for an existing resource named after the soname
								IResource resource = null;
								// Looks for a binary resource already named after the soname; the
								// last match wins. A match that no longer exists still leads to a
								// copy being made.
								for (int k = 0; k < binaries.length; k++) {
									if (binaries[k].getResource().getName().equals(soName)) {
										resource = binaries[k].getResource();
									}
								}
								if (resource == null || resource.exists() == false) {
									// Both files are built from the configured directory, so the
									// copy lands beside the library it came from. Each copy is
									// registered with launch.addLocalFile.
									File sonameFile = libDirPath.append(soName).toFile();
									File sourceFile = libDirPath.append(name).toFile();
									try {
										copyFile(sourceFile, sonameFile);
									} catch (IOException e) {
										throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin
												.getUniqueIdentifier(), 0, MessageFormat.format(
												"Copy from ''{0}'' to ''{1}'' failed.", new String[] {
														sourceFile.getPath(), sonameFile.getPath() }), null));
									}
									launch.addLocalFile(sonameFile);
								}
							}
						}
					}
				}
				if (monitor.isCanceled())
					return;
			}
		}
	} // End of renameSharedLibraryFiles

	/**
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int count = 0;
			// The first pass writes zero bytes, since count starts at 0, and each later pass
			// writes the chunk read before it. A 10000-byte file is written as 0, then 8192, then
			// 1808 bytes, and the loop stops at -1 without another write.
			do {
				out.write(buffer, 0, count);
				count = in.read(buffer, 0, buffer.length);
			} while (count != -1);
		} finally {
			// The output stream is closed before the input stream.
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	} // End of copyFile

	/**
	 * @param launch
	 * @return
	 */
	public static QDELaunchInformation getLaunchInformation(IQDELaunch launch) {

		QDELaunchInformation info = new QDELaunchInformation();
		// A CoreException from a service getter leaves the remaining service fields unset. A
		// non-positive process id is normalised to -1.
		try {
			info.fileService = launch.getFileService();
			info.launchService = launch.getLaunchService();
			info.processID = launch.getTargetProcessId();
			if (info.processID <= 0)
				info.processID = -1;
		} catch (CoreException e) {
		}

		// The connection, project and executable paths are filled in even when the service lookups
		// failed.
		info.setConnection(launch.getTargetConnection());
		info.setProject(launch.getProject().getProject());
		info.setLocalFilePath(new Path(launch.getLocalExecutable().getPath()));
		info.remoteFilePath = launch.getRemoteExecutable();
		return info;
	} // End of getLaunchInformation

	/**
	 * @param config
	 * @param launch
	 * @param toolDelegates
	 * @param monitor
	 * @throws CoreException
	 */
	public static void startApplicationOnTarget(ILaunchConfigurationWorkingCopy config, IQDELaunch launch,
			List<IQDELaunchToolDelegate> toolDelegates, IProgressMonitor monitor) throws CoreException {

		// Sequence: PRE_LAUNCH delegates, building the environment, starting the held process,
		// setting priority, wrapping the process, then POST_LAUNCH delegates. Cancellation after
		// remoteLaunch returns without creating the wrapper or sending POST_LAUNCH.
		IQNXProcess process = null;
		TargetServiceFile fileService = launch.getFileService();

		try {
			notifyDelegates(config, launch, QDELaunchStage.PRE_LAUNCH, toolDelegates, new SubProgressMonitor(monitor,
					1));

			TargetServiceLaunch launchService = launch.getLaunchService();
			String[] args = LaunchUtils.getProgramArgumentsArray(config);

			// prepare environment
			Properties remoteEnvironment;
			// Appending is on by default. Only LD_LIBRARY_PATH and TMPDIR are read from the remote
			// environment in updateLibraryPaths; the variables that are sent come from the
			// configuration plus the updated LD_LIBRARY_PATH.
			if (config.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true)) {
				// get remote environment
				remoteEnvironment = getRemoteEnvironmentProperties(launchService);
			} else {
				remoteEnvironment = new Properties();
			}
			// add library paths to remote environment
			Properties envVariables = updateLibraryPaths(config, remoteEnvironment, launch.getLibPaths());

			// add any other variable to the environment
			addTargetRequiredEnvironment(envVariables, launch);

			// set working directory
			IPath workingDir = new Path(config.getAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// An empty working directory skips the existence check and is passed to the launch
			// service as an empty string.
			if (!workingDir.isEmpty()) {
				validateRemoteFileExists(fileService, workingDir);
			}

			// start application on target
			String usePty = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY,
					"pickaptyforme"); //$NON-NLS-1$
			TargetProcess targetProcess = remoteLaunch(launch.getTargetConnection(), launchService,
					launch.getRemoteExecutable(), args, envVariables, workingDir, usePty, true, new SubProgressMonitor(
							monitor, 1));

			if (monitor.isCanceled())
				return;

			// set process properties on target
			if (QDEDebugConfigUtils.supportsPriorityAndScheduling(launch.getTargetConnection())) {
				int prio = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_PRIO, 10);
				String sched = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_SCHED, "r"); //$NON-NLS-1$
				changePrioSched(targetProcess, prio, sched);
			}

			// finalize launch configuration
			process = QDEDebugCorePlugin.newProcess(launch, targetProcess, renderProcessLabel(launch));
			launch.setProcessToDebug(process);

			notifyDelegates(config, launch, QDELaunchStage.POST_LAUNCH, toolDelegates, new SubProgressMonitor(monitor,
					1));
		} catch (CoreException e) {
			// process is assigned only near the end, so only a failure in the POST_LAUNCH
			// delegates terminates it. Earlier failures leave the held target process untouched
			// and just rethrow.
			if (process != null)
				process.terminate();
			throw e;
		}
	}

	/**
	 * @param launchService
	 * @return
	 * @throws CoreException
	 */
	public static Properties getRemoteEnvironmentProperties(TargetServiceLaunch launchService) throws CoreException {
		Properties envVars = new Properties();
		// The remote variables are read through the launch service; an IOException becomes a
		// CoreException with it as the cause.
		try {
			// get remote environment
			envVars = launchService.getEnvars();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
					"Error getting remote environment.", e));
		}
		return envVars;
	} // End of getRemoteEnvironmentProperties

	/**
	 * @param config
	 * @param remoteProperties
	 * @param libPaths
	 * @return
	 * @throws CoreException
	 */
	public static Properties updateLibraryPaths(ILaunchConfiguration config, Properties remoteProperties,
			IPath[] libPaths) throws CoreException {

		Properties properties = getEnvironmentProperty(config);
		// The configured LD_LIBRARY_PATH takes precedence; the remote value, or an empty string,
		// is used only when the configuration lacks one.
		String ldLibraryPath = properties.getProperty("LD_LIBRARY_PATH"); //$NON-NLS-1$
		if (ldLibraryPath == null)
			ldLibraryPath = remoteProperties.getProperty("LD_LIBRARY_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// add paths of uploaded files to paths specified by user and remote
		// default
		for (int i = 0; i < libPaths.length; ++i) {
			IPath libPath = libPaths[i];
			if (libPath.isEmpty())
				libPath = new Path(remoteProperties.getProperty("TMPDIR")); //$NON-NLS-1$
			if (ldLibraryPath.length() == 0)
				ldLibraryPath = libPath.toString();
			else
				ldLibraryPath = libPath.toString() + ':' + ldLibraryPath;
		}
		properties.put("LD_LIBRARY_PATH", ldLibraryPath); //$NON-NLS-1$

		return properties;
	} // End of updateLibraryPaths

	/**
	 * @param config
	 * @return
	 * @throws CoreException
	 */
	public static Properties getEnvironmentProperty(ILaunchConfiguration config) throws CoreException {
		Properties prop = new Properties();
		// Uses the same key fallback as getEnvironmentMap, but read errors propagate here instead
		// of being swallowed. With no map at all, an empty Properties object is returned.
		Map env = config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);

		if (env == null)
			env = config.getAttribute("org.eclipse.cdt.launch.ENVIRONMENT_MAP", (Map) null); //$NON-NLS-1$
		if (env == null)
			return prop;
		for (Iterator entries = env.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			prop.setProperty((String) entry.getKey(), (String) entry.getValue());
		}
		return prop;
	}

	/**
	 * @param environment
	 * @param launch
	 */
	public static void addTargetRequiredEnvironment(Properties environment, IQDELaunch launch) {
		// Process environment when target requires early symbol loading.
		if (ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode())
				&& QDEDebugConfigUtils.requiresEarlySymbolLoading(launch.getTargetConnection())) {
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			try {
				boolean ldLoadNow = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LOAD_SYMS_ON_STARTUP,
						true);

				// Applies only in debug mode on targets that need early symbol loading. A value of
				// LD_BIND_NOW that the user already set is never overwritten.
				if (ldLoadNow && !environment.containsKey("LD_BIND_NOW"))
					environment.setProperty("LD_BIND_NOW", "1");
			} catch (CoreException e) {
				// A failed attribute read is logged and the launch continues without LD_BIND_NOW.
				QDEDebugCorePlugin.log(new MultiStatus("com.alrarix.tools.ide.qde.debug.core", 0,
						new IStatus[] { e.getStatus() },
						"Failed to read early symbol loading attribute from launch configuration.", null));
			}
		}
	} // End of addTargetRequiredEnvironment

	/**
	 * Starts the executable on the target, held at startup if requested.
	 */
	@SuppressWarnings("restriction")
	public static TargetProcess remoteLaunch(ITargetConnection connection, TargetServiceLaunch launchService,
			IPath executable, String[] exeArgs, Properties envVariables, IPath workingDir, String usePty, boolean hold,
			IProgressMonitor monitor) throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		TargetProcess process = null;

		try {
			if (QDEDebugCorePlugin.DEBUG_UPLOAD) {
				QDEDebugCorePlugin.debugLog("Launching " + executable.toString());
			}

			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			monitor.subTask("Launching: " + executable.toString()); //$NON-NLS-1$

			// 32768 holds the process after spawning
			launchService.setFlags(hold ? 32768 : 0);
			// argv[0] is the executable's last segment, followed by the user arguments. For
			// example, /tmp/app with -v gives command /tmp/app and argv [app, -v].
			String[] args = new String[exeArgs.length + 1];
			args[0] = executable.lastSegment();
			System.arraycopy(exeArgs, 0, args, 1, exeArgs.length);
			launchService.setCommand(executable.toString(), args);

			if (envVariables != null) {
				for (Iterator it = envVariables.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					launchService.setEnv(key, envVariables.getProperty(key));
				}
			}

			try {
				launchService.setWorkingDir(workingDir.toString());
			} catch (IOException e) {
				// validateVersion never returns normally. It throws a CoreException for the listed
				// releases or rethrows the IOException, which the outer catch wraps, so a failure
				// here always aborts the launch.
				validateVersion(e, connection, "Setting of working directory");
			}

			try {
				if (usePty.equals("dontusethepty")) { //$NON-NLS-1$
					launchService.setPTY(null);
				} else if (!usePty.equals("pickaptyforme")) { //$NON-NLS-1$
					launchService.setPTY(usePty);
				}
			} catch (IOException e) {
				validateVersion(e, connection, "Setting of working directory");
			}

			// With hold set, the process is created stopped; releaseApplicationOnTarget later
			// calls start on the same launch service to let it run.
			process = new TargetProcess(launchService);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
					"Error starting remote application.", e));
		} finally {
			// done is called in finally, so the monitor task started above is closed on both
			// success and failure.
			monitor.done();
		}

		return process;
	} // End of remoteLaunch

	/**
	 * @param targetProcess
	 */
	public static void changePrioSched(TargetProcess targetProcess, int prio, String sched) {
		try {
			IQConnDescriptor qconnDescriptor = targetProcess.getQconnDescriptor();
			// A new control service is created for each call; thread id 0 is passed with the pid.
			// Failures are only logged, so the launch continues with default scheduling.
			TargetServiceCntl ctlservice = new TargetServiceCntl(qconnDescriptor);
			ctlservice.setThreadPrioSched(targetProcess.getPid(), 0, prio + " " + sched);
		} catch (IOException e) {
			QDEDebugCorePlugin.log(e);
		}
	} // End of changePrioSched

	/**
	 * @param launch
	 * @return
	 * @throws CoreException
	 */
	public static String renderProcessLabel(IQDELaunch launch) throws CoreException {
		// DateFormat.getInstance formats the time in the default locale's short date and time
		// style.
		String timestamp = DateFormat.getInstance().format(new Date(System.currentTimeMillis()));
		String format = ""; //$NON-NLS-1$
		String[] data = new String[0];

		// With a connection the label reads, for example, "/tmp/app on t1 pid 42 (time)", with ?
		// in place of an unknown executable. Without a connection it shows the local executable
		// path and the time.
		if (launch.getTargetConnection() != null) {
			format = "{0} on {1} pid {2} ({3})"; //$NON-NLS-1$
			IPath executable = launch.getRemoteExecutable();
			data = new String[] { (executable != null) ? executable.toString() : "?", //$NON-NLS-1$
					launch.getTargetConnection().getName(), Integer.toString(launch.getTargetProcessId()), timestamp };
		} else {
			format = "{0} ({1})"; //$NON-NLS-1$
			File executable = launch.getLocalExecutable();
			data = new String[] { executable.getPath(), timestamp };
		}
		return MessageFormat.format(format, data);

	} // End of renderProcessLabel

	/**
	 * @param config
	 * @param mode
	 * @return
	 */
	public static QDELaunchSessionType getSessionType(ILaunchConfiguration config, String mode) {

		// Run mode is always RUN. Profile mode picks attach or plain. Debug mode "run" is
		// DEBUGSERIAL only when the configuration enables the serial port. Unknown debug start modes become
		// DEBUGREMOTE, as do unknown launch modes and read errors.
		try {
			String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", //$NON-NLS-1$
					"run"); //$NON-NLS-1$

			if (ILaunchManager.RUN_MODE.equals(mode))
				return QDELaunchSessionType.RUN;
			else if (ILaunchManager.PROFILE_MODE.equals(mode)) {
				if ("attach".equals(debugMode)) //$NON-NLS-1$
					return QDELaunchSessionType.PROFILEATTACH;
				else
					return QDELaunchSessionType.PROFILE;
			} else if (ILaunchManager.DEBUG_MODE.equals(mode)) {
				if ("run".equals(debugMode)) { //$NON-NLS-1$
					if (config.getAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_ENABLED, false))
						return QDELaunchSessionType.DEBUGSERIAL;
					else
						return QDELaunchSessionType.DEBUGRUN;
				} else if ("attach".equals(debugMode)) //$NON-NLS-1$
					return QDELaunchSessionType.DEBUGATTACH;
				else if ("core".equals(debugMode)) //$NON-NLS-1$
					return QDELaunchSessionType.DEBUGCORE;
				else
					return QDELaunchSessionType.DEBUGREMOTE;
			} else
				assert false : "Unexpected session-type attribute in launch config: " + debugMode; //$NON-NLS-1$
		} catch (CoreException e) {
			QDEDebugCorePlugin.log(e);
		}
		return QDELaunchSessionType.DEBUGREMOTE;
	} // End of getSessionType

	/**
	 * @param config
	 * @return
	 */
	public static QDELaunchSessionType getSessionType(ILaunchConfiguration config) {
		// Always maps with debug mode, so isSerialDebug relies on this overload to detect serial
		// sessions.
		return getSessionType(config, ILaunchManager.DEBUG_MODE);
	}

	/**
	 * @param config
	 * @param project
	 * @return
	 * @throws CoreException
	 */
	public static IPath checkBinaryDetails(ILaunchConfiguration config, ICProject project) throws CoreException {
		// The path is returned only after both DSF checks complete without throwing.
		IPath exePath = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.verifyProgramPath(config, project);
		org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.verifyBinary(config, exePath);
		return exePath;
	}

	/**
	 * @param configuration
	 * @return
	 * @throws CoreException
	 */
	public static IPath getProgramPath(ILaunchConfiguration configuration) throws CoreException {
		IPath programPath = null;
		ICProject cproject = CDebugUtils.getCProject(configuration);
		// Returns null when no program is configured. A relative path is resolved against the
		// project's location, and an absolute one is returned unchanged.
		programPath = CDebugUtils.getProgramPath(configuration);
		if (programPath == null) {
			return null;
		}

		if (!programPath.isAbsolute() && cproject != null) {
			IFile wsProgramPath = cproject.getProject().getFile(programPath);
			programPath = wsProgramPath.getLocation();
		}

		return programPath;
	}

	/**
	 * @param launch
	 */
	public static void releaseApplicationOnTarget(IQDELaunch launch) throws CoreException {
		try {
			// start application running
			if (null != launch.getRemoteExecutable()) {
				launch.getLaunchService().start();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0,
					MessageFormat.format("Error starting remote application ''{0}'': {1}", new String[] {
							launch.getRemoteExecutable().toString(), e.getMessage() }), null));

		}
	} // End of releaseApplicationOnTarget

	/**
	 * @param what
	 * @param launch
	 * @throws CoreException
	 */
	public static void notifyDelegates(ILaunchConfigurationWorkingCopy configCopy, IQDELaunch launch,
			QDELaunchStage what, List<IQDELaunchToolDelegate> toolDelegates, IProgressMonitor monitor)
			throws CoreException {
		// Serial-debug sessions skip every delegate.
		if (isSerialDebug(configCopy))
			return;
		List<Exception> errors = new ArrayList<>();
		monitor.beginTask("", toolDelegates.size()); //$NON-NLS-1$
		// Every delegate runs even if an earlier one fails. Launch information is rebuilt for each
		// call so each delegate sees the current launch state, and all collected exceptions are
		// thrown together as one CoreException at the end.
		for (IQDELaunchToolDelegate next : toolDelegates) {
			try {
				next.stageAction(what, launch, configCopy, getLaunchInformation(launch), new SubProgressMonitor(
						monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			} catch (Exception e) {
				errors.add(e);
			}
		}
		monitor.done();
		if (errors.size() > 0)
			throw QDEDebugCorePlugin.getDefault().createCoreException(errors);
	} // End of notifyDelegates

	/**
	 * @param e
	 * @param connection
	 * @param optionDescription
	 *            Description of option that failed.
	 */
	public static void validateVersion(IOException e, ITargetConnection connection, String optionDescription)
			throws IOException, CoreException {
		String version;
		// The release string is matched with indexOf, so any RELEASE value that contains either
		// listed version is rejected.
		version = SystemHelper.getProperties(connection.getTargetModel().getSystem()).getProperty("RELEASE");
		if (version != null) {
			if (version.indexOf("6.2.1") != -1 || version.indexOf("6.2.0") != -1) {
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", //$NON-NLS-1$
						"Target version is not supported.")); //$NON-NLS-1$
			}
		}
		throw e;
	} // End of validateVersion

	/**
	 * 
	 * @param config
	 * @return
	 */

	public static boolean isSerialDebug(ILaunchConfiguration config) {
		// True only for debug-mode sessions whose start mode is run and whose serial port is
		// enabled.
		if (getSessionType(config) == QDELaunchSessionType.DEBUGSERIAL)
			return true;
		else
			return false;
	} // End of isSerialDebug

	/**
	 * 
	 * @param sFileName
	 * @param baudRate
	 * @return
	 */

	public static int calcSerialTransTime(String sFileName, String baudRate) {

		final int TIMEOUT_COEFF = 5; // timeout multiplier
		File file = new File(sFileName);

		long nLength = file.length();

		// Uses integer arithmetic throughout. For example, 11520 bytes at 115200 gives 11520
		// divided by 11520, which is 1, times 5 times 1000, so 5000 ms. A baud rate below 10 makes
		// the divisor zero and throws ArithmeticException, and a non-numeric rate throws
		// NumberFormatException.
		int nBaudRate = Integer.parseInt(baudRate);

		return (int) nLength / (nBaudRate / 10) * TIMEOUT_COEFF * 1000;

	}

	/**
	 * Returns the C project specified by the given configuration, or <code>null</code> if none.
	 *
	 * @param configuration
	 *            launch configuration
	 * @return the C project specified by the given configuration, or <code>null</code> if none
	 * @exception CoreException
	 *                if unable to retrieve the associated project name
	 */
	public static ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		String projectName = getProjectName(configuration);
		if (projectName != null) {
			// Names that are blank after trimming give null, as does a project that is not an
			// existing C project.
			projectName = projectName.trim();
			if (projectName.length() > 0) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				ICProject cProject = CCorePlugin.getDefault().getCoreModel().create(project);
				if ((cProject != null) && cProject.exists()) {
					return cProject;
				}
			}
		}
		return null;

	} // End of getCProject

	/**
	 * Returns the project name specified by the given launch configuration, or <code>null</code> if
	 * unspecified.
	 *
	 * @param configuration
	 *            launch configuration
	 * @return project name
	 * @exception CoreException
	 *                if unable to access associated attribute
	 */
	public static String getProjectName(ILaunchConfiguration configuration) throws CoreException {
		// Returns null when the attribute is absent, unlike the readers above that default to an
		// empty string.
		return configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String) null); //$NON-NLS-1$
	}

	/**
	 * Get all the registered launch participants that are enabled for this launch.
	 * 
	 * @param launch
	 * @param project
	 * @param config
	 * @return List<IQDELaunchParticipant>
	 * @throws CoreException
	 */
	public static List<IQDELaunchParticipant> getLaunchParticipants(ILaunch launch, IProject project,
			ILaunchConfiguration config, QDELaunchSessionType sessionType) throws CoreException {

		List<IQDELaunchParticipant> participants = new ArrayList<>();

		// fall back to the project named in the configuration
		if (project == null) {
			// A null project is replaced by the project named in the configuration.
			project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(CDebugUtils.getProjectName(config));
		}

		Iterable<IQDELaunchParticipant> regParticipants = IQDELaunchParticipantRegistry.INSTANCE.getParticipants();
		Iterator<IQDELaunchParticipant> iter = regParticipants.iterator();

		// Registry order is kept, and only participants that report themselves enabled for this
		// launch, project and session type are returned.
		while (iter.hasNext()) {
			IQDELaunchParticipant p = iter.next();
			if (p.isEnabled(launch, project, sessionType))
				participants.add(p);
		}

		return participants;
	}

	/**
	 * Gets list of arguments to be set for the inferior process.
	 * 
	 * @param launch
	 * @return
	 */
	public static List<String> getLaunchParticipantsArguments(ILaunch launch, ILaunchConfiguration config,
			QDELaunchSessionType sessionType) throws CoreException {
		List<IQDELaunchParticipant> participants = getLaunchParticipants(launch, null, config, sessionType);
		List<String> args = new ArrayList<>();
		Iterator<IQDELaunchParticipant> iterParticipant = participants.iterator();

		// Arguments from each enabled participant are concatenated in participant order.
		while (iterParticipant.hasNext()) {
			args.addAll(iterParticipant.next().getApplicationArguments(launch));

		}
		return args;
	}

	/**
	 * Method notifyParticipants.
	 * 
	 * @param launch
	 * @param stage
	 * @throws CoreException
	 */
	public static void notifyParticipants(ILaunchConfiguration config, ILaunch launch,
			IQDELaunchParticipant.LaunchStage stage, ITargetConfiguration targetConfiguration,
			QDELaunchSessionType sessionType, IProgressMonitor monitor) throws CoreException {

		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(CDebugUtils.getProjectName(config));
		List<IQDELaunchParticipant> participants = getLaunchParticipants(launch, project, config, sessionType);

		Iterator<IQDELaunchParticipant> iter = participants.iterator();

		// Participants are called one after another with no catch, so an exception stops the
		// remaining ones. This differs from notifyDelegates, which gathers errors.
		while (iter.hasNext()) {
			IQDELaunchParticipant participant = iter.next();
			participant.handleLaunchStageChange(launch, project, targetConfiguration, stage, monitor);
		}
	}

	/**
	 * Method terminateLaunch.
	 * 
	 * @param project
	 * @param activeTarget
	 */
	public static void terminateLaunch(IProject project, ITargetModel activeTarget) {

		ILaunch[] activeLaunches = DebugPlugin.getDefault().getLaunchManager().getLaunches();

		for (ILaunch element : activeLaunches) {
			// Only running launches of the given project are considered. QDE launches are stopped
			// only when their connection equals the active target's connection, while other launch
			// types of that project are stopped whatever their target. Errors are ignored for each
			// launch separately.
			if (!element.isTerminated()) {
				ILaunchConfiguration configuration = element.getLaunchConfiguration();
				try {
					String projectName = CDebugUtils.getProjectName(configuration);
					if (projectName != null && projectName.equals(project.getName())) {
						if (element instanceof IQDELaunch) {
							ITargetConnection targetConnection = ((IQDELaunch) element).getTargetConnection();
							if (((Object) activeTarget.getConnection()).equals(targetConnection)) {
								element.terminate();
							}
						} else {
							element.terminate();
						}
					}
				} catch (CoreException e) {
				}
			}
		}
	}

	/**
	 * Method getLaunchBinary.
	 * 
	 * @param config
	 * @return IBinary
	 * @throws CoreException
	 */
	public static IBinary getLaunchBinary(ILaunchConfiguration config) throws CoreException {

		IBinary result = null;
		try {
			ICProject cProject = getCProject(config);
			if (cProject != null) {
				String progName = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", (String) null); //$NON-NLS-1$

				// The program name goes through variable substitution before the workspace lookup.
				IResource resource = findFileInProject(progName, cProject.getProject());
				if (resource != null) { // force refresh in case it wasn't done
										// already.
					resource.refreshLocal(IResource.DEPTH_ONE, null);

					ICElement element = cProject.findElement(resource.getProjectRelativePath());
					if (element != null) {
						if (element.getElementType() == ICElement.C_BINARY) {
							result = (IBinary) element;
						}
					}
				}
			}
		} catch (CModelException e) {
			// 979: the element does not exist
			if ((e.getStatus() == null) || (e.getStatus().getCode() != 979)) {
				throw new CoreException(e.getStatus());
			}
		}
		return result;

	} // End of getLaunchBinary

	/**
	 * Method findFileInProject.
	 * 
	 * @param file
	 * @param project
	 * @return IFile
	 */
	public static IFile findFileInProject(File file, IProject project) {

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile[] findFilesForLocationURI = root.findFilesForLocationURI(file.toURI(), 10);
		// The first location match in the given project wins; a null project accepts the first
		// match of all. Without one, the file's string form is tried as a project member path.
		for (int i = 0; i < findFilesForLocationURI.length; i++) {
			IFile iFile = findFilesForLocationURI[i];
			if (project == null || iFile.getProject().equals(project)) {
				return iFile;
			}
		}
		IResource element = project.findMember(file.toString());
		if (element instanceof IFile)
			return (IFile) element;
		return null;

	} // End of findFileInProject

	/**
	 * Method findFileInProject.
	 * 
	 * @param spath
	 * @param project
	 * @return IResource
	 */
	public static IResource findFileInProject(String spath, IProject project) {

		IPath path = getResolvedPath(spath);
		return findFileInProject(path.toFile(), project);

	} // End of findFileInProject

	/**
	 * Method getCPUVariant.
	 * 
	 * @param binary
	 * @return String
	 * @throws CoreException
	 */
	@SuppressWarnings("restriction")
	public static String getCPUVariant(IAdaptable binary) throws CoreException {
		// Null input raises a CoreException. The IBinary adapter is preferred, with IBinaryObject
		// as the second choice; if neither is available, IllegalArgumentException is thrown.
		if (binary == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", //$NON-NLS-1$
					"binary object cannot be null")); //$NON-NLS-1$
		}
		IBinaryParser.IBinaryObject debug;
		IBinary model = binary.getAdapter(IBinary.class);
		String cpuName;
		boolean isLE;
		IPath path;
		if (model != null) {
			cpuName = model.getCPU();
			isLE = model.isLittleEndian();
			path = model.getPath();
		} else {
			debug = binary.getAdapter(IBinaryParser.IBinaryObject.class);
			if (debug != null) {
				cpuName = debug.getCPU();
				isLE = debug.isLittleEndian();
				path = debug.getPath();
			} else {
				throw new IllegalArgumentException("Cannot adapt binary to IBinary or IBinaryParser.IBinaryObject."); //$NON-NLS-1$
			}
		}
		TargetCPU cpu = TargetCPU.forKey(cpuName);
		// The default result is the CPU's little- or big-endian variant key.
		TargetCPU.Variant result = (isLE) ? cpu.le() : cpu.be();
		// cpuVariant is the default
		String cpuVariant = result.key();
		if (path != null) {
			IPath variantFolder = path.removeLastSegments(1);
			// The binary's parent folder name is parsed as a variant only when that folder path
			// has more than one segment. A valid spec overrides the default, and for little-endian
			// ARM an invalid name gives the V7 little-endian key.
			if (variantFolder.segmentCount() > 1) {
				VariantSpec variant = new VariantSpec(cpu, variantFolder.lastSegment());
				if (variant.isValid()) {
					cpuVariant = variant.cpuVariant(cpu).key();
				} else if ((cpu == TargetCPU.ARM) && isLE) {
					cpuVariant = TargetCPU.keyForVariant(cpu, TargetCPU.Endian.LITTLE,
							Arrays.asList(TargetCPU.CPUVariant.V7));
				}
			}
		}
		return cpuVariant;

	} // End of getCPUVariant

	/**
	 * Method downloadDebugFrames.
	 * 
	 * @param config
	 * @param launch
	 * @param monitor
	 * @throws CoreException
	 */
	public static void downloadDebugFrames(ILaunchConfiguration config, IQDELaunch launch, IProgressMonitor monitor)
			throws CoreException {
		String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Does nothing for a blank project name or when no debug_frames.zip exists under the
		// runtime's variant folder.
		if (StringUtil.isBlank(projectName)) {
			return;
		}

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IPath qnxTarget = QNXIdePlugin.getQnxCurrentRuntimePath(project);
		String cpuArch = getCPUVariant(getLaunchBinary(config));

		File debugFrameFile = qnxTarget.append(cpuArch).append("debug_frames.zip").toFile(); //$NON-NLS-1$
		if (debugFrameFile.exists()) {
			TargetServiceFile fileService = launch.getFileService();
			try {
				boolean exists = true;
				try {
					// A stat error counts as absent, so the archive is uploaded whenever the debug
					// directory cannot be confirmed to exist.
					exists = fileService.stat("/accounts/devuser/debug") != null;
				} catch (IOException e) {
					exists = false;
				}
				if (!exists) {
					// transfer
					transferFile(fileService, debugFrameFile, new Path("/accounts/devuser/debug_frames.zip"), monitor);
					// unzip
					fileService.mkdir("/accounts/devuser/debug", 511);
					TargetServiceLaunch launchService = launch.getLaunchService();
					// Reuses the launch's shared launch service and replaces the command and
					// working directory set on it.
					launchService.setWorkingDir("/accounts/devuser/debug");
					launchService.setCommand("unzip", "unzip -qq /accounts/devuser/debug_frames.zip");
					BufferedReader reader = new BufferedReader(new InputStreamReader(new TargetProcess(launchService)
							.getInputStream()));
					// while the input stream has data, keep reading
					// need to read as, otherwise the remaining data gets lost and shows up in the console
					while (reader.readLine() != null) {
					}
					// remove source
					fileService.rm("/accounts/devuser/debug_frames.zip");
				}
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", e
						.getLocalizedMessage(), e));
			}
		}
	} // End of downloadDebugFrames

	/**
	 * These names build a source lookup memento holding one absolute-path container, with
	 * duplicate lookup turned off.
	 */
	private static final String DIRECTOR_ROOT_NODE = "sourceLookupDirector"; //$NON-NLS-1$
	private static final String CONTAINERS_NODE = "sourceContainers"; //$NON-NLS-1$
	private static final String DUPLICATES_ATTR = "duplicates"; //$NON-NLS-1$
	private static final String CONTAINER_NODE = "container"; //$NON-NLS-1$
	private static final String CONTAINER_TYPE_ATTR = "typeId"; //$NON-NLS-1$
	private static final String CONTAINER_MEMENTO_ATTR = "memento"; //$NON-NLS-1$
	private static final String CONTAINER_TYPE_ID = "org.eclipse.cdt.debug.core.containerType.absolutePath"; //$NON-NLS-1$
	private static final String CDT_SOURCE_LOCATOR = "org.eclipse.cdt.debug.core.sourceLocator"; //$NON-NLS-1$

	/**
	 * Method initializeSourceLookupLocator.
	 * 
	 * @param config
	 */
	public static void initializeSourceLookupLocator(ILaunchConfigurationWorkingCopy config) {
		String memento = null;
		try {
			// Builds a sourceLookupDirector root with a sourceContainers child whose one container
			// has the absolute-path type. If building or serializing throws, neither attribute is
			// set and the error is only logged.
			Document doc = DebugPlugin.newDocument();
			Element rootNode = doc.createElement(DIRECTOR_ROOT_NODE);
			doc.appendChild(rootNode);
			Element pathNode = doc.createElement(CONTAINERS_NODE);
			pathNode.setAttribute(DUPLICATES_ATTR, String.valueOf(false));
			rootNode.appendChild(pathNode);
			Element node2 = doc.createElement(CONTAINER_NODE);
			node2.setAttribute(CONTAINER_TYPE_ATTR, CONTAINER_TYPE_ID);
			node2.setAttribute(CONTAINER_MEMENTO_ATTR, "AbsolutePath");
			pathNode.appendChild(node2);
			memento = DebugPlugin.serializeDocument(doc);
			config.setAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, memento);
			config.setAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, CDT_SOURCE_LOCATOR);
		} catch (CoreException e) {
			QDEDebugCorePlugin.log(e.getStatus());
		}

	} // End of initializeSourceLookupLocator

	/**
	 * Method terminateRemoteProcess.
	 * 
	 * @param launch
	 * @throws CoreException
	 */
	public static void terminateRemoteProcess(IQDELaunch launch) throws CoreException {
		TargetServiceCntl ctlservice = launch.getControlService();
		int pid;
		try {
			// The pid comes from the launch service and signal number 15 is sent through the
			// launch's control service. An IOException becomes a CoreException without a cause.
			pid = launch.getLaunchService().getPid();
			ctlservice.kill(pid, 15);

		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core",
					"Unable to terminate remote process"));
		}

	}
}
