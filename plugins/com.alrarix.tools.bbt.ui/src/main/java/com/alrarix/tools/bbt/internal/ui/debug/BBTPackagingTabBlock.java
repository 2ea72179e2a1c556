/*
 * Launch-configuration tab that lets the user keep the default BAR packaging folder or enter a
 * project-relative one. It shows a warning and a link to a packaging dialog when the BBT
 * configuration fails validation. Subclasses supply that configuration, the dialog and the browse
 * action. createControl must run before setProject, initializeFrom or update, because they touch
 * the widgets. initializeFrom loads the attribute into the checkbox and text, each edit reruns
 * update, performApply writes the result back through BBTLaunchConfigurationAttributes, and
 * isValid checks that the resolved folder or project exists.
 */
package com.alrarix.tools.bbt.internal.ui.debug;

import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public abstract class BBTPackagingTabBlock extends AbstractLaunchConfigurationTab
{
	protected Group      group;
	protected Link       packagingLink;
	protected Label      packagingWarnings;
	
	protected Button     useDefaultPackagingFolder;
	protected Text       packagingFolder;
	protected Button     browseButton;
	
	protected IProject   project;
	/**
	 * update packs this control at its end; if it was never set, createControl uses the tab's
	 * parent.
	 */
	private   Control    parentControl;
	
	/*
	 * One of the controls from dialog this tab is wrapped in
	 * so that the letterbox gets properly resized when warning
	 * messages get turned down/off.
	 */
	public void setParentControl( Control parentControl )
	{
		this.parentControl = parentControl;
	}

	public void createControl( Composite parent ) 
	{
		if( parentControl == null ) {
			parentControl = parent;
		}
		
		group = new Group( parent, SWT.MULTI );
		group.setLayout( new GridLayout( 1, false ) );
		group.setLayoutData( new GridData( GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL ) );
		group.setText( Messages.BBTPackagingTabBlock_packaging );
		
		createPackagingGroup( group );		
	}

	protected void createPackagingGroup( final Composite parent )
	{
		useDefaultPackagingFolder = createCheckButton( parent, Messages.BBTPackagingTabBlock_useDefault );
		useDefaultPackagingFolder.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// The checkbox starts checked, so the text field and Browse stay locked until it is
		// unchecked and a project is set.
		useDefaultPackagingFolder.setSelection( true );
		useDefaultPackagingFolder.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				updateFolderEnablement( );
			}
		});
		
		Composite folderContainer = new Composite( parent, SWT.NONE );
		folderContainer.setLayout( new GridLayout( 3, false ) );
		folderContainer.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		Label folderLabel = new Label( folderContainer, SWT.NONE );
		folderLabel.setText( Messages.BBTPackagingTabBlock_folder );
		GridData gd = new GridData( );
		gd.horizontalIndent = 20;
		folderLabel.setLayoutData( gd );
		
		packagingFolder = new Text( folderContainer, SWT.BORDER );
		packagingFolder.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		// This also fires for programmatic setText calls, such as those in initializeFrom and
		// update.
		packagingFolder.addModifyListener( new ModifyListener( ) {
			public void modifyText( ModifyEvent e ) {
				update( );
				updateLaunchConfigurationDialog( );				
			}	
		} );
		
		browseButton = createPushButton( folderContainer, Messages.BBTPackagingTabBlock_browse, null );
		browseButton.addSelectionListener( new SelectionAdapter( ) {
			public void widgetSelected( SelectionEvent e ) {
				browseBARFolder( );				
			}			
		} );

		Composite warningAndLink = new Composite( parent, SWT.NONE );
		warningAndLink.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		warningAndLink.setLayout( new GridLayout( 2, false ) );
		
		packagingWarnings = new Label( warningAndLink, SWT.NONE );
		packagingWarnings.setImage( JFaceResources.getImage("dialog_messasge_warning_image") );
		packagingWarnings.setVisible( false );

		packagingLink = new Link( warningAndLink, SWT.WRAP );
		packagingLink.setText( Messages.BBTPackagingTabBlock_configure );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		// This starting hint is replaced on each update by the link's current width.
		gd.widthHint = 400;
		packagingLink.setLayoutData( gd );
		packagingLink.addSelectionListener( new SelectionAdapter( ) {
			public void widgetSelected( SelectionEvent e ) {
				openPackagingDialog( );
			}			
		} );		
	}
	
	protected void openPackagingDialog( )
	{
		Dialog dlg = getPackagingDialog( );
		// The tab refreshes only when the dialog closes with OK.
		if( dlg.open( ) == Window.OK ) {
			update( );
			updateLaunchConfigurationDialog( );
		}
	}
	
	protected abstract Dialog getPackagingDialog( );
	
	public void setProject( IProject project )
	{
		this.project = project;
		updateFolderEnablement( );

		update( );
		updateLaunchConfigurationDialog( );
	}

	private void updateFolderEnablement( )
	{
		// Editing needs both an unchecked default box and a project; the text field is made
		// read-only rather than disabled.
		boolean enabled = !useDefaultPackagingFolder.getSelection( ) && project != null;
		packagingFolder.setEditable( enabled );
		browseButton.setEnabled( enabled );		
	}

	/**
	 * Nothing is written here, because a missing attribute already means the default folder.
	 */
	public void setDefaults( ILaunchConfigurationWorkingCopy configuration )
	{
	}
	
	public void initializeFrom( ILaunchConfiguration configuration )
	{
		// The box is checked when the attribute is absent. Setting the text then fires update,
		// which replaces it with the default path if the box is checked and a project is set.
		useDefaultPackagingFolder.setSelection( !BBTLaunchConfigurationAttributes.hasBARPackagingPath( configuration ) );
		updateFolderEnablement( );
		packagingFolder.setText( BBTLaunchConfigurationAttributes.getRawBARPackagingPath( configuration ) );
	}
		
	public void performApply( ILaunchConfigurationWorkingCopy configuration )
	{
		// Removing the key, rather than storing an empty string, is what makes the next
		// initializeFrom check the default box.
		if( useDefaultPackagingFolder.getSelection( ) )	{
			BBTLaunchConfigurationAttributes.removeBARPackagingPath( configuration );
		}
		else {
			BBTLaunchConfigurationAttributes.setBARPackagingPath( configuration, packagingFolder.getText( ) );
		}
	}
	
	@Override
	public boolean isValid( ILaunchConfiguration launchConfig )
	{
		if( !super.isValid(launchConfig ) ) {
			return false;
		}
		
		boolean result = true;
		
		// Clears messages from an earlier run before the checks.
		setErrorMessage( null );
		setMessage( null );
		
		if( BBTLaunchConfigurationAttributes.hasBARPackagingPath( launchConfig ) ) {
			IPath packagingPath = BBTLaunchConfigurationAttributes.getBARPackagingPath( launchConfig, getBBTConfiguration( ) );
			// Two or more segments name a folder in the workspace, e.g. /app/out, which is looked
			// up from the project's parent, the workspace root.
			if( packagingPath.segmentCount( ) >= 2 ) {
				IFolder folder = project.getParent( ).getFolder( packagingPath );
				if( folder == null || !folder.exists( ) ) {
					setErrorMessage( NLS.bind( Messages.BBTPackagingTabBlock_folderDnE, packagingPath ) );
					result = false;
				}
			}
			else if( packagingPath.segmentCount( ) == 1 ) {
				IProject proj = project.getWorkspace( ).getRoot( ).getProject( packagingPath.lastSegment( ) );
				if( proj == null || !proj.exists( ) ) {
					setErrorMessage( NLS.bind( Messages.BBTPackagingTabBlock_projectDnE, packagingPath ) );
					result = false;
				}				
			}			
		}
		
		return result;
	}

	public String getName( )
	{
		return Messages.BBTPackagingTabBlock_packaging;
	}
	
	public void update( )
	{
		packagingLink.setEnabled( project != null );
		
		IBBTConfiguration configuration = getBBTConfiguration( );
		
		// When the default is in use, the field mirrors the default path. The equality check
		// avoids a setText that would refire the modify listener and call update again.
		if( project != null && useDefaultPackagingFolder.getSelection( ) ) {
			String path = getDefaultBARPackagingPath( configuration );
			if( !packagingFolder.getText( ).equals( path ) ) {
				packagingFolder.setText( path );				
			}
		}
		
		((GridData)packagingLink.getLayoutData( )).widthHint = packagingLink.getBounds( ).width;
		
		// A warning appears only for a status of ERROR or worse; a null configuration shows none.
		boolean showWarning = configuration != null && configuration.validate( ).getSeverity( ) >= IStatus.ERROR;
		packagingWarnings.setVisible( showWarning );
		
		// The warning text is put in front of the configure-link text.
		StringBuffer buf = new StringBuffer( showWarning ? Messages.BBTPackagingTabBlock_resourcesDnE : "" );
		buf.append( Messages.BBTPackagingTabBlock_configure );
		packagingLink.setText( buf.toString( ) );
		
		// Re-lays out the dialog, since the warning and the link text may have changed size.
		parentControl.pack( true );		
	}
	
	protected String getDefaultBARPackagingPath( ) 
	{
		return getDefaultBARPackagingPath( getBBTConfiguration( ) );
	}
	
	private String getDefaultBARPackagingPath( IBBTConfiguration configuration )
	{
		// Drops the project segment, so /app/src becomes "src" and the project root becomes "".
		return BBTLaunchConfigurationAttributes.getDefaultBARPackagingPath( configuration ).removeFirstSegments( 1 ).toString( );		
	}
	
	protected abstract IBBTConfiguration getBBTConfiguration( );
	
	protected abstract void browseBARFolder( );
}
