package com.alrarix.tools.ide.tftp.core;

/**
 * An output provider can be registered with TftpServer calls to 
 * receive status messages and progress information. 
 */
public interface ITftpStatusOutputProvider
{
	/**
	 *   start()
	 *   
	 *   This method is called when a session is started.  It allows
	 *   the output provider to start a session, and return a handle
	 *   to the session to be used in status() and finish() calls.
	 *   
	 *   @param remote_hostname Hostname of the client
	 *   @param filename  Name of the file the client asked for
	 *   @return An object to be used in future calls
	 */
	public Object start( String remote_hostname, String filename, int total_size );
	
	/**
	 *   worked()
	 *   
	 *   This method tells the output provider that a certain number of
	 *   'work units' (essentially bytes) has been completed.  The
	 *   TftpServer will send this in 512 byte blocks.
	 *   
	 *   @param handle The object returned by start()
	 *   @param number_units The number of units that was just completed
	 */
	public void worked( Object handle, int number_units );
	
	/**
	 *   status()
	 *   
	 *   This method is used for printing status information. 
	 *   
	 *   @param handle The object returned by start()
	 *   @param statusmsg The message to be printed.
	 */
	public void status( Object handle, String statusmsg );
	
	/**
	 *   finish()
	 *   
	 *   Called when a session is finished for whatever reason.
	 *   
	 *   @param handle  The object returned by start()
	 *   @param success  Whether the session was successful or not
	 *   
	 */
	public void finish( Object handle, boolean success );
}
