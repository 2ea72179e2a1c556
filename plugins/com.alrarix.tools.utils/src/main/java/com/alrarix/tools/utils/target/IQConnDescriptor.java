package com.alrarix.tools.utils.target;

import java.net.UnknownHostException;

/**
 * This interface provides access to the parameters needed to
 * construct QConnSocket.  The use of an interface is to
 * provide clients the ability to form qconn-like sockets which
 * are not a type of QConnSocket
 */
public interface IQConnDescriptor {
	 /**
	 * The default qconn port.
	 */
	public static final int DEFAULT_PORT = 8000;

	/**
	 * Returns the target name.
	 */
	public String getTargetName();

	/**
	 * Returns the qconn host.
	 * Return the hostname or it's IP in String format.
	 */
	public String getQConnHostName();
	
	/**
	 * Returns the target's IP address of the host that the
	 * qconn socket is (or will be) connected to.
	 * @return the target's IP address
	 * @throws UnknownHostException if IP address of host could
	 * 				not be determined
	 */
	public byte[] getQconnHostAddr() throws UnknownHostException;

	/**
	 * Returns the qconn port.
	 */
	public int getQConnPort();
	
	/**
	 * Returns <code>true</code> if qconn socket is bound to a
	 * specific IP address, <code>false</code> otherwise.
	 */
	public boolean isBound();

	/**
	 * Returns <code>true</code> if the IQConnDescriptor is expecting
	 * to be be used with the instantiating the QConnSocket with 
	 * QConnSocket.setTarget() and <code>false</code> otherwise.
	 */
	public boolean isQConnTarget();
	
}
