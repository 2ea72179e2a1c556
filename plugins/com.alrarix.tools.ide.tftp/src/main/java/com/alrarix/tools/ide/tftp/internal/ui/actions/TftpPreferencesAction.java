/*
 * Opens a preference dialog for the TFTP view with two root pages, one for general server settings
 * and one for search settings. init stores the view's shell, which run needs, so init must come
 * first. Each run builds a new PreferenceManager and new page objects, so no dialog state carries
 * over between openings.
 */
package com.alrarix.tools.ide.tftp.internal.ui.actions;

import com.alrarix.tools.ide.tftp.internal.ui.TftpSearchPreferences;
import com.alrarix.tools.ide.tftp.internal.ui.TftpServerGeneralPreferences;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class TftpPreferencesAction extends ActionDelegate implements IViewActionDelegate{
	
	/**
	 * The shell to open the preference dialog in
	 */
	private Shell fShell;
	
	public void run(IAction action) {	
	   PreferenceManager preferenceManager = new PreferenceManager();
	   TftpServerGeneralPreferences general_prefs = new TftpServerGeneralPreferences();
       // The two pages are siblings at the root, added general first, then search.
       IPreferenceNode node1= new PreferenceNode("com.alrarix.tools.ide.preferences.tftp.general", general_prefs);
       preferenceManager.addToRoot(node1);   
       TftpSearchPreferences search_prefs = new TftpSearchPreferences();
       IPreferenceNode prefs_node = new PreferenceNode("com.alrarix.tools.ide.preferences.tftp.search", search_prefs);
       preferenceManager.addToRoot(prefs_node);
       showPreferencePage(preferenceManager);	
	}

	public void init(IViewPart view) {
        fShell=view.getSite().getShell();		
	}
	
	protected void showPreferencePage(PreferenceManager preferenceManager) {
		
		final PreferenceDialog pfd= new PreferenceDialog(fShell, preferenceManager);
		final boolean[] ok= new boolean[1];
		// create builds the dialog, and open blocks until the modal dialog closes; BusyIndicator
		// shows the busy cursor while that runs.
		BusyIndicator.showWhile(fShell.getDisplay(), new Runnable() {
			public void run() {
				pfd.create();	
				if (pfd.open() == PreferenceDialog.OK) {
					ok[0]= true;
				}
			}
		});		
	}
}
