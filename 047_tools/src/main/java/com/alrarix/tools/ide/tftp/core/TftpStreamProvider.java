/*
 * Turns a TFTP filename into a readable stream. It first looks in the Images folder of each
 * workspace project that has the builder nature, then in each semicolon-separated search path from
 * the preferences. Each of the two searches runs only if its preference is on. The first file that
 * exists and that isWithin confirms lies under its base directory is opened. If nothing qualifies,
 * FileNotFoundException is thrown.
 */
package com.alrarix.tools.ide.tftp.core;

import com.alrarix.tools.ide.tftp.internal.ui.TftpPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 *   This is the default input stream provider for the server
 *   
 *   It will search QNX projects within the workspace, and then
 *   it will search other paths on the machine, as specified by
 *   the settings in the preferences window.
 */
public class TftpStreamProvider implements ITftpInputStreamProvider
{	
	public InputStream getInputStream( String filename )
	throws FileNotFoundException
	{
		boolean search_projects = TftpPreferences.getSearchProjects();
		boolean search_others = TftpPreferences.getSearchOthers();
		
		if ( search_projects )
		{
			// First check projects
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject[] projects = root.getProjects();
			
			for ( int i=0; i<projects.length; i++ )
			{
				// A project whose nature cannot be read, such as a closed one, throws
				// CoreException and is skipped.
				try
				{
					if ( projects[i].hasNature( "com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature" ) )
					{
						IFolder folder = projects[i].getFolder( "Images" );
						if ( folder.exists() )
						{
							IPath images = folder.getLocation();
							File file = new File( images.append( filename ).toString() );
							// A name such as ../x resolves outside Images, so isWithin rejects it
							// and the search goes on.
							if ( file.exists() && isWithin( new File( images.toString() ), file ) )
								return new FileInputStream( file );
						}
					}
				}
				catch ( CoreException e )
				{
				}
			}
		}
		
		if ( search_others )
		{
			// Ok not found, check other spots
			String searchpaths = TftpPreferences.getSearchPaths();
			Vector v = new Vector();
			// StringTokenizer skips empty tokens, so "a;;b" yields two paths.
			StringTokenizer st = new StringTokenizer( searchpaths, ";" );
			while ( st.hasMoreTokens() )
				v.add( st.nextToken() );
			String[] paths = (String[])v.toArray( new String[0] );
			for ( int i=0; i<paths.length; i++ )
			{
				File file = new File( paths[i] + "/" + filename );
				if ( file.exists() && file.canRead() && file.isFile()
						&& isWithin( new File( paths[i] + "/" ), file ) )
					return new FileInputStream( file );
			}
		}
		
		// Reached when both searches are disabled or no candidate matched.
		throw new FileNotFoundException();
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The added trailing separator stops a base of /a/img from accepting /a/images/x.
	 */
	private static boolean isWithin( File base, File file )
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if ( !basePath.endsWith( File.separator ) )
				basePath += File.separator;
			return filePath.startsWith( basePath );
		}
		catch ( IOException e )
		{
			// A path that cannot be resolved counts as outside the base.
			return false;
		}
	}
}
