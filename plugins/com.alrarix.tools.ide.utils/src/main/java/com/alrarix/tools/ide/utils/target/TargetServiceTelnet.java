/*
 * Starts telnetd on the target through a TargetServiceLaunch that shares this object's socket. If
 * that launch fails, it disposes what was set up and switches this binary to the telnet service
 * instead. dispose sends hangup and then terminate to the launched pid through a TargetServiceCntl
 * before the base disposal runs.
 */
package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * Starts telnetd on the target through the launch service, falling back to
 * the telnet service when the launch fails.
 */

public class TargetServiceTelnet extends TargetBinary {

	private TargetServiceLaunch tsl;

	public TargetServiceTelnet(QConnSocket qcs) throws IOException {
		this((IQConnDescriptor) qcs);
	}

	public TargetServiceTelnet(IQConnDescriptor qcd) throws IOException {
		super(qcd);
		tsl = new TargetServiceLaunch(qcs);
		// The launch helper must use the same socket as qcs, because dispose signals its pid
		// through a TargetServiceCntl built on qcs.
		if (!tsl.getQConnSocket().equals(qcs)) {
			throw new QConnException(
					"Internal error in TargetLaunch/TargetBinary/TargetTelnet");
		}
		try {
			tsl.startCommand("telnetd");
		} catch (IOException io) {
			dispose();
			try {
				setService("telnet");
			} catch (Exception e) {
				// The launch error comes first and the service error second, separated by a blank
				// line.
				throw new IOException(io.getMessage() + "\n\n" + e.getMessage());
			}
		}
	}

	public void dispose() {
		try {
			if (tsl != null) {
				TargetServiceCntl tsc = new TargetServiceCntl(qcs);
				try {
					tsc.kill(tsl.getPid(), 1 /* SIGHUP */);
					tsc.kill(tsl.getPid(), 15 /* SIGTERM */);
				} finally {
					tsc.dispose();
				}

			}
		} catch (IOException e) {

		} finally {
			super.dispose();
		}
	}
}
