/*
 * Stand-in for CDT's Session (CDT is not served): a gdb debugger session with its one target.
 */
package org.eclipse.cdt.debug.mi.core.cdi;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;

public class Session implements ICDISession {
	private final MISession miSession;
	private final Target[] targets;
	private final SharedLibraryManager sharedLibraryManager;
	private ICDISessionConfiguration configuration;

	public Session(MISession miSession) {
		this.miSession = miSession;
		this.targets = new Target[] { new Target(this, miSession) };
		this.sharedLibraryManager = new SharedLibraryManager(this);
	}

	@Override
	public Target[] getTargets() {
		return targets;
	}

	/** gdb, as a launch shows the debugger: the session reads its output, so this view of it has none. */
	@Override
	public Process getSessionProcess() {
		Process gdb = miSession.getSessionProcess();
		return new Process() {
			@Override
			public OutputStream getOutputStream() {
				return OutputStream.nullOutputStream();
			}

			@Override
			public InputStream getInputStream() {
				return InputStream.nullInputStream();
			}

			@Override
			public InputStream getErrorStream() {
				return InputStream.nullInputStream();
			}

			@Override
			public int waitFor() throws InterruptedException {
				return gdb.waitFor();
			}

			@Override
			public int exitValue() {
				return gdb.exitValue();
			}

			@Override
			public void destroy() {
				terminate();
			}
		};
	}

	@Override
	public ICDISessionConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ICDISessionConfiguration configuration) {
		this.configuration = configuration;
	}

	public SharedLibraryManager getSharedLibraryManager() {
		return sharedLibraryManager;
	}

	@Override
	public void terminate() {
		miSession.terminate();
	}
}
