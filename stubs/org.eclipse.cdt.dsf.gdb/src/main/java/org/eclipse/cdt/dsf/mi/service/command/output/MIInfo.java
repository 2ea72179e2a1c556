/*
 * Stand-in for CDT's MIInfo (CDT is not served): the parsed result of a gdb command.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIInfo {
	private final MIOutput output;

	public MIInfo(MIOutput output) {
		this.output = output;
	}

	public MIOutput getMIOutput() {
		return output;
	}

	public boolean isError() {
		return output != null && "error".equals(output.getResultClass()); //$NON-NLS-1$
	}
}
