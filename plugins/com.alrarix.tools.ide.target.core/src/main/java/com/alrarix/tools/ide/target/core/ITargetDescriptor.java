package com.alrarix.tools.ide.target.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * The ITargetDescriptor provides all the information required by a TargetDefinition
 * This includes host and port used for the connection, and the targetsource, the configuration
 * to provide the agent with: system, file use, etc
 */
public interface ITargetDescriptor {

	/**
	 * Returns the host name to create the qconn discovery URL with
	 * @return host name
	 */
	String getQconnHostName();
	
	/**
	 * Set the host name for creating the qconn discovery URL
	 * @param hostname host name
	 */
	void setQconnHostName( String hostname );

	/**
	 * Returns the host name to use to connect to the target via qconn&agent
	 * @return host name.. or specify localhost to create it by using QNX_TARGET
	 */
	String getTargetHostName();
	
	/**
	 * Set the host name for connecting to the appropriate target via qconn&agent
	 * @param hostname host name
	 */
	void setTargetHostName( String hostname );
	
	/**
	 * Returns the port for creating the qconn discovery URL
	 * @return port number
	 */
	int getQconnPort();

	/**
	 * Set the port for creating the qconn discovery URL
	 * @param port port number
	 */
	void setQconnPort( int port );

	/**
	 * Returns "ondevice" or "offline"
	 * @return
	 */
	String getTargetSourceName();

	
	/**
	 * Sets the targetsource name, "ondevice" or "offline"
	 * @param sourcename the target source name
	 */
	void setTargetSource( String sourcename );
	

    /**
     * Persists the descriptor it belongs to
     * @return a status indicating if save completed normally, IStatus.OK, or some other error IStatus.ERROR
     */
    public IStatus save();
	
    /**
     * Saves this descriptor to the supplied project
     * @param project
     * @return
     * @see save()
     */
    public IStatus save( IProject project );
	
    /**
     * @return true if the descriptor has been saved already
     */
    boolean exists();
    
}
