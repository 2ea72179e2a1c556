/*
 * Holds a fixed target name, host and port that identify a QConn connection, as a value object.
 * Equality and hashing use all three fields and allow nulls, so equal descriptors can serve as map
 * keys. A null or empty host counts as unbound and a null or empty target as not a target.
 * toString shows a missing host as localhost and leaves out a missing target.
 */
package com.alrarix.tools.utils.target;

//-------------------------------------------------------------------
//   Class to use in creating QConn connection descriptors.
//-------------------------------------------------------------------

public class QConnDescriptor implements IQConnDescriptor {
	private final String fqchost;
	private final int fqcport;
	private final String ftarget;

	public QConnDescriptor(String target, String host, int port) {
		ftarget = target;
		fqchost = host;
		fqcport = port;
	}

	/**
	 * Throws NumberFormatException when port is not a decimal integer.
	 */
	public QConnDescriptor(String target, String host, String port) {
		this(target, host, Integer.parseInt(port));
	}

	public QConnDescriptor(String target) {
		this(target, null, DEFAULT_PORT);
	}

	public QConnDescriptor() {
		this(null, null, DEFAULT_PORT);
	}

	public boolean equals(Object obj) {
		if (obj instanceof QConnDescriptor) {
			QConnDescriptor qcon = (QConnDescriptor) obj;

			if ((fqchost == null ? qcon.fqchost == null : fqchost.equals(qcon.fqchost))
					&& (ftarget == null ? qcon.ftarget == null : ftarget.equals(qcon.ftarget))
					&& fqcport == qcon.fqcport) {
				return true;
			}
			return false;
		}
		// For any other type this falls back to identity, which is false for a different object.
		return super.equals(obj);
	}

	public int hashCode() {
		// Example: port 8000 with null host and null target gives 31 × 31 × 8000 = 7,688,000.
		int h = fqcport;
		h = 31 * h + (fqchost == null ? 0 : fqchost.hashCode());
		h = 31 * h + (ftarget == null ? 0 : ftarget.hashCode());
		return h;
	}

	public String getQConnHostName() {
		return fqchost;
	}

	public int getQConnPort() {
		return fqcport;
	}

	public String getTargetName() {
		return ftarget;
	}

	public boolean isBound() {
		if (fqchost == null || fqchost.length() == 0)
			return false;
		return true;
	}

	public boolean isQConnTarget() {
		if (ftarget == null || ftarget.length() == 0)
			return false;
		return true;
	}

	public String toString() {
		if (isQConnTarget()) {
			if (isBound())
				return ftarget + "<" + fqchost + ":" + fqcport + ">";
			return ftarget + "<localhost:" + fqcport + ">";
		} else
			return "<localhost:" + fqcport + ">";
	}
}
