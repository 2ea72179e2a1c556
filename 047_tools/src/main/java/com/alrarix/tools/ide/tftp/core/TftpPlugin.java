package com.alrarix.tools.ide.tftp.core;

import com.alrarix.tools.ide.tftp.internal.core.TftpServer;

import java.net.SocketException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class TftpPlugin extends AbstractUIPlugin
{	
	// The shared instance.
	private static TftpPlugin plugin;
	// Resource bundle.
	private ResourceBundle resourceBundle;
	/**
	 * The constructor.
	 */
	public TftpPlugin()
	{
		super();
		// Set here so the static getDefault() works once the platform has built the plugin.
		plugin = this;
		try
		{
			resourceBundle = ResourceBundle.getBundle( "com.alrarix.tools.ide.tftp.TftpPluginResources" );
		}
		catch ( MissingResourceException e )
		{
			// A missing bundle is tolerated at startup; the field then stays null.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static TftpPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString( String key )
	{
		ResourceBundle bundle = TftpPlugin.getDefault().getResourceBundle();
		try
		{
			return bundle != null ? bundle.getString( key ) : key;
		}
		catch ( MissingResourceException e )
		{
			return key;
		}
	}
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}
	
	private static TftpServer server = null;
	public static ITftpServer getServer()
	throws SocketException, SecurityException
	{
		// The server is created and started on first use and shared after that. The daemon flag
		// keeps its thread from holding the VM open.
		if (server == null){
			server = new TftpServer();
			server.setInputStreamProvider( new TftpStreamProvider() );
			server.setDaemon( true );
			server.start();
		}
		
		return server;
	}
	
	public void stop( BundleContext context )
	throws Exception
	{
		if ( server != null)
		{
			// Disposing here frees the port, so a later getServer() builds a fresh server that can
			// bind it again.
			server.dispose();
			server = null;
		}
		super.stop( context );
	}
}
