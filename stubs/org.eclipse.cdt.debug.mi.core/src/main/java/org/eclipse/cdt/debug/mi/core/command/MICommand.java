/*
 * Stand-in for CDT's MICommand (CDT is not served): a command sent to gdb (an MI or CLI command line) and its answer.
 */
package org.eclipse.cdt.debug.mi.core.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

public class MICommand {
	protected String operation;
	protected final String miVersion;
	private final List<String> parameters = new ArrayList<>();
	private MIOutput output;

	public MICommand(String miVersion, String operation) {
		this(miVersion, operation, null);
	}

	public MICommand(String miVersion, String operation, String[] params) {
		this.miVersion = miVersion;
		this.operation = operation;
		if (params != null)
			parameters.addAll(Arrays.asList(params));
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String[] getParameters() {
		return parameters.toArray(new String[0]);
	}

	/** The command line sent to gdb (without the token). */
	public String getCommandLine() {
		StringBuilder b = new StringBuilder(operation);
		for (String p : parameters) {
			b.append(' ');
			b.append(p.contains(" ") && !p.startsWith("\"") ? '"' + p.replace("\"", "\\\"") + '"' : p); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return b.toString();
	}

	public MIOutput getMIOutput() {
		return output;
	}

	public void setMIOutput(MIOutput output) {
		this.output = output;
	}

	public MIInfo getMIInfo() throws MIException {
		MIInfo info = output == null ? null : new MIInfo(output);
		if (info != null && info.isError())
			throwMIException(info, output);
		return info;
	}

	protected void throwMIException(MIInfo info, MIOutput out) throws MIException {
		throw new MIException(info.getErrorMsg(), String.join("\n", out.getConsoleLines())); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getCommandLine();
	}
}
