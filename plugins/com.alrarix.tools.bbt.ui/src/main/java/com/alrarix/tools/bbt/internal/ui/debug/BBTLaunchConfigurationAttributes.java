/*
 * Reads and writes the launch-configuration attribute that holds a BAR packaging folder, and turns
 * it into a workspace path. The stored value is text relative to the project. getBARPackagingPath
 * appends that text to the project's full path. When the text is blank it uses
 * getDefaultBARPackagingPath instead, which is the entry point's folder inside the project, or
 * else the project root. If reading the configuration throws, the error is logged and callers get
 * false or an empty string.
 */
package com.alrarix.tools.bbt.internal.ui.debug;

import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.internal.ui.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class BBTLaunchConfigurationAttributes 
{
	/**
	 * The tab treats the mere presence of this key as "custom folder", whatever its value.
	 */
	public static final String BAR_PACKAGING_FOLDER      = "com.alrarix.tools.bbt.uiBARPackagingFolder";
		
	private BBTLaunchConfigurationAttributes( ) {
		// add only static utility methods
	}

	/**
	 * Returns false when the configuration cannot be read.
	 */
	public static boolean hasBARPackagingPath( ILaunchConfiguration config )
	{
		boolean result = false;
		try {
			result = config.hasAttribute( BAR_PACKAGING_FOLDER );
		}
		catch( CoreException e ) {
			Activator.log( e.getStatus( ) );
		}
		
		return result;
	}

	public static String getRawBARPackagingPath( ILaunchConfiguration config )
	{
		String result = "";
		try {
			result = config.getAttribute( BAR_PACKAGING_FOLDER, "" );
		}
		catch( CoreException e ) {
			Activator.log( e.getStatus( ) );
		}
		
		return result;
	}
	
	public static IPath getBARPackagingPath( ILaunchConfiguration config, IBBTConfiguration configuration ) 
	{
		String path = getRawBARPackagingPath( config );
		IPath result;
		// Whitespace-only text counts as blank, so "  " also falls back to the default.
		if( path == null || path.length( ) == 0 || path.trim( ).length( ) == 0 ) {
			result = getDefaultBARPackagingPath( configuration );
		}
		else {
			// For example, project /app with stored "out/bar" gives /app/out/bar.
			result = configuration.getProject( ).getFullPath( ).append( path );
		}
		
		return result;
	}

	/**
	 * Example: project location /ws/app and entry point /ws/app/src/main.js give the relative path
	 * src/main.js, which has two segments, so the result is /app/src. A null entry point, a path
	 * outside the project, or a file directly in the project root leaves /app.
	 */
	public static IPath getDefaultBARPackagingPath( IBBTConfiguration configuration )
	{
		IPath base = configuration.getProject( ).getFullPath( );
		IPath result = base;
		
		BBTAsset entryPoint = configuration.getEntryPoint( );
		if( entryPoint != null ) {
			IPath progPath = entryPoint.getLocalOSPath( configuration );
			IPath resolvedBase = configuration.getProject( ).getLocation( );
			if( progPath != null && resolvedBase.isPrefixOf( progPath ) ) {
				progPath = progPath.makeRelativeTo( resolvedBase );
				if( progPath.segmentCount( ) > 1 ) {
					result = result.append( progPath.removeLastSegments( 1 ) );
				}
			}
		}
		
		return result;
	}
		
	public static void removeBARPackagingPath( ILaunchConfigurationWorkingCopy config )
	{
		config.removeAttribute( BAR_PACKAGING_FOLDER );
	}

	public static void setBARPackagingPath( ILaunchConfigurationWorkingCopy config, String path )
	{
		// A null path is stored as "" so the key still exists, and getBARPackagingPath then
		// resolves it to the default.
		config.setAttribute( BAR_PACKAGING_FOLDER, path == null ? "" : path.trim( ) );
	}
}
