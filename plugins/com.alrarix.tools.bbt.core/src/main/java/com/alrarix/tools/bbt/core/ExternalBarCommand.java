package com.alrarix.tools.bbt.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Helpers for launching a BAR command and parsing the results.
 */
public class ExternalBarCommand {
	/**
	 * The result of a BAR command, e.g. actual output and resulting status. The
	 * {@link #getReturnValues(String)} method can be used to query key-value
	 * pairs from the command output if the command lists any as part of its
	 * output.
	 */
	public static class BarCommandResult {
		private String output;
		private String command;
		private Map<String, List<String>> returnValues;

		private IStatus status;

		/**
		 * Create a result object where the status is always <code>OK</code>.
		 * 
		 * @param command
		 * @param output
		 */
		public BarCommandResult(final String command, final String output) {
			this(command, output, getReturnValuesFromOutput(output), Status.OK_STATUS);
		}

		/**
		 * Create a result object, the output string provided is parsed for
		 * return values.
		 * 
		 * @param command
		 * @param output
		 * @param status
		 */
		public BarCommandResult(final String command, final String output,
				final IStatus status) {
			this(command, output, getReturnValuesFromOutput(output), status);
		}

		/**
		 * Create a result object.
		 * 
		 * @param command
		 * @param output
		 * @param results
		 * @param status
		 */
		public BarCommandResult(final String command, final String output,
				Map<String, List<String>> results, final IStatus status) {
			this.command = command;
			this.output = output;
			// The map is copied but the value lists inside it are shared with the caller's map.
			this.returnValues = new HashMap<String, List<String>>(results);
			this.status = status;
		}

		/**
		 * Get the result set for a key provided in the output.
		 * 
		 * @param key
		 *            The key corresponding to the result set to query for.
		 * @return An unmodifiable list of values corresponding to the key
		 *         provided.
		 */
		public List<String> getReturnValues(String key) {
			List<String> results = returnValues.get(key);
			if (results == null) {
				// A key absent from the output yields an empty list, never null.
				results = Collections.emptyList();
			}
			// Wrapped so callers cannot change the lists stored in returnValues.
			return Collections.unmodifiableList(results);
		}

		public String getOutput() {
			return this.output;
		}

		public String getCommand() {
			return this.command;
		}

		public IStatus getStatus() {
			return this.status;
		}

		/**
		 * Lets verification replace the OK status after the output has been parsed.
		 */
		public void setStatus(IStatus status) {
			this.status = status;
		}
	}

	/**
	 * Return the path to the SDK tool to invoke
	 * 
	 * @param sdkPath
	 *            Path to the SDK
	 * @param name
	 *            The name of the bin file, e.g. blackberry-debugtokenrequest
	 * @return The path of the tool in the SDK's bin directory
	 */
	protected static IPath getBinProgPath(IPath sdkPath, String name) {
		// Example: SDK path /opt/sdk and name blackberry-deploy give
		// /opt/sdk/bin/blackberry-deploy, and on Windows /opt/sdk/bin/blackberry-deploy.bat.
		Path bin = new Path(sdkPath.toPortableString());
		bin = (Path) bin.append("/bin");

		IPath adt = bin.addTrailingSeparator().append(name);

		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			adt = adt.addFileExtension("bat"); //$NON-NLS-1$
		}
		return adt;
	}

	/**
	 * Parse the output of a BAR like command and return any key-value pairs
	 * found in the output, given as "key::value" lines. For
	 * example, if:<br>
	 * result::Installed<br>
	 * result::Launched<br>
	 * path::foobar
	 * 
	 * is the output text, then [{result}:{Installed, Launched}, [{path}:
	 * foobar]] will be returned
	 * 
	 * @param output
	 *            Any type of stdout/stderr from the output of a BAR command
	 * @return The values found, grouped by key
	 */
	protected static Map<String, List<String>> getReturnValuesFromOutput(
			String output) {

		Map<String, List<String>> results = new HashMap<String, List<String>>();

		// Null output gives an empty map, so getReturnValues still works.
		if (output == null) {
			return results;
		}

		// Accepts "\r\n", "\n" or a lone "\r" as line endings.
		String[] outputLines = output.split("\r?\n|\r");
		for (String line : outputLines) {
			// Only lines with exactly one "::" count: "a::b::c" and lines without "::" are
			// skipped, and so is "key::", because split drops the trailing empty string.
			String[] lineResults = line.split("::");
			if (lineResults.length == 2) {
				List<String> values = results.get(lineResults[0]);
				if (values == null) {
					values = new ArrayList<String>();
					results.put(lineResults[0], values);
				}
				// Values keep their output order, and repeated values are kept.
				values.add(lineResults[1]);
			}
		}

		return results;
	}
}
