/*
 * Stand-in for CDT's MIOutput (CDT is not served): gdb's answer to one command.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.ArrayList;
import java.util.List;

public class MIOutput {
	private final String resultClass;
	private final List<String> console = new ArrayList<>();

	public MIOutput(String resultClass, List<String> console) {
		this.resultClass = resultClass;
		this.console.addAll(console);
	}

	public String getResultClass() {
		return resultClass;
	}

	public List<String> getConsoleLines() {
		return console;
	}
}
