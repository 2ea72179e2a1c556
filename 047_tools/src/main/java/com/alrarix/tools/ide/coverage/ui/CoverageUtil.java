package com.alrarix.tools.ide.coverage.ui;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.internal.appserver.WebappManager;

/**
 * Builds and parses the query of coverage servlet links; decodeURLParams reads the same session,
 * project, path and function keys that encodeToURL writes.
 */
public class CoverageUtil {
	/**
	 * encode an element so it can be rendered on the web as a context linked URL
	 * 
	 * @param element	The element to encode
	 * @return The servlet URL with the element's query parameters
	 */
	public static String encodeToURL( ICoverageElement element ) throws UnsupportedEncodingException, MalformedURLException {
		String 				url;
		StringBuffer        query;
		ICoverageProject    project;
		ICoverageFolder     folder;
		ICoverageFile       file;
		IPath               path;
		
		path    = null;
		file    = null;
		// A model element adds no parameters, so the query stays empty and the bare base URL is
		// returned.
		url     = getBaseURL();
		query   = new StringBuffer();
		
		// encode session id
		if( element instanceof ICoverageModel == false ) {
			query.append( "session" );
			query.append( '=' );
			query.append( element.getSession().getID());
			project = getProject( element );

			// encode project
			if( project != null ) {
				query.append( '&' );
				query.append( "project" );
				query.append( '=' );
				query.append( URLEncoder.encode( project.getResource().getName(), "UTF-8" ));
				folder = getFolder( element );

				// encode path
				if( folder != null ) {
					query.append( '&' );
					query.append( "path" );
					query.append( '=' );
					path = folder.getPath();
					query.append( URLEncoder.encode( path.toString(), "UTF-8" ));
					file = getFile( element );
				
					// encode file name
					if( file != null ) {
						// A file in the project root gives "path=main.c" rather than "/main.c";
						// with folder "src" it gives "path=src/main.c".
						if( path.segmentCount() > 0 ) {
							query.append( '/' );
						}
						query.append( URLEncoder.encode( file.getName(), "UTF-8" ));
						
						// encode function
						if( element instanceof ICoverageFunction ) {
							query.append( '&' );
							query.append( "function" );
							query.append( '=' );
							query.append( URLEncoder.encode( element.getName(), "UTF-8" ));
						}
					}				
				}
			}
		}
		if( query.length() > 0 ) {
			url = url + '?' + query.toString();
		}
		// Building a URL checks the result, throwing MalformedURLException if the host or port
		// gives a bad URL.
		return new URL( url ).toExternalForm();
	}

	/**
	 * resolve URL parameters back to a coverage element; without a session id the coverage model is returned
	 * 
	 * @param sessionID		The session id
	 * @param projectName	The project name
	 * @param path			The resource path within the project
	 * @param function		The function name
	 * @return The matching coverage element
	 */
	public static ICoverageElement decodeURLParams( String sessionID, String projectName, String path, String function ) throws CoreException {
		ICoverageSession session;
		ICoverageProject project;
		IPath            filePath;
		Object           member;
		
		session = null;
		member  = null;
		
		// find a session
		if( sessionID != null ) {
			// member always holds the deepest element found so far; a null at any level ends the
			// search and is reported below.
			member = session = CoverageCorePlugin.getDefault().
				getCoverageModel().getCoverageSession( sessionID );

			// find a project
			if( session != null && projectName != null ) {
				member = project = session.getProject( projectName );

				// find a path
				if( project != null && path != null ) {
					filePath = new Path( path );
					member   = project.findMember( filePath );
					
					// find a function
					if( function != null && member != null && member instanceof ICoverageFile ) {
						// A function name given for a path that is not a file is ignored, and the
						// non-file member is returned.
						member = ((ICoverageFile)member).findFunction( function );
					}
				}
			}
		}
		// no session given, use the whole model
		else {
			return CoverageCorePlugin.getDefault().getCoverageModel();
		}
		// Names not passed in appear as "null" in the message.
		if( member == null ) {
			StringBuffer msg;
			
			// throw error
			msg = new StringBuffer( "Coverage Element not found" );
			msg.append( " [ " );
			msg.append( sessionID );
			msg.append( " ][ " );
			msg.append( projectName );
			if( path != null ) {
				msg.append( " ][ " );
				msg.append( path );
			}
			if( function != null ) {
				msg.append( " ][ " );
				msg.append( function );
			}
			msg.append( " ]" );
			throw new CoreException( new Status( Status.ERROR, CoverageUIPlugin.getUniqueIdentifier(),
				-1, msg.toString(), null ));
		}
		return (ICoverageElement)member;
	}

	/**
	 * get the coverage servlet url
	 * 
	 * @return The base URL of the coverage servlet
	 */
	public static String getBaseURL() {
	    return new StringBuffer( "http://" )
	        .append( WebappManager.getHost())
	        .append( ":" )
	        .append( WebappManager.getPort())
	        .append( "/qnx-coverage/coverage" )
	        .toString();
	}	
	
	/**
	 * traverse the hierarchy looking for a file
	 * 
	 * @param element	The element to start the search on
	 * @return A file if found; null otherwise
	 */
	public static ICoverageFile getFile( ICoverageElement element ) {
		ICoverageFile file;
		
		// The start element itself counts; the walk goes up through parents until a file or the
		// root.
		for( file = null; element != null && !(element instanceof ICoverageFile); element = element.getParent());
		if( element != null && element instanceof ICoverageFile ) {
			file = (ICoverageFile)element;
		}
		return file;
	}

	/**
	 * traverse the hierarchy looking for a folder
	 * 
	 * @param element	The element to start the search on
	 * @return A folder if found; null otherwise
	 */
	public static ICoverageFolder getFolder( ICoverageElement element ) {
		ICoverageFolder folder;
		
		// Returns null when no folder sits at or above the element, which leaves path out of the
		// URL.
		for( folder = null; element != null && !(element instanceof ICoverageFolder); element = element.getParent());
		if( element != null && element instanceof ICoverageFolder ) {
			folder = (ICoverageFolder)element;
		}
		return folder;
	}

	/**
	 * traverse the hierarchy looking for a project (stop at the resource mapping level in the coverage model tree)
	 * 
	 * @param element	The element to start the search on
	 * @return A project if found; null otherwise
	 */
	public static ICoverageProject getProject( ICoverageElement element ) {
		ICoverageResource parent;
		
		// Stops at the nearest resource, so the project comes from that resource rather than any
		// higher one.
		for( parent = null; element != null && !(element instanceof ICoverageResource); element = element.getParent());
		if( element != null ) {
			parent = (ICoverageResource)element;
			return parent.getProject();
		}
		return null;
	}
}
