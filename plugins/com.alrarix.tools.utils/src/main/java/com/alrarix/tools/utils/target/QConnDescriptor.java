package com.alrarix.tools.utils.target;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * QConnDescriptor.
 * 
 * Describes the parameters used to construct a QConnSocket.
 */
public class QConnDescriptor implements IQConnDescriptor {
	private final String fqchost;
	private final int fqcport;
	private final String ftarget;
	private final boolean usetarget;
	private InetAddress faddr;
	
	/**
	 * QConnDescriptor(String target, String host, int port, boolean usetarget) constructor.
	 * @param target - String - the target binding name, or IP address.
	 * @param host - String - the qconn host name, or IP address
	 * @param port - int - the port number.
	 * @param usetarget - boolean - base to either use the target or the qconn host.
	 */
	public QConnDescriptor(String target, String host, int port, boolean usetarget) {
		// The target must not be null. The host may be null, which marks the descriptor as
		// unbound.
		if (target == null)
			throw new java.lang.NullPointerException();
		this.ftarget = target;
		this.fqchost = host;
		this.fqcport = port;
		this.usetarget = usetarget;
	}
	
	/**
	 * To determine if two QConnDescriptor object are referring to the same target.
	 * @param obj - an object to be compared against the one that this method was invoked on.
	 * @return boolean - that's true if both objects are referring to the same target.
	 */
	public boolean equals (Object obj) {
		boolean bres;
		
		if (obj instanceof QConnDescriptor) {
			QConnDescriptor qcon = (QConnDescriptor) obj;
			if (fqcport != qcon.fqcport)
				bres = false;
			else if (fqchost != qcon.fqchost && (fqchost == null || qcon.fqchost == null || !fqchost.equals(qcon.fqchost)))
				bres = false;
			else if (ftarget != qcon.ftarget && (ftarget == null || qcon.ftarget == null || !ftarget.equals(qcon.ftarget)))
				bres = false;
			else
				bres = true;
		}
		else
			bres = super.equals(obj);
		
		return bres;
	}

	/**
	 * Hash code consistent with equals, based on the port, qconn host and target.
	 * @return int - the hash code of this descriptor.
	 */
	public int hashCode() {
		int h = fqcport;
		h = 31 * h + (fqchost == null ? 0 : fqchost.hashCode());
		h = 31 * h + (ftarget == null ? 0 : ftarget.hashCode());
		return h;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.target.IQConnDescriptor#getQConnHostName()
	 */
	public String getQConnHostName() {
		return fqchost;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.target.IQConnDescriptor#getQConnPort()
	 */
	public int getQConnPort() {
		return fqcport;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.target.IQConnDescriptor#getTargetName()
	 */
	public String getTargetName() {
		return ftarget;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.target.IQConnDescriptor#getQconnHostAddr()
	 */
	public byte[] getQconnHostAddr() throws UnknownHostException {
		// The address is resolved on first call and cached. A null host resolves to the loopback
		// address.
		if (faddr == null)
			faddr = InetAddress.getByName(fqchost);
		return faddr.getAddress();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.target.IQConnDescriptor#isBound()
	 */
	public boolean isBound() {
		// An empty host counts as unbound, the same as null.
		if (fqchost != null && fqchost.length() != 0)
			return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.target.IQConnDescriptor#isQConnTarget()
	 */
	public boolean isQConnTarget() {
		return usetarget;
	}
	
	public String toString() {
		if (isQConnTarget()) {
			if (isBound())
				return ftarget +"<"+fqchost+":"+fqcport+">";
			return ftarget +"<localhost:"+fqcport+">";
		}
		return "<"+fqchost+":"+fqcport+">";
	}
}
