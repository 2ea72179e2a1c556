/*
 * Stand-in for the Java Communications API (javax.comm): the driver named in
 * javax.comm.properties. It registers this machine's serial devices (/dev/ttyS*, /dev/ttyUSB*,
 * /dev/ttyACM*) and pseudo-terminals (/dev/pts/N) and opens them as files.
 */
package javax.comm;

import java.io.File;
import java.io.IOException;

public class LinuxSerialDriver implements CommDriver {

	public void initialize() {
		add(new File("/dev"), "tty(S|USB|ACM)\\d+");
		add(new File("/dev/pts"), "\\d+");
	}

	private void add(File dir, String pattern) {
		String[] names = dir.list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].matches(pattern))
				CommPortIdentifier.addPortName(new File(dir, names[i]).getPath(), CommPortIdentifier.PORT_SERIAL, this);
		}
	}

	public CommPort getCommPort(String portName, int portType) {
		try {
			return new SerialPort(portName);
		} catch (IOException e) {
			return null;
		}
	}
}
