/*
 * Stand-in for the Java Communications API (javax.comm): the ports the drivers registered, their
 * type and who owns them (within this program).
 */
package javax.comm;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private static final Map<String, CommPortIdentifier> ports = new TreeMap<String, CommPortIdentifier>();
	private static final Set<String> owned = new HashSet<String>();

	private final String name;
	private final int type;
	private final CommDriver driver;

	private CommPortIdentifier(String name, int type, CommDriver driver) {
		this.name = name;
		this.type = type;
		this.driver = driver;
	}

	public static synchronized void addPortName(String portName, int portType, CommDriver driver) {
		ports.put(portName, new CommPortIdentifier(portName, portType, driver));
	}

	public static synchronized Enumeration getPortIdentifiers() {
		return new Vector<CommPortIdentifier>(ports.values()).elements();
	}

	public static synchronized CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		CommPortIdentifier id = ports.get(portName);
		if (id == null)
			throw new NoSuchPortException(portName);
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return type;
	}

	public boolean isCurrentlyOwned() {
		synchronized (CommPortIdentifier.class) {
			return owned.contains(name);
		}
	}

	/** Opens the port for the given owner; the timeout is not waited, a port in use fails at once. */
	public CommPort open(String appname, int timeout) throws PortInUseException {
		synchronized (CommPortIdentifier.class) {
			if (!owned.add(name))
				throw new PortInUseException(name);
		}
		CommPort port = driver.getCommPort(name, type);
		if (port == null) {
			released(name);
			throw new PortInUseException(name + " cannot be opened");
		}
		return port;
	}

	static synchronized void released(String portName) {
		owned.remove(portName);
	}
}
