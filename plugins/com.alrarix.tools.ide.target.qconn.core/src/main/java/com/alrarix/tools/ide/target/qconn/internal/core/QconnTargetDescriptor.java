/*
 * Binds a project to a TargetStore and exposes the qconn settings kept there under the
 * QualifiedName keys below. init creates the store, and loadPersistentProperties fills any unset
 * key from the project's own persistent properties. When nothing is found it generates a random
 * GUID and sets the port to 8000. Every setter writes to the store and saves at once. Equality and
 * hashing depend only on the stored GUID.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.internal.core.TargetStore;
import java.util.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;

public class QconnTargetDescriptor {
	private IProject	target = null;
	private TargetStore store = null;

	public static final QualifiedName qconn_hostname = new QualifiedName("com.alrarix.tools.ide.target","qconnhostname");
	public static final QualifiedName qconn_port = new QualifiedName("com.alrarix.tools.ide.target","qconnport");
	public static final QualifiedName qconn_ostype = new QualifiedName("com.alrarix.tools.ide.target","qconnostype");
	public static final QualifiedName qconn_guid = new QualifiedName("com.alrarix.tools.ide.target","qconnguid"); 
	public static final QualifiedName target_hostname = new QualifiedName("com.alrarix.tools.ide.target","targethostname");
	public static final QualifiedName target_project = new QualifiedName("com.alrarix.tools.ide.target","project.name");
	public static final QualifiedName target_tmpdir = new QualifiedName("com.alrarix.tools.ide.target","targettmpdir");

	/**
	 * Must run before any accessor, since store stays null until here; returns this so calls can
	 * be chained.
	 */
	public QconnTargetDescriptor init(IProject target) throws CoreException {
		this.target = target;
		store = new TargetStore(target);
		loadPersistentProperties();
 		return this;
	}
	
	public TargetStore getStore() {
		return store;
	}
	
	public void setQconnHostName(String name) {
		store.setPersistentProperty(qconn_hostname, name);
		// Each setter saves immediately and ignores the IStatus that save returns.
		save();
	}
	public String getQconnHostName() {
		return store.getPersistentProperty(qconn_hostname);
	}
	
	public void setTargetTmpDir(String tmpdir) {
		store.setPersistentProperty(target_tmpdir, tmpdir);
		save();
	}
	public String getTargetTmpDir() {
		return store.getPersistentProperty(target_tmpdir);
	}
	
	public void setQconnOSType(String ostype) {
		store.setPersistentProperty(qconn_ostype, ostype);
		save();
	}
	public String getQconnOSType() {
		return store.getPersistentProperty(qconn_ostype);
	}

	public void setQconnGUID(String guid) {
		store.setPersistentProperty(qconn_guid, guid);
		save();
	}
	public String getQconnGUID() {
		return store.getPersistentProperty(qconn_guid);
	}

	public void setTargetHostName(String name) {
		store.setPersistentProperty(target_hostname, name);
		save();
	}
	public String getTargetHostName() {
		return store.getPersistentProperty(target_hostname);
	}

	public void setQconnPort(int port) {
		store.setPersistentProperty(qconn_port, Integer.toString(port));
		save();
	}

	/**
	 * Returns 0 when no port is stored, and loadPersistentProperties treats that 0 as unset. A
	 * non-numeric stored value throws NumberFormatException.
	 */
	public int getQconnPort() {
		final String port = store.getPersistentProperty(qconn_port);
		if(port == null) {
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
	 * Values copied here are put into the store, but this method never calls save itself.
	 */
	protected void loadPersistentProperties() {
		if(target != null) {
			//The project name is defined to be the target name
			store.setPersistentProperty(target_project, target.getName());
			try {
				//for each property not yet defined in the store,
				//copy the value from the project's persistent properties
				if(getQconnHostName() == null) {
					final String s = target.getPersistentProperty(qconn_hostname);
					// A null read from the project is passed to the store unchanged.
					store.setPersistentProperty(qconn_hostname, s);
				}
				if(getQconnOSType() == null) {
					final String s = target.getPersistentProperty(qconn_ostype);
					store.setPersistentProperty(qconn_ostype, s);
				}
				// Of the keys filled here, the GUID is the only one guaranteed a value: an
				// existing project GUID is copied, otherwise a random UUID is created.
				if(getQconnGUID() == null) {
					String s = target.getPersistentProperty(qconn_guid);
					if(s == null) {
						//no guid stored yet, so generate a unique id
						s = UUID.randomUUID().toString();
					}
					store.setPersistentProperty(qconn_guid, s);
				}

				if(getTargetHostName() == null) {
					final String s = target.getPersistentProperty(target_hostname);
					store.setPersistentProperty(target_hostname, s);
				}

				// A stored port of 0 also counts as unset. Example: a project property "9000" is
				// copied; with no project property, "8000" is used.
				if(getQconnPort() == 0) {
					final String s = target.getPersistentProperty(qconn_port);
					if (s == null) {
						store.setPersistentProperty(qconn_port, Integer.toString(8000));
					} else {
						try {
							store.setPersistentProperty(qconn_port, s);
						} catch (NumberFormatException e) {
							store.setPersistentProperty(qconn_port, Integer.toString(8000));
						}
					}
				}
			} catch (CoreException e) {
				// If a project read fails partway, the GUID is still filled, but keys after the
				// failing read stay as they were.
				if(getQconnGUID() == null) {
					store.setPersistentProperty(qconn_guid, UUID.randomUUID().toString());
				}
			}
		}
		
	}
	
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a null GUID gives 31*1+0 = 31; otherwise the result is 31 plus the GUID
		// string's hash.
		result = prime * result + ((getQconnGUID() == null) ? 0 : getQconnGUID().hashCode());
		return result;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass())  return false;
		final QconnTargetDescriptor other = (QconnTargetDescriptor) obj;
		if (getQconnGUID() == null) {
			if (other.getQconnGUID() != null) return false;
		} else if (!getQconnGUID().equals(other.getQconnGUID())) return false;
		return true;
	}
	public IProject getProject() {
		return this.target;
	}
	public String toString() {
		// Reads target.getName(), so this needs init to have been called with a non-null project.
		return new StringBuilder(target.getName()).append("[").append(getQconnHostName()).
		append(":").append(getQconnPort()).append(",os=").append(getQconnOSType()).append("]").toString();
	}
}
