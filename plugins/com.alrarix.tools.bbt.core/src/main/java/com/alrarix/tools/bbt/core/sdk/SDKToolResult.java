package com.alrarix.tools.bbt.core.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Object that holds the results from running an SDK tool.
 * 
 */
public class SDKToolResult {

	private String output;
	private String command;
	private Map<String, List<String>> returnValues;
	private IStatus status;

	/**
	 * Constructor. Populates the return values from the output parameter by
	 * parsing '::' characters
	 * 
	 * @param command
	 *            The command that was run to generate the output
	 * @param output
	 *            The output generated from the command
	 */
	public SDKToolResult(String command, String output) {
		this(command, output, getReturnValuesFromOutput(output), Status.OK_STATUS);
	}

	/**
	 * Constructor. Populates the return values from the output parameter by
	 * parsing '::' characters
	 * 
	 * @param command
	 *            The command that was run to generate the output
	 * @param output
	 *            The output generated from the command
	 * @param status
	 *            The return status of the client
	 * 
	 */
	public SDKToolResult(String command, String output, IStatus status) {
		this(command, output, getReturnValuesFromOutput(output), status);
	}

	/**
	 * Constructor. Uses the given map of return values.
	 * 
	 * @param command
	 *            The command that was run to generate the output
	 * @param output
	 *            The output generated from the command
	 * @param returnValues
	 *            A map of return values
	 * @param status
	 *            The return status of the client
	 */
	public SDKToolResult(String command, String output, Map<String, List<String>> returnValues, IStatus status) {
		this.command = command;
		this.output = output;
		// The map is copied shallowly, so later changes to the caller's map are not seen, but the
		// value lists are shared. A null map throws NullPointerException.
		this.returnValues = new HashMap<String, List<String>>(returnValues);
		this.status = status;
	}

	/**
	 * Return a list of return values for a given return name
	 * 
	 * @param returnName
	 *            The return name to get the values for
	 * @return The list of values attached to the return name. Singleton values
	 *         will have a size of 1. Multi valued return names will have a size
	 *         >= 1. Return names that have no results will return an empty
	 *         list.
	 */
	public List<String> getReturnValues(String returnName) {
		List<String> results = returnValues.get(returnName);
		if (results == null)
			results = Collections.emptyList();
		// A name with no values gives an empty list. All returned lists are read-only views.
		return Collections.unmodifiableList(results);
	}

	/**
	 * @return The output from an SDK client command
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @return The command that was run
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @return The status returned by the client
	 */
	public IStatus getStatus() {
		return status;
	}

	/**
	 * Set the status returned by the client.
	 * 
	 * @param status
	 *            The status to set
	 */
	public void setStatus(IStatus status) {
		this.status = status;
	}

	/**
	 * @param output
	 *            The output to parse
	 * @return A map of return values
	 */
	static private Map<String, List<String>> getReturnValuesFromOutput(String output) {
		HashMap<String, List<String>> results = new HashMap<String, List<String>>();
		// Null output gives an empty map rather than an error.
		if (output == null) {
			return results;
		}

		// Lines may end in CRLF, LF or CR, so output from any host platform splits the same way.
		String outputLines[] = output.split("\r?\n|\r"); //$NON-NLS-1$

		for (String line : outputLines) {
			// Only lines of the form "name::value" count. "a::b::c" yields three parts and "a::"
			// yields one part, because split drops trailing empty strings, so both are skipped.
			String lineResults[] = line.split("::"); //$NON-NLS-1$
			if (lineResults.length == 2) {
				List<String> values = results.get(lineResults[0]);
				if (values == null) {
					values = new ArrayList<String>();
					results.put(lineResults[0], values);
				}
				// A repeated name gathers its values in output order. For example, "x::1" then
				// "x::2" gives x mapped to [1, 2].
				values.add(lineResults[1]);
			}
		}

		return results;
	}

	/**
	 * 
	 * @return The code of the current status
	 */
	public int getReturnCode() {
		// The status must be non-null here, or this throws NullPointerException.
		return status.getCode();
	}
}
