package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.core.model.ITargetModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A abstract target representation to be use by the Target Core
 *
 */
public interface ITargetConnection extends IAdaptable {
	/**
	 * Shared status constants. All of them use code -1 and the plug-in id, so only severity and
	 * message tell them apart.
	 */
	public static IStatus NOT_CONNECTED = 
		new Status(IStatus.INFO, TargetCorePlugin.getUniqueIdentifier(), -1, "Target is not connected", null );
	/**
	 * INFO severity, like NOT_CONNECTED; HOST_NOT_FOUND and CONNECTION_LOST are ERROR.
	 */
	public static IStatus CONNECT_IN_PROGRESS = 
		new Status(IStatus.INFO, TargetCorePlugin.getUniqueIdentifier(), -1, "Connection in progress", null );
	public static IStatus HOST_NOT_FOUND = 
		new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1, "Host not found", null );
	public static IStatus CONNECTION_LOST = 
		new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1, "Connection lost", null );
	
	/**
	 * Get the configuration used to create the target
	 * @return
	 */
	public ITargetConfiguration getTargetConfiguration();
	/**
	 * 
	 * @param monitor
	 * @param isBlocking if <true> then the method will block indefinitely for the connection otherwise it will
	 * return once the connection is initiated.
	 * @throws CoreException
	 */
	public void connect(IProgressMonitor monitor, boolean isBlocking) throws CoreException;
	
	/**
	 * Connect to the target and block for timeout time
	 * @param monitor 
	 * @param timeout if 0 then do not block
	 * @throws CoreException
	 */
	public void connect(IProgressMonitor monitor, int timeout) throws CoreException;
	
	/**
	 * Disconnect from the target
	 * @param monitor
	 * @throws CoreException
	 */
	public void disconnect(IProgressMonitor monitor) throws CoreException;
	/**
	 * Gets the human readable name for the target
	 * @return
	 */
	public String getName();
	/**
	 * 
	 * @return If the target is connected connected and usable for debugging
	 */
	public boolean isConnected();
	/**
	 * 
	 * @return If the target is not connected but a connection to it is still being sought
	 */
	public boolean isSearching();
	/**
	 *  If the connection is not OK then returns a status that can be displayed to the user
	 *  about the current connection
	 * @return a error status if there is an error
	 */
	public IStatus getConnectionStatus();
	/**
	 * Gets the user interface model for the target. The model can be null if there is no applicable
	 * model for the type of target. 
	 * @return
	 */
	public ITargetModel getTargetModel();
	
	/**
	 * Dispose any resources this target may have
	 */
	public void dispose();
	
	/**
	 * Set attribute used for temporary storage for data associated with a particular
	 * target.
	 */
	public String getAttribute(String name);
	/**
	 * In TargetConnection a null value removes the name, after which getAttribute returns null
	 * just as for a name never set. Values live only in memory on the connection object.
	 */
	public void setAttribute(String name, String value);
	
	/**
	 * TargetConnection calls connectionChanged after each connect or disconnect whose delegate
	 * call returns normally, whether it succeeded or not. A delegate exception skips the
	 * notification.
	 */
	public void addTargetConnectionListener( ITargetConnectionListener listener);
	public void removeTargetConnectionListener( ITargetConnectionListener listener);
}
