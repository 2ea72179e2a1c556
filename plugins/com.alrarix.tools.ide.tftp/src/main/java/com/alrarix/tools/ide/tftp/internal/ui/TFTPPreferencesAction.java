/*
 * View action that opens a standalone preference dialog holding just the TFTP general and search
 * pages, not the full workbench preferences. init must run before run because it captures the
 * view's shell. That shell becomes the dialog parent and supplies the display for the busy cursor.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class TFTPPreferencesAction extends ActionDelegate implements IViewActionDelegate
{
    private Shell fShell;

    public void run( IAction action )
    {
        // Create preference manager and add pages to it
        PreferenceManager manager = new PreferenceManager();
        
        // Create, add general page
        IPreferencePage page = new TftpServerGeneralPreferences();
        // The node id names the page inside the dialog's tree, and both pages are added at root
        // level so they appear as siblings. Each run builds fresh page instances, so their fields
        // are filled again from the stored preferences.
        manager.addToRoot( new PreferenceNode( "com.alrarix.tools.ide.preferences.tftp.general", page ) );
        
        // Create, add search page
        page = new TftpSearchPreferences();
        manager.addToRoot( new PreferenceNode( "com.alrarix.tools.ide.preferences.tftp.search", page ) );
        
        // Show this preference page
        showPreferencePage( manager );
    }
    
    public void init( IViewPart view )
    {
        fShell = view.getSite().getShell();
    }

    protected void showPreferencePage( PreferenceManager manager )
    {    	
        // Create dialog
    	final PreferenceDialog dialog = new PreferenceDialog( fShell, manager );
        
        // Show the dialog with a busy cursor
        final boolean[] result = new boolean[1];
        BusyIndicator.showWhile( fShell.getDisplay(), new Runnable()
        {
            public void run()
            {
                // create builds the shell and the page tree before open; calling both inside
                // showWhile shows the busy cursor while the dialog is being set up.
                dialog.create();
                result[0] = dialog.open() == Window.OK;
            }
        } );
        
    }
}
