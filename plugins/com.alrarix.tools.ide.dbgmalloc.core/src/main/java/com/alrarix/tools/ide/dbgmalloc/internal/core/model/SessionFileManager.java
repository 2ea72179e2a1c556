/*
 * Keeps the analysis sessions of C projects in step with the workspace by listening for resource
 * changes and reacting to POST_CHANGE deltas. A delta visitor decides, for each project and for
 * each top-level file or folder in a project, whether to load session files, drop sessions whose
 * files are gone, or only tell ModelManager that the project changed. Session files are read and
 * written through one shared SessionReaderWriter. startup must run before any events are seen, and
 * shutdown stops them.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SessionFileManager implements IResourceChangeListener {
	
	/**
	 * Created on the first getDefault call and reused after that.
	 */
	private static SessionFileManager fgInstance = null;
	
	/**
	 * Shared by readSessions for loading and writeSession for saving.
	 */
	private SessionReaderWriter fSessionReader;

	private SessionFileManager(){
		fSessionReader = new SessionReaderWriter();
	}
	
	public static SessionFileManager getDefault(){
	    if ( fgInstance == null ) {
				fgInstance = new SessionFileManager();
		}
		return fgInstance;
	}
	
	/**
	 * Initialize the SessionFileManager manager.
	 */
	public void startup(){
		// begin listening for resource change events
		ResourcesPlugin.getWorkspace().addResourceChangeListener( this, 
				IResourceChangeEvent.POST_CHANGE | 
				IResourceChangeEvent.PRE_CLOSE | 
				IResourceChangeEvent.PRE_DELETE);
	}
	
	/**
	 * Shutdown the SessionFileManager.
	 */
	public void shutdown(){
		// Undoes the registration made in startup, after which no more deltas reach
		// resourceChanged.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener( this );
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		switch ( event.getType() ) {
		case IResourceChangeEvent.POST_CHANGE:
			HashSet changes = new HashSet();
			try {
				IResourceDelta delta = event.getDelta();
				// With no delta there is nothing to walk.
				if ( delta != null ){
					delta.accept( new ResourceDeltaVisitor( changes ) );
				}
			} catch ( CoreException e ) {
				// A CoreException thrown inside visit ends the whole walk, so later parts of the
				// delta are skipped and the error is only logged.
				Util.log( e );
			}
			break;
		}
	}
	
	private class ResourceDeltaVisitor implements IResourceDeltaVisitor {
	    HashSet fChangedElements;
	    IProgressMonitor fMonitor = new NullProgressMonitor();
	    
	    public ResourceDeltaVisitor( HashSet set ){
	        fChangedElements = set;
	    }

	    /* (non-Javadoc)
	     * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
	     */
	    public boolean visit(IResourceDelta delta) throws CoreException {
	        IResource resource = delta.getResource();
	        int deltaKind = delta.getKind();
	        
	        if ( resource.getType() == IResource.PROJECT ){
	        	IProject project = (IProject)resource;
	        	int flags = delta.getFlags();
	        	if ( deltaKind == IResourceDelta.ADDED ) {
	        		// isAccessible needs the project to exist and be open, and only C projects are
	        		// loaded.
	        		if ( project.isAccessible() && project.hasNature( "org.eclipse.cdt.core.cnature" ) ) {
        				readSessions( project, fMonitor, true );
        				ModelManager.getDefault().notifyProjectChanged( project );
	        		}
        		} else if ( deltaKind == IResourceDelta.REMOVED ) {
        			// The project is gone, so updateSessions drops its sessions and skips
        			// rereading.
        			updateSessions( project, null );
    				ModelManager.getDefault().notifyProjectChanged( project );
        		} else if ( deltaKind == IResourceDelta.CHANGED ) {
        			// neither opened/closed nor description changed: visit the children
        			if ( ( flags & ( IResourceDelta.OPEN | IResourceDelta.DESCRIPTION ) ) == 0 ) {
        				return true;
        			}
        			// The OPEN flag marks both opening and closing, so isOpen decides which of the
        			// two happened.
        			if ( project.isOpen() ) {
        				if ( project.hasNature( "org.eclipse.cdt.core.cnature" ) ) {
            				readSessions( project, fMonitor, true );
            				ModelManager.getDefault().notifyProjectChanged( project );
        				}
        			} else {
        				// On a closed project the session files are inaccessible, so its sessions
        				// are deleted and none are reread.
        				updateSessions( project, fMonitor );
        				ModelManager.getDefault().notifyProjectChanged( project );
        			}
        		}
	        } else if ( resource.getType() == IResource.FILE ){
	        	// Content changes are ignored. Only additions and removals matter.
	        	if ( deltaKind == IResourceDelta.ADDED || deltaKind == IResourceDelta.REMOVED ){
		        	updateResource( resource, fMonitor );
	        	}
	        	return false;
	        } else if ( resource.getType() == IResource.FOLDER ){
	        	if ( deltaKind == IResourceDelta.ADDED || deltaKind == IResourceDelta.REMOVED ){
		        	updateResource( resource, fMonitor );
	        	}
	        	return false;
	        }
	        
	        if ( resource.getType() == IResource.ROOT ){
	        	return true;
	        }
	        
	        return false;
	    }
	}
	
	/**
	 * Expects the layout project/.memory_analysis/qmaX/session.qma. For example, qma1/session.qma
	 * is read, while a folder named other or a file named qma2 is skipped.
	 */
	private void readSessions( IProject project, IProgressMonitor monitor, boolean scheduleJob ) throws CoreException {
		IFolder dataFolder = project.getFolder( ".memory_analysis" );
        if ( dataFolder.exists() ){
        	IResource[] children = dataFolder.members();
        	for ( int i = 0; i < children.length; i++ ) {
        		if ( children[i].getType() == IResource.FOLDER && children[i].getName().startsWith( "qma" ) ) {
        			IFolder folder = (IFolder)children[i];
        			IFile file = folder.getFile( "session.qma" );
        			if ( file.exists() ){
        				fSessionReader.read( project, file, monitor );
        			}
        		}
    		}
        }
	}
	
	/**
	 * Only sessions that ModelManager still holds are written. A write failure is logged and not
	 * passed on.
	 */
	public void writeSession( IAnalysisSession session, IProgressMonitor monitor ) {
	    if ( ModelManager.getDefault().sessionExists( session ) ) {
	        try {
	            fSessionReader.write( session, monitor );
	        } catch ( CoreException e ) {
	            Util.log( e );
	        }
	    }
	}
	
	private void updateProject( IProject project, IProgressMonitor monitor ) {
		ModelManager.getDefault().notifyProjectChanged( project );
	}
	
	/**
	 * Any top-level file or folder added or removed refreshes the project view. Only a folder
	 * named .memory_analysis also triggers a session resync.
	 */
	private void updateResource( IResource resource, IProgressMonitor monitor ) throws CoreException {
	    if ( ( resource instanceof IFolder ) && ( resource.getName().equals( ".memory_analysis" ) ) ) {
	        updateSessions( resource.getProject(), monitor ); // the session data folder was added or removed
	    }
		// broadcast the updated project
		updateProject( resource.getProject(), monitor );
	}
	
	/**
	 * A session of this project is dropped when its file is missing or inaccessible. Those
	 * sessions are gathered first and deleted in a second loop, and then the folder is read again
	 * if the project can still be reached.
	 */
	private void updateSessions( IProject project, IProgressMonitor monitor ) throws CoreException {
	    ArrayList sessionsToDelete = new ArrayList();
	    IAnalysisSession[] sessions = ModelManager.getDefault().getAnalysisSessions();
	    for ( int i = 0; i < sessions.length; i++ ) {
	        IAnalysisSession session = sessions[i];
	        if ( project.equals( session.getSessionProject() ) ) {
	            IFile file = SessionReaderWriter.getSessionFile( session );
	            if ( file == null || !file.isAccessible() ) {
	                sessionsToDelete.add( session );
	            } 
	        }
	    }
	    for ( Iterator it = sessionsToDelete.iterator(); it.hasNext(); ) {
	        IAnalysisSession toDelete = (IAnalysisSession)it.next();
	        ModelManager.getDefault().deleteSession( toDelete, monitor );
	    }
	    if ( project.isAccessible() ) {
		    readSessions( project, monitor, true );
	    }
	}
	
	/**
	 * Removes the session's folder with force set. A null or already missing folder is a no-op.
	 * This does not remove the session from ModelManager.
	 */
	public void deleteSession( IAnalysisSession session, IProgressMonitor monitor ) throws CoreException {
	    IFolder folder = SessionReaderWriter.getSessionFolder( session );
	    if ( folder != null && folder.exists() ) {
	        folder.delete( true, null );
	    }
	}
}
