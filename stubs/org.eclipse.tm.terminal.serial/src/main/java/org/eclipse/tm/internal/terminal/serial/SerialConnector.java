/*
 * Stand-in for the TM terminal's serial connector (org.eclipse.tm.terminal.serial), which no
 * registry serves: a serial or pseudo-terminal device of this machine, opened through the
 * javax.comm stand-in. Settings: device[:baud], e.g. /dev/ttyS0:115200.
 */
package org.eclipse.tm.internal.terminal.serial;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.LinuxSerialDriver;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorImpl;

public class SerialConnector extends TerminalConnectorImpl {
	private String device = "/dev/ttyS0"; //$NON-NLS-1$
	private int baud = 115200;
	private SerialPort port;

	public String getSettingsSummary() {
		return device + ":" + baud; //$NON-NLS-1$
	}

	public void setSettings(String summary) {
		int colon = summary.lastIndexOf(':');
		device = (colon < 0 ? summary : summary.substring(0, colon)).trim();
		if (colon >= 0)
			baud = Integer.parseInt(summary.substring(colon + 1).trim());
	}

	protected void open() throws IOException {
		port = (SerialPort) new LinuxSerialDriver().getCommPort(device, CommPortIdentifier.PORT_SERIAL);
		if (port == null)
			throw new IOException(device + " cannot be opened"); //$NON-NLS-1$
		try {
			port.setSerialPortParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			port.close();
			throw new IOException(e.getMessage());
		}
		setStreams(port.getInputStream(), port.getOutputStream());
	}

	protected void close() {
		port.close();
	}
}
