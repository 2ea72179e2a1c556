/*
 * Stand-in for CDT's SharedLibraryManager (CDT is not served): sets how gdb treats shared libraries (search path, symbol loading, stops).
 */
package org.eclipse.cdt.debug.mi.core.cdi;

import java.io.File;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;

public class SharedLibraryManager extends SessionObject {
	public SharedLibraryManager(Session session) {
		super(session);
	}

	private static String onOff(boolean b) {
		return b ? "on" : "off"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setAutoLoadSymbols(Target target, boolean set) throws CDIException {
		target.post("set auto-solib-add " + onOff(set)); //$NON-NLS-1$
	}

	public void setStopOnSolibEvents(Target target, boolean set) throws CDIException {
		target.post("set stop-on-solib-events " + (set ? 1 : 0)); //$NON-NLS-1$
	}

	/** Pending breakpoints on; gdb's stops at shared library events are then only there to set them. */
	public void setDeferredBreakpoint(Target target, boolean set) throws CDIException {
		target.post("set breakpoint pending " + onOff(set)); //$NON-NLS-1$
		target.getMISession().setResumeAtLibraryEvents(set);
	}

	public void setSharedLibraryPaths(Target target, String[] paths) throws CDIException {
		target.post("set solib-search-path " + String.join(File.pathSeparator, paths)); //$NON-NLS-1$
	}

	/** The search path gdb has now ("show solib-search-path"). */
	public String[] getSharedLibraryPaths(Target target) throws CDIException {
		try {
			CLICommand cmd = new CLICommand("show solib-search-path"); //$NON-NLS-1$
			target.getMISession().postCommand(cmd);
			cmd.getMIInfo();
			for (String line : cmd.getMIOutput().getConsoleLines()) {
				int is = line.indexOf(" is \""); //$NON-NLS-1$
				if (is >= 0) {
					String value = line.substring(is + 5, line.lastIndexOf('"'));
					return value.isEmpty() ? new String[0] : value.split(File.pathSeparator);
				}
			}
			return new String[0];
		} catch (MIException e) {
			throw new CDIException(e.getMessage());
		}
	}

	/** Loads the symbols of the named libraries ("sharedlibrary <name>"). */
	public void autoLoadSymbols(File[] libs) throws CDIException {
		for (Target t : getSession().getTargets())
			for (File lib : libs)
				t.post("sharedlibrary " + lib.getName()); //$NON-NLS-1$
	}
}
