package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.ITargetDescriptor;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * 
 * Class used to contain information for the target such as host info
 * This instance is used to save as persistent properties
 * 
 *
 */
public class TargetDescriptor implements ITargetDescriptor {

	private IProject target;
	private TargetStore store;
	
	/**
	 * The store is not tied to any project yet; save(IProject) attaches one later.
	 */
	public TargetDescriptor() throws Exception {
		store = new TargetStore();
	}
	
	/**
	 *
	 * @param target the target to contain the properties 
	 */
	public TargetDescriptor(IProject target) throws Exception {
		this.target = target;
		this.store = new TargetStore(target);
		// Only values missing from the store are filled in from the project's persistent
		// properties.
		loadPersistentProperties();
	}

	/**
	 * Gets the hostname
	 * @return the hostname of the qconn host
	 */
	public String getQconnHostName() {
		return store.getPersistentProperty( TargetCorePlugin.getQConnHostname());
	}

	/**
	 * Sets the qconn hostname
	 * @param name	the hostname of the qconn host
	 */
	public void setQconnHostName(String name) {
		store.setPersistentProperty(TargetCorePlugin.getQConnHostname(), name);
	}

	/**
	 * Gets the hostname for target
	 * @return the hostname of the target host
	 */
	public String getTargetHostName() {
		return store.getPersistentProperty( TargetCorePlugin.getTargetHostname());
	}

	/**
	 * Sets the hostname for target
	 * @param name	the name of the target host
	 */
	public void setTargetHostName(String name) {
		store.setPersistentProperty(TargetCorePlugin.getTargetHostname(), name);
	}
	

	/**
	 * The port for qconn
	 * @return the port number in which communication is to take place on for the qconn host, or 0 if not set
	 */
	public int getQconnPort() {
		// 0 means no port is stored. Stored text that is not a number makes parseInt throw
		// NumberFormatException.
		String port = store.getPersistentProperty(TargetCorePlugin.getQConnPort()); 
		if (port == null) {
			return 0;
		}
		return Integer.parseInt(port);
	}

	/**
	 * Sets the port
	 * @param port the qconn port
	 */
	public void setQconnPort(int port) {
		store.setPersistentProperty(TargetCorePlugin.getQConnPort(),  Integer.toString(port));
	}

	/**
	 * Saves the properties
	 * @see com.alrarix.tools.ide.target.core.ITargetDescriptor#save()
	 */
	public IStatus save() {
		return store.save();
	}

	/**
	 * Sets the resource for this set of properties and saves them to it
	 * @param target 
	 * @see com.alrarix.tools.ide.target.core.ITargetDescriptor#save(org.eclipse.core.resources.IProject)
	 */
	public IStatus save(IProject target) {
		// The project is kept as well, so it becomes this descriptor's target for later use.
		this.target = target;
		return store.save(target);
	}

	/**
	 * Returns if the store exists
	 * @return true if the store exists
	 */
	public boolean exists() {
		return store.exists();
	}

	/**
	 * Load the persistent properties
	 * 
	 */
	private void loadPersistentProperties() {
		// Without a project nothing is loaded, and the store's own values stand.
		if (target != null) {

			// load the QConn hostname data
			try {
				// Values already in the store take precedence. A non-numeric port or a failed
				// property read ends loading early; values set before that point stay.
				if (getQconnHostName() == null) {
					String data = target.getPersistentProperty(TargetCorePlugin
							.getQConnHostname());
					
					setQconnHostName(data);
				}
			
				if (getTargetHostName() == null) {
					String data = target.getPersistentProperty(TargetCorePlugin
							.getTargetHostname());
					setTargetHostName(data);
	
				}
				
				// load the port
				if (getQconnPort() == 0) {
					String data = target.getPersistentProperty(TargetCorePlugin
							.getQConnPort());
					// A project with no stored port gets 8000.
					if ( (data == null)) {
						// set the port to the default port
						setQconnPort(8000);
					} else {
						setQconnPort(Integer.parseInt(data));
					}
				}
			} catch (NumberFormatException e) {
			} catch (CoreException e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetDescriptor#getTargetSourceName()
	 */
	public String getTargetSourceName() {
		return store.getPersistentProperty(TargetCorePlugin.getTargetSourcename()); 
	}
	
	public void setTargetSource( String source) {
		store.setPersistentProperty( TargetCorePlugin.getTargetSourcename(), source);
	}


}
