package com.alrarix.tools.ide.core;

import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceChangeEvent;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Copies the project of the active editor, or of the single Project Explorer selection, into the
 * active project preference. This happens only while the "active.project.link" preference is on,
 * and the selection and window listeners are attached only while enabled.
 */
public class ActiveProjectSelectionTracker implements IPreferenceListener, ISelectionListener, IWindowListener {

	private boolean enabled;
	
	public ActiveProjectSelectionTracker() {
		
		// Starts false so that setEnabled(true) sees a change and registers the listeners.
		enabled = false;

		if (QnxIdeCorePreferences.isActiveProjectLinkedToEditor()) {
			setEnabled(true);
		}

		QnxIdeCorePreferences.addListener(null, this, "active.project.link"); //$NON-NLS-1$
	}

	/**
	 * Removes only the preference listener; selection and window listeners stay attached if
	 * tracking is still enabled.
	 */
	public void dispose() {
		QnxIdeCorePreferences.removeListener(null, this, "active.project.link"); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.core.preferences.IPreferenceListener#preferenceChanged(com.alrarix.tools.ide.core.preferences.PreferenceChangeEvent)
	 */
	@Override
	public void preferenceChanged(PreferenceChangeEvent event) {
		setEnabled(QnxIdeCorePreferences.isActiveProjectLinkedToEditor());
	}
	
	private void setEnabled(boolean enable) {
		
		// Repeated events carrying the same value do nothing, so this method never adds the
		// listeners twice.
		if ( enabled != enable ) {
		
			this.enabled = enable;
			
			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			if (this.enabled) {

				if (window != null) {

				    // add our selection listener to track.
				    window.getSelectionService().addSelectionListener(this);
				
				    // try and init our project pref based on the current open
					// editor selection
					boolean initedPref = false;
					// The active editor is tried first. The Project Explorer selection is only a
					// fallback.
					final IWorkbenchPage page = window.getActivePage();
					if (page != null) {
					
						final IEditorPart editor = page.getActiveEditor();
						if (editor != null) {
						
							initedPref = setActiveProjectFromInput(editor
									.getEditorInput());
						}
					}
				
					// if we didn't successfully init the pref based on the editor, then try
					// and use a selection from the project explorer
					if (!initedPref && page != null) {
				
						final IViewPart part = page.findView(
								"org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
						// selectionChanged acts on this part only if it is a ProjectExplorer.
						if (part != null)
							selectionChanged(part, part.getViewSite()
									.getSelectionProvider()
									.getSelection());
					}
				}
				
				// make sure that we get notified when we transition to other windows.
				PlatformUI.getWorkbench().addWindowListener(this);
				
			} else {
			
				// make sure we don't hold on to the current window
				if (window != null) {
					// Only the active window's listener is removed here. Other windows drop theirs
					// in windowDeactivated.
					window.getSelectionService().removeSelectionListener(this);
				}
				
				PlatformUI.getWorkbench().removeWindowListener(this);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowActivated(IWorkbenchWindow window) {

		// add our selection listener to track.
	    window.getSelectionService().addSelectionListener(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowDeactivated(IWorkbenchWindow window) {
		
		// make sure we don't hold on to the current window
		window.getSelectionService().removeSelectionListener(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowClosed(IWorkbenchWindow window) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowOpened(IWorkbenchWindow window) {
		// do nothing
	}
	
	private boolean setActiveProjectFromInput(IEditorInput input)
	{
		boolean success = false;

		// Only file-backed inputs yield a project. For any other input this returns false so the
		// caller can fall back.
		if (input instanceof FileEditorInput) {
				final FileEditorInput finput = (FileEditorInput) input;
				setActiveProject(finput.getFile().getProject());
				success = true;
		}

		return success;		
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		if (part instanceof ProjectExplorer) {
			
			if (selection instanceof ITreeSelection) {
				final ITreeSelection tselection = (ITreeSelection) selection;
				
				// only interested when there is a single object selected
				final TreePath[] paths = tselection.getPaths();
				// Empty and multiple selections leave the active project unchanged.
				if (paths.length == 1) {
					
					final TreePath path = paths[0];
					
					// look down the tree to find a project (not the most efficient way to 
					// do this, but the code is clean)
					for (int i = 0; i < path.getSegmentCount(); ++i) {
						
						// Segments are scanned from the root, so the outermost project in the path
						// wins.
						final Object segment = path.getSegment(i);
						if (segment instanceof IProject) {
							
							setActiveProject((IProject) segment);
							break;
						}
					}
				}
			}
			
		} else if (part instanceof IEditorPart) {
			
			final IEditorPart editor = (IEditorPart) part;
			setActiveProjectFromInput(editor.getEditorInput());
		}		
	}

	private void setActiveProject(IProject project) {
		
		// Null and unacceptable projects are ignored, and the previous active project stays.
		if ( project != null && isAcceptableActiveProject(project) ) {
			
			QnxIdeCorePreferences.setActiveProject(project);
		}
	}
	
	/**
	 * used to disqualify some projects: only projects with at least one
	 * builder are acceptable
	 * @param project
	 * @return <code>true</code> if the project may become the active project
	 */
	public static boolean isAcceptableActiveProject(IProject project) {
		
		boolean isAcceptable = false;
		
		if ( project != null ) {
			
			try {
				
				// getDescription throws CoreException for a closed or missing project. That is
				// logged and the project is rejected.
				final IProjectDescription description = project.getDescription();
				isAcceptable = description.getBuildSpec().length > 0;
				
			} catch (CoreException e) {
				QNXIdePlugin.log(e);
			}
		}
		
		return isAcceptable;
	}
}
