package com.alrarix.tools.bbt.internal.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.internal.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * An object model representation of the ADT tool.
 */
public class ADTTool {

	private final IPath airSDKPath;

	/**
	 * Create a new instance on the given SDK path
	 * 
	 * @param airSDKPath
	 */
	public ADTTool(IPath airSDKPath) {
		// Fails early so getTool() never dereferences a null SDK path.
		if (airSDKPath == null) {
			throw new IllegalArgumentException("null airSDKPath"); //$NON-NLS-1$
		}
		this.airSDKPath = airSDKPath;
	}

	/**
	 * Get the name of the ADT tool.
	 * 
	 * @return
	 */
	public String getToolName() {
		return "adt"; //$NON-NLS-1$
	}

	/**
	 * Get the path to the ADT tool file.
	 * 
	 * @return
	 */
	private IPath getTool() {
		// Resolves to <airSDKPath>/bin/adt. On Windows it becomes adt.bat, because there the tool
		// is launched through a batch file.
		IPath result = airSDKPath.append("bin").append(getToolName()); //$NON-NLS-1$

		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			result = result.addFileExtension("bat"); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Validate the ADT tool and return an appropriate status.
	 * 
	 * @return
	 */
	public IStatus validate() {
		IStatus result = Status.OK_STATUS;

		File adt = getTool().toFile();

		// Existence is checked first, so a missing file reports "no such file" rather than "not
		// executable".
		if (!adt.exists()) {
			result = BlackBerryTabletCorePlugin.createError(
					Messages.ADTTool_noSuchFile, adt.getAbsolutePath());
		} else if (!adt.canExecute()) {
			result = BlackBerryTabletCorePlugin.createError(
					Messages.ADTTool_notExecutable, adt.getAbsolutePath());
		}

		return result;
	}

	/**
	 * Build an ADT command line for packaging an ANE file with the given
	 * attributes. The working directory should be the project directory from
	 * which all paths passed in should be relative.
	 * 
	 * @param outputANE
	 *            ANE file to be created by the operation
	 * @param extensionXML
	 *            XML file containing ANE manifest (can be a template with
	 *            variable references)
	 * @param extensionSWC
	 *            SWC library file containing library-implementation and
	 *            library-default code for the AIR library.
	 * @param librarySWF
	 *            SWF for library code
	 * @param platformLibraries
	 *            list of other platform-specific libraries included within the
	 *            ANE
	 * @param workingDirectory
	 *            base directory within which all paths are defined (note: NOT
	 *            the ADT tool working directory)
	 * @param pmon
	 *            progress monitor
	 * @return status of the operation
	 */
	public SDKToolResult packageANE(File outputANE, File extensionXML,
			File extensionSWC, File librarySWF,
			Map<String, ? extends File> platformLibraries,
			File workingDirectory, IProgressMonitor pmon) {
		// validate tooling
		IStatus valid = validate();
		// Only ERROR severity or worse stops packaging. Warnings and infos fall through and the
		// tool still runs.
		if (valid.getSeverity() >= IStatus.ERROR) {
			return new SDKToolResult(getToolName(), null, valid);
		}

		// fundamental command line arguments
		List<String> command = new ArrayList<String>();
		command.add(getTool().toOSString());
		command.add("-package"); //$NON-NLS-1$
		command.add("-target"); //$NON-NLS-1$
		command.add("ane"); //$NON-NLS-1$
		// ADT runs in workingDirectory, so each file is passed relative to it where possible.
		command.add(normalize(outputANE, workingDirectory).getPath());
		command.add(normalize(extensionXML, workingDirectory).getPath());
		command.add("-swc"); //$NON-NLS-1$
		command.add(normalize(extensionSWC, workingDirectory).getPath());

		// build platform library specification for QNX (BlackBerry)
		for (Map.Entry<String, ? extends File> next : platformLibraries
				.entrySet()) {
			command.add("-platform"); //$NON-NLS-1$
			command.add(next.getKey());
			// The same library SWF is repeated for every platform entry. An empty map adds no
			// -platform arguments at all.
			command.add(normalize(librarySWF, workingDirectory).getPath());
			command.add(normalize(next.getValue(), workingDirectory).getPath());
		}

		// execute the command
		QnxProcessBuilder builder = new QnxProcessBuilder();

		try {
			int exitCode = builder.execute(command, workingDirectory, null,
					pmon);
			// A nonzero exit becomes an ERROR status. The status code is the exit code and the
			// message is the first output line.
			if (exitCode != 0) {
				return new SDKToolResult(
						command.toString(), builder.getOutput(), new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", exitCode, firstLine(builder.getOutput()), null)); //$NON-NLS-1$
			}
		} catch (InterruptedException e) {
			// An interruption is treated as user cancellation and is reported back through the
			// monitor.
			pmon.setCanceled(true);
			return new SDKToolResult(
					command.toString(), builder.getOutput(), Status.CANCEL_STATUS);
		} catch (IOException e) {
			return new SDKToolResult(
					command.toString(), builder.getOutput(), new Status(
							IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
							Messages.ADTTool_failed, e));
		}

		return new SDKToolResult(command.toString(), builder.getOutput());
	}

	/**
	 * Extract the first line of the given string.
	 * 
	 * @param errorOutput
	 * @return first line (or the default error message if the given string is
	 *         <code>null</code> or empty)
	 */
	protected String firstLine(String errorOutput) {
		if (errorOutput != null) {
			errorOutput = errorOutput.trim();
		}

		String result;

		if (errorOutput == null || errorOutput.length() == 0) {
			result = Messages.ADTTool_failed;
		} else {
			// get out the first line of the error output
			int newline = errorOutput.indexOf('\n');
			// After trim() the text cannot start with a newline, so a found index is always above
			// 0.
			if (newline > 0) {
				// normalize for Windows
				while (newline > 0 && errorOutput.charAt(newline - 1) == '\r') {
					// Drops any '\r' before the '\n'. For example, "bad arg\r\nusage..." yields
					// "bad arg".
					newline--;
				}

				result = errorOutput.substring(0, newline);
			} else {
				result = errorOutput;
			}
		}

		return result;
	}

	/**
	 * Make the given path relative to the given project path.
	 * 
	 * @param file
	 *            a file whose path should be normalized
	 * @param workingDirectory
	 *            the base directory relative to which we should express the
	 *            input path
	 * @return the path normalized relative to the project path
	 */
	protected final File normalize(File file, File workingDirectory) {
		String result = file.getAbsolutePath();
		String workPath = workingDirectory.getAbsolutePath();

		// The match is a prefix test on whole path segments. For example, "/w/p/out.ane" with workPath
		// "/w/p" becomes "out.ane". Paths outside workPath stay absolute.
		if (result.startsWith(workPath)
				&& (result.length() == workPath.length()
						|| workPath.endsWith(File.separator)
						|| result.startsWith(File.separator, workPath.length()))) {
			result = result.substring(workPath.length());
			if (result.startsWith(File.separator)) {
				result = result.substring(1);
			}
		}

		return new File(result);
	}
}
