/*
 * Wraps a project's qconn settings (qconn host, port and target host) in a TargetStore. On
 * construction it records the project name in the store and fills any missing setting from the
 * project's persistent properties, defaulting the port to 8000. Equality compares the project and
 * the three settings as read from the store.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;

public class QconnTargetDescriptor {

    private final IProject target;
    private final TargetStore store;

 	/**
 	 * These keys serve both as store property names and as the project's persistent-property
 	 * names.
 	 */
 	public static final QualifiedName qconn_hostname = new QualifiedName("com.alrarix.tools.ide.target","qconnhostname"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final QualifiedName qconn_port = new QualifiedName("com.alrarix.tools.ide.target","qconnport"); //$NON-NLS-1$ //$NON-NLS-2$
 	public static final QualifiedName target_hostname = new QualifiedName("com.alrarix.tools.ide.target","targethostname"); //$NON-NLS-1$ //$NON-NLS-2$
 	public static final QualifiedName target_project = new QualifiedName("com.alrarix.tools.ide.target","project.name"); //$NON-NLS-1$ //$NON-NLS-2$

    public QconnTargetDescriptor(IProject target) throws CoreException {
		this.target = target;
		store = new TargetStore(target);
		loadPersistentProperties();
	}

    public TargetStore getStore() {
    	return store;
    }

    public void setQconnHostName(String name) {
		store.setPersistentProperty(qconn_hostname, name);
	}

	public String getQconnHostName() {
		return store.getPersistentProperty(qconn_hostname);
	}

    public void setTargetHostName(String name) {
		store.setPersistentProperty(target_hostname, name);
	}

	public String getTargetHostName() {
		return store.getPersistentProperty(target_hostname);
	}

    public void setQconnPort(int port) {
		store.setPersistentProperty(qconn_port, Integer.toString(port));
	}

	/**
	 * Returns 0 when no port is stored; a non-numeric stored value throws NumberFormatException.
	 */
	public int getQconnPort() {
		String port = store.getPersistentProperty(qconn_port);
		if (port == null) {
			return 0;
		}
		return Integer.parseInt(port);
	}

	public IStatus save() {
		return store.save();
	}

	public boolean exists() {
		return store.exists();
	}

	/**
	 * Project properties only fill gaps, so values already in the store take precedence. A
	 * CoreException while reading the project's properties skips the remaining steps.
	 */
	private void loadPersistentProperties() {
		if (target != null) {
			store.setPersistentProperty(target_project, target.getName());
		    try {
				if (getQconnHostName() == null) {
					String property = target.getPersistentProperty(qconn_hostname);
					setQconnHostName(property);
				}
				if (getTargetHostName() == null) {
					String property = target.getPersistentProperty(target_hostname);
					setTargetHostName(property);
				}
				// A port of 0 is treated as unset; a missing or malformed project value becomes
				// 8000.
				if (getQconnPort() == 0) {
				    String property = target.getPersistentProperty(qconn_port);
					if (property == null) {
						setQconnPort(8000);
					}
					else {
						try {
							setQconnPort(Integer.parseInt(property));
						}
						catch (NumberFormatException ex) {
							setQconnPort(8000);
						}
					}
				}
			} catch (CoreException e) {
				// ignore
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Combines the store and project hashes with the multiplier 31, counting null as 0.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((store == null) ? 0 : store.hashCode());
		result = PRIME * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final QconnTargetDescriptor other = (QconnTargetDescriptor) obj;
		if (target == null) {
			if (other.target != null) return false;
		} else if (!target.equals(other.target)) return false;
		// Host names are compared with null treated as equal to null, and the port is compared as
		// an int.
		String qconnHost = getQconnHostName();
		String targetHost = getTargetHostName();
		if ((qconnHost == null ? other.getQconnHostName() == null : qconnHost.equals(other.getQconnHostName()))
			&& getQconnPort() == other.getQconnPort()
			&& (targetHost == null ? other.getTargetHostName() == null : targetHost.equals(other.getTargetHostName()))) {
			return true; 
		}
		return false;
	}

	public IProject getProject() {
		return target;
	}
}
