/*
 * Stand-in for the Java Communications API (javax.comm): a serial port of this machine (a
 * /dev/tty* or pseudo-terminal device) opened as a file. Line settings are handed on to stty.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A concrete port that hands each line setting to stty -F on the device and reads and writes the
 * device as plain files, whereas javax.comm declares SerialPort abstract for a driver to
 * implement.
 */
public class SerialPort extends CommPort {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private final FileInputStream in;
	private final FileOutputStream out;
	private volatile boolean closed;

	SerialPort(String device) throws IOException {
		name = device;
		try {
			stty("raw", "-echo");
		} catch (UnsupportedCommOperationException e) {
			throw new IOException(e.getMessage());
		}
		in = new FileInputStream(device);
		out = new FileOutputStream(device);
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		String[] par = { "-parenb", "parenb parodd -cmspar", "parenb -parodd -cmspar", "parenb parodd cmspar", "parenb -parodd cmspar" };
		if (parity < 0 || parity >= par.length)
			throw new UnsupportedCommOperationException("parity " + parity);
		// Any stop-bit value but STOPBITS_1 gives two stop bits, STOPBITS_1_5 included. The data
		// bits and baud rate are not checked here, so only stty rejects them.
		stty((baudrate + " cs" + dataBits + (stopBits == STOPBITS_1 ? " -cstopb " : " cstopb ") + par[parity]).split(" "));
	}

	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		boolean rtscts = (flowcontrol & (FLOWCONTROL_RTSCTS_IN | FLOWCONTROL_RTSCTS_OUT)) != 0;
		stty(rtscts ? "crtscts" : "-crtscts", (flowcontrol & FLOWCONTROL_XONXOFF_IN) != 0 ? "ixoff" : "-ixoff",
				(flowcontrol & FLOWCONTROL_XONXOFF_OUT) != 0 ? "ixon" : "-ixon");
	}

	/** Reads wait for data without blocking in the device, so that close ends a waiting reader. */
	public InputStream getInputStream() {
		return new InputStream() {
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				while (!closed && in.available() == 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return -1;
					}
				}
				return closed ? -1 : in.read(b, off, Math.min(len, in.available()));
			}

			public int available() throws IOException {
				return closed ? 0 : in.available();
			}
		};
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		closed = true;
		try {
			in.close();
			out.close();
		} catch (IOException e) {
		}
		super.close();
	}

	private void stty(String... settings) throws UnsupportedCommOperationException {
		String[] cmd = new String[settings.length + 3];
		cmd[0] = "stty";
		cmd[1] = "-F";
		cmd[2] = name;
		System.arraycopy(settings, 0, cmd, 3, settings.length);
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String msg = new String(p.getInputStream().readAllBytes()).trim();
			if (p.waitFor() != 0)
				throw new UnsupportedCommOperationException(msg);
		} catch (IOException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		} catch (InterruptedException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}
}
