/*
 * View filter toggle that controls whether a view's debug model presentation shows full symbol
 * file paths. It hides nothing; run passes the current value to the presentation, refreshes the
 * viewer under a busy cursor and saves the value under a preference key qualified by the view's
 * id.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IViewPart;

public class ShowFullPathsAction extends ViewFilterAction {
	
	protected String getPreferenceKey() {
		return "SHOW_FULL_PATHS"; //$NON-NLS-1$
	}
	
	public boolean select( Viewer viewer, Object parentElement, Object element ) {
		// Every element passes, so applying this filter never hides anything.
		return true;
	}
	
	/**
	 * Caches the IDebugModelPresentation class after the first lookup so later runs skip
	 * Class.forName.
	 */
	static Class presentationClass;
	
	public void run( IAction action ) {
		final StructuredViewer viewer = getStructuredViewer();
		IViewPart view = getView();

        Class cls = presentationClass;
        if (cls == null) {
            try {
                cls = Class.forName("org.eclipse.debug.ui.IDebugModelPresentation"); //$NON-NLS-1$  
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            presentationClass = cls;
        }
        // A view without such a presentation returns null, and then neither the attribute nor the
        // preference changes.
        final IDebugModelPresentation presentation = (IDebugModelPresentation)view.getAdapter(cls); 
		if( presentation != null ) {
			presentation.setAttribute( "SHOW_SYM_FILE_PATH", getValue() ); //$NON-NLS-1$
			BusyIndicator.showWhile( viewer.getControl().getDisplay(), 
									 new Runnable() {
										public void run() {
											viewer.refresh(true); 
											IPreferenceStore store = getPreferenceStore();
											
											// For a view with id x.view the key becomes
											// x.view.SHOW_FULL_PATHS, so each view keeps its own
											// setting.
											String key = getView().getSite().getId() + "." + getPreferenceKey(); //$NON-NLS-1$
											store.setValue( key, getValue() );
											ProfilerUIPlugin.getDefault().savePluginPreferences();
										}
									} );			
		}
	}
	
}
