/*
 * Stand-in for the Java Communications API (javax.comm): a driver registers its ports with
 * CommPortIdentifier.addPortName in initialize and opens them in getCommPort.
 */
package javax.comm;

public interface CommDriver {
	void initialize();

	CommPort getCommPort(String portName, int portType);
}
