/*
 * Stand-in for CDT's spawner ProcessFactory (CDT is not served): starts processes with
 * java.lang.Runtime.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.File;
import java.io.IOException;

public class ProcessFactory {
	private static final ProcessFactory INSTANCE = new ProcessFactory();

	public static ProcessFactory getFactory() {
		return INSTANCE;
	}

	/**
	 * Always starts a plain java.lang.Process, whereas CDT's factory returns a Spawner whenever
	 * its native library loads.
	 */
	public Process exec(String cmd) throws IOException {
		return Runtime.getRuntime().exec(cmd);
	}

	public Process exec(String[] cmdarray) throws IOException {
		return Runtime.getRuntime().exec(cmdarray);
	}

	public Process exec(String cmd, String[] envp) throws IOException {
		return Runtime.getRuntime().exec(cmd, envp);
	}

	public Process exec(String[] cmdarray, String[] envp) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp);
	}

	public Process exec(String cmd, String[] envp, File dir) throws IOException {
		return Runtime.getRuntime().exec(cmd, envp, dir);
	}

	public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp, dir);
	}
}
