/*
 * Preference page that edits the ordered list of TFTP search paths, stored as one semicolon-joined
 * string under the "SearchPaths" key. createContents splits the stored string into list items. The
 * New and Remove buttons and list selection changes all go to widgetSelected, and performOk joins
 * the items back and saves the plugin preferences. New entries come from SearchPathEntryDialog and
 * pass through addSearchPath, which rejects exact duplicates.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page providing editing facilities for the TFTP file search paths.
 */
public class TftpSearchPreferences extends PreferencePage implements IWorkbenchPreferencePage, SelectionListener {
    private List fList;

    private Button fRemove;
    private Button fNewPath;

    public TftpSearchPreferences() {
        super( "Tftp Server Search Preferences" );
    }

    public void init( IWorkbench workbench )
    {
    }

    protected Control createContents( Composite parent )
    {
        Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
        
        Composite panel = new Composite( parent, SWT.NONE );
        panel.setLayout( new GridLayout() );
        panel.setLayoutData( new GridData( GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL ) );
        ( ( GridLayout )panel.getLayout() ).numColumns = 2;
        
        Label label = new Label( panel, SWT.NONE );
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        label.setLayoutData( gd );
        label.setText( "Tftp File Search Paths:" );
        
        // MULTI lets several paths be selected and removed in one go; the page listens to the list
        // itself so that Remove follows the selection state.
        fList = new List( panel, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION );
        GridData data = new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL );
    	data.heightHint = 200;
    	fList.setLayoutData( data );
    	fList.addSelectionListener( this );
        
        String searchpaths = prefs.getString( "SearchPaths" );
        // StringTokenizer drops empty tokens, so the trailing ";" written by performOk and any
        // doubled ";;" produce no blank entries; for example, "a;;b;" loads as a and b.
        StringTokenizer st = new StringTokenizer( searchpaths, ";" );
        while( st.hasMoreTokens() ) {
            fList.add( st.nextToken() );
        }
        
        Composite c = new Composite( panel, SWT.NONE );
        c.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );
        c.setLayout( new GridLayout() );
        
        fNewPath = new Button( c, SWT.PUSH );
        fNewPath.setText( "&New..." );
        fNewPath.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL ) );
        fNewPath.addSelectionListener( this );
        fNewPath.setLayoutData( new GridData( 75, -1 ) );
        
        fRemove = new Button( c, SWT.PUSH );
        fRemove.setText( "&Remove" );
        fRemove.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END ) );
        fRemove.addSelectionListener( this );
        fRemove.setLayoutData( new GridData( 75, -1 ) );
        // Starts disabled because nothing is selected yet; widgetSelected enables it once list
        // items are selected.
        fRemove.setEnabled( false );
        
        Dialog.applyDialogFont( panel );
        return panel;
    }
    
    /**
     * The comparison is exact and case-sensitive, so "/tmp" and "/tmp/" are both accepted as
     * separate entries. On a match an error box is shown and the list stays unchanged.
     */
    private void addSearchPath( String dir ) {
        // Check that this entry doesn't exist, report error if it does
        String[] items = fList.getItems();
        for( int i = 0; i < items.length; ++i ) {
            if( items[i].equals( dir ) ) {
                // Tell the user
                MessageBox mb = new MessageBox( getShell(), SWT.OK | SWT.ICON_ERROR );
                mb.setText( "Path Exists" );
                mb.setMessage( "Search path already exists." );
                mb.open();
                return;
            }
        }
        fList.add( dir );
    }
    
    /**
     * fList is null when the page was never shown; in that case nothing is written and the stored
     * value is kept. Each item is followed by ";", so items /a and /b save as "/a;/b;", which
     * createContents reads back as the same two items, and an empty list saves "".
     */
    public boolean performOk()
    {
        if( fList != null ) {
            Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
            
            StringBuffer buf = new StringBuffer();
            String[] items = fList.getItems();
            for( int i = 0; i < items.length; ++i ) {
                buf.append( items[i] + ";" );
            }
            prefs.setValue( "SearchPaths", buf.toString() );
            TftpPlugin.getDefault().savePluginPreferences();
            return true;
        }
        return true;
    }
    
    /**
     * The default is an empty list; the change is stored only if performOk runs afterwards.
     */
    protected void performDefaults()
    {
        // Remove items from list
        fList.removeAll();
    }

    public void widgetDefaultSelected( SelectionEvent e )
    {
        
    }

    public void widgetSelected( SelectionEvent e )
    {
        Object widget = e.getSource();
        
        // One listener serves the list and both buttons, so events are told apart by comparing the
        // source with each widget.
        if( widget == fNewPath ) {
            SearchPathEntryDialog dialog = new SearchPathEntryDialog( getShell() );
            // A path is added only when the dialog closes with OK, and that dialog enables OK only
            // for non-blank text.
            if( dialog.open() == IDialogConstants.OK_ID ) {
                String dir = dialog.getResult();
                if( dir != null ) {
                    addSearchPath( dir );
                }
            }
        } else if ( widget == fRemove ) {
            // Remove selected items
            String[] selected = fList.getSelection();
            for( int i = 0; i < selected.length; ++i ) {
                // remove(String) deletes the first item equal to each selected string.
                fList.remove( selected[i] );
            }
         
            // Disable remove button until user selects something
            fRemove.setEnabled( false );
        } else if ( widget == fList ) {
            // Enable/disable remove button based on number of items selected
            fRemove.setEnabled( fList.getSelectionCount() > 0 );
        }
    }
}
