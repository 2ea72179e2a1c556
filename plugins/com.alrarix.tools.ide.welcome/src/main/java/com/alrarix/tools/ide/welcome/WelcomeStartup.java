/*
 * Opens the welcome editor after the workbench starts, and brings it to the front only the first
 * time a given bundle version runs. earlyStartup schedules a background job, which in turn
 * schedules a UI job that reaches the active page. The plug-in preference store keeps the last
 * version that showed the welcome page, under LAST_OPEN.
 */
package com.alrarix.tools.ide.welcome;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Version;

public class WelcomeStartup implements IStartup {

	private static final String LAST_OPEN = "welcome.lastOpen"; //$NON-NLS-1$
	
	public void earlyStartup() {
		// Automated test runs set this system property to skip the welcome page entirely.
		if( Boolean.getBoolean( "junit.automated" ) ) { //$NON-NLS-1$
			return;
		}
		Job job = new Job( "Init Welcome Page" ) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final WelcomeEditorInput input = new WelcomeEditorInput();
				// Page and editor calls must run on the UI thread, so the work is handed to a
				// UIJob.
				new UIJob("Open Welcome Page") { //$NON-NLS-1$

					@Override
					public IStatus runInUIThread(IProgressMonitor uiMonitor) {
						final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						final IWorkbenchPage page = window.getActivePage();
						boolean activateWelcome = true;
						Version thisVersion = Activator.getDefault().getBundle().getVersion();			
						String lastVersionString = Activator.getDefault().getPreferenceStore().getString( LAST_OPEN );
						// Example: stored 1.2.0 with bundle 1.2.0 leaves the welcome editor in the
						// background. Stored 1.1.0, empty text or unparseable text brings it
						// forward and stores 1.2.0.
						if( lastVersionString != null && lastVersionString.length() > 0 )
						{
							try
							{
								Version lastVersion = Version.parseVersion( lastVersionString ) ;
								if( thisVersion.compareTo( lastVersion ) == 0 )
								{
									activateWelcome = false;
								}
							}catch( IllegalArgumentException e )
							{
								// ignore this
							}
						}
						if( activateWelcome )
						{
							Activator.getDefault().getPreferenceStore().setValue( LAST_OPEN, thisVersion.toString() );
						}
						// Matches any open welcome editor, because every WelcomeEditorInput equals
						// every other.
						IEditorPart editor = page.findEditor( input );
						if( editor == null ) {
					    	// When the welcome page should stay in the background, the current
					    	// editor is remembered so it can be reselected after openEditor brings
					    	// the new one forward.
					    	final IEditorPart activeEditor = activateWelcome ? null : page.getActiveEditor();
							try {			    					    	
						    	editor = page.openEditor( input, WelcomeEditor.ID );
						    	if( activateWelcome )
						    	{
						    		page.activate( editor );
						    	}
						    	else
						    	{
					    			if( activeEditor != null ) {
					    				// keep the current editor selected
					    				page.activate( activeEditor );
					    			}
					    		}
							} catch (PartInitException e) {
								// An editor that fails to open ends the UI job with that
								// exception's status.
								return e.getStatus();
							}
						}
						else if( activateWelcome ) {
				    		page.activate( editor );
				    	}
						return Status.OK_STATUS;
					}
					
				}.schedule();
				
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}

}
