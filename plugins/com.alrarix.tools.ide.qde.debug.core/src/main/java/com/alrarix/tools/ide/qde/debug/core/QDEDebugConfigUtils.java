package com.alrarix.tools.ide.qde.debug.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.DebugCoreMessages;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Utility methods to retrieve project properties from a launch configuration
 */
public class QDEDebugConfigUtils {

	/**
	 * Returns null when no program is set. A relative path is taken as relative to the C project
	 * and turned into a filesystem location.
	 */
	public static IPath getProgramPath(ILaunchConfiguration config) throws CoreException {
		ICProject project = AbstractCLaunchDelegate.getCProject(config);

		IPath programPath = AbstractCLaunchDelegate.getProgramPath(config);
		if (programPath == null || programPath.isEmpty()) {
			return null;
		}

		// convert from a workspace relative path to a filesystem path
		if (!programPath.isAbsolute()) {
			IFile wsProgramPath = project.getProject().getFile(programPath);
			programPath = wsProgramPath.getLocation();
		}

		return programPath;
	}

	/**
	 * Any debugger name other than the plain default "gdb" is returned as configured. Only the
	 * default leads to a CPU-specific debugger found from the program's ELF header. An unreadable
	 * attribute falls back to the default.
	 */
	public static String getGdbPath(ILaunchConfiguration config) throws CDIException, CoreException {
		String gdb = "gdb"; 
		// the launch configuration may not have the attribute
		try {
			gdb = config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "gdb");
		}
		catch (CoreException e) {
		}
		if (!gdb.equals("gdb")) {
			return gdb;
		}
		ICProject project =  AbstractCLaunchDelegate.getCProject(config);
		return makeGdbPath(project.getProject(), getProgramPath(config));
	}

	public static String makeGdbPath(IProject project, IPath path) throws CDIException {
		String cpuName = null;
		if (path == null) {
			throw new CDIException("Create session: no program set");
		}
		try {
			cpuName = Elf.getAttributes(path.toOSString()).getCPU();
		} catch (IOException e) {
			throw new CDIException("Create session: error reading ELF attributes. Reason:" + e.getMessage());
		}
		try {
			// The binary name is built from the ELF CPU name, e.g. CPU "arm" gives "ntoarm-gdb".
			String gdb = QNXIdePlugin.getBinaryFullpath(project , "nto"
				+ cpuName + "-gdb");
			return gdb;
		} catch (FileNotFoundException e) {
			throw new CDIException("Create session: " + e.getMessage());
		}
	}
	
	/**
	 * Tries each binary parser configured on the project, and the first one that yields an
	 * executable wins. A parser that fails to be created is skipped.
	 */
	public static IBinaryParser.IBinaryExecutable getBinary(IFile file) throws CoreException {
		IProject project = file.getProject();
		ICExtensionReference[] binaryParsersExt = CCorePlugin.getDefault().getBinaryParserExtensions(
				project);
		IBinaryParser.IBinaryExecutable exe;
		IBinaryParser parser = null;
		for (int i = 0; i < binaryParsersExt.length; i++) {
			try {
				parser = (IBinaryParser) binaryParsersExt[i].createExtension();
				exe = getBinaryExecutable(file.getLocation(), parser);
				if (exe == null) {
					continue;
				}
				return exe;
			} catch (CoreException e) {
			}
		}
		// Previous loop failed try the old way.
		if (parser == null) {
			parser = new QDEElfParser();
			exe = getBinaryExecutable(file.getLocation(), parser);
			if (exe != null) {
				return exe;
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, CDebugCorePlugin.getUniqueIdentifier(), -1,
				DebugCoreMessages.getString("CDIDebugModel.0"), null)); //$NON-NLS-1$
	}
	
	/**
	 * Returns null for a null parser, an unreadable file, or any binary kind other than an
	 * executable.
	 */
	static public IBinaryParser.IBinaryExecutable getBinaryExecutable(IPath file, IBinaryParser parser) {
		if (parser == null) {
			return null;
		}
		try {
			IBinaryParser.IBinaryFile exe = parser.getBinary(file);
			if (!(exe instanceof IBinaryParser.IBinaryExecutable)) {
				return null;
			}
			return (IBinaryParser.IBinaryExecutable)exe;
		} catch (IOException e) {
			// Ignore
		}
		return null;
	}	
	


	private static final String QCONN_TYPE = "com.alrarix.tools.ide.target.qconn"; //$NON-NLS-1$

	/**
	 * Processes started through qconn can be given a priority and a scheduling policy.
	 */
	public static boolean supportsPriorityAndScheduling(ITargetConnection connection) {
		return isQConnTarget(connection);
	}

	/**
	 * On qconn targets the debugger needs the shared library symbols bound when the program
	 * starts (LD_BIND_NOW).
	 */
	public static boolean requiresEarlySymbolLoading(ITargetConnection connection) {
		return isQConnTarget(connection);
	}

	/**
	 * @return the temporary directory on the target of the launch configuration (its
	 *         {@link IQDELaunchConfigurationConstants#ATTR_TARGET_NAME} connection)
	 */
	public static String getTargetTmpDir(ILaunchConfiguration config) {
		ITargetConnection connection = null;
		try {
			String targetName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, (String) null);
			if (targetName != null)
				connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		} catch (CoreException e) {
			// no target named: the default applies
		}
		return getTargetTmpDir(connection);
	}

	/**
	 * @return the temporary directory the target reports (TMPDIR), "/tmp" when it reports none
	 */
	public static String getTargetTmpDir(ITargetConnection connection) {
		String dir = connection == null ? null : connection.getAttribute("TMPDIR"); //$NON-NLS-1$
		return dir == null || dir.length() == 0 ? "/tmp" : dir; //$NON-NLS-1$
	}

	private static boolean isQConnTarget(ITargetConnection connection) {
		return connection != null && connection.getTargetConfiguration() != null
				&& connection.getTargetConfiguration().getType().matchesType(QCONN_TYPE);
	}

	/**
	 * @return the environment of the launch configuration (added to or replacing the IDE's), or
	 *         null for the IDE's own environment
	 */
	public static String[] getLaunchEnvironment(ILaunchConfiguration config) throws CoreException {
		return DebugPlugin.getDefault().getLaunchManager().getEnvironment(config);
	}
}
