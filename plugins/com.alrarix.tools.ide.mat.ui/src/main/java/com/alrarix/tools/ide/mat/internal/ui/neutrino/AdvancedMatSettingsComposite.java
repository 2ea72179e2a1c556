/*
 * An SWT panel for memory-analysis collection settings: the runtime library path, the trace output
 * path, a regular-file or streaming-device radio pair, and three checkboxes.
 * updateTargetSettingsUI loads the widgets from an options object, and updateTargetSettingsOptions
 * writes them back. Editing the library or switching the radio rewrites the trace path through
 * updateFileName. Every widget change goes through modifyEvent, which re-checks the library type
 * and calls the overridable updatePage hook. validate reports the first inconsistent setting as a
 * message, or null when the settings are consistent.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.neutrino.NTOOptionsConstants;
import com.alrarix.tools.ide.mat.internal.ui.launch.AbstractOptionsBlock;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class AdvancedMatSettingsComposite extends Composite {

	// whether root accessible streaming devices may be offered as an option
	// for collection data
	private boolean isRootAccessPossible = true;
	
	private Text fMallocLib;
	private Text fTraceFile;
	private Button fControlThread;
	private Button fUseDLAddr;
	private Button fShowDebugOutput;
	private Button fileOpt;
	private Button devOpt;
	
	/**
	 * The library text is set before the trace path on purpose. SWT's setText fires the library's
	 * modify listener, which may rewrite the trace path through updateFileName, and the next line
	 * then replaces that rewrite with the stored value.
	 */
	void updateTargetSettingsUI( INTODataCollectionOptions options )
	{
		fMallocLib.setText( options.getMemoryLibrary() );
		fTraceFile.setText( options.getTraceFile() );
		// A path starting with "/dev" selects the device radio. Any other path selects the
		// regular file radio.
		if ( options.getTraceFile().startsWith( "/dev" ) )
		{
			// SWT's setSelection sends no selection event, so the radio listener and
			// updateFileName do not run for these programmatic changes.
			fileOpt.setSelection(false);
			devOpt.setSelection(true);
		}
		else
		{
			devOpt.setSelection(false);
			fileOpt.setSelection(true);
		}
		fControlThread.setSelection( options.isControlThreadEnabled() );
		fUseDLAddr.setSelection( options.useDLAddr() );
		fShowDebugOutput.setSelection( options.isDebugOutputEnabled() );
	}	

	void updateTargetSettingsOptions( INTODataCollectionOptionsWorkingCopy options )
	{
		options.setMemoryLibrary( fMallocLib.getText() );
		options.setTraceFile( fTraceFile.getText() );
		// The same trace path text is stored as both the trace file and the event file.
		options.setEventFile( fTraceFile.getText() );
		options.enableControlThread( fControlThread.getSelection() );
		options.useDLAddr( fUseDLAddr.getSelection() );
		options.enableDebugOutput( fShowDebugOutput.getSelection() );
	}

	/**
	 * Only a false value changes the widgets. Passing true just records the flag; it does not
	 * re-enable devOpt or clear its tooltip. The null check skips the widget update when the
	 * radios do not exist yet.
	 */
	public void setRootAccessPossible(boolean isRootAccessPossible) {
		this.isRootAccessPossible = isRootAccessPossible;
		if( !isRootAccessPossible && devOpt != null ) {
			// disable the root accessable device
			devOpt.setEnabled(isRootAccessPossible);
			devOpt.setToolTipText( QDEMessages.getString("AdvancedMatSettingsComposite.DisabledToolTip") ); //$NON-NLS-1$
		}
	}

	// constructor
	public AdvancedMatSettingsComposite(Composite parent, int style) 
	{
		super(parent, style);

		GridLayout layout = new GridLayout();
		setLayout(layout);
		
		// MAT Components
		Composite optionsGroup = new Group( this, SWT.NONE );
		GridData gd = new GridData( GridData.FILL_BOTH );
		optionsGroup.setLayoutData( gd ); 
		// A two-column grid places each label and its text field on one row, and puts the two
		// radio buttons side by side.
		optionsGroup.setLayout( new GridLayout( 2, false ) );
		optionsGroup.setFont(getFont());
		
		AbstractOptionsBlock.createLabel( optionsGroup, QDEMessages.getString("AdvancedOptionsDialog.mallocLibrary.label"), SWT.NONE );//$NON-NLS-1$
		fMallocLib = AbstractOptionsBlock.createText( optionsGroup, SWT.DEFAULT, null, SWT.NONE );
		// A library edit re-evaluates the rcheck state, regenerates the trace path to suit the new
		// library, and refreshes the page.
		fMallocLib.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				modifyEvent(e);
				updateFileName();
				updatePage();
			}
		});

		fileOpt = new Button( optionsGroup, SWT.RADIO );
		fileOpt.setText( "Use regular file" );
		// The regular-file radio starts out selected.
		fileOpt.setSelection( true );
		devOpt = new Button( optionsGroup, SWT.RADIO );
		devOpt.setText( "Use streaming device" );

		// One listener serves both radios. In SWT it also fires for the button being deselected,
		// but the second run leaves the text unchanged because updateFileName yields the same path
		// from its own output.
		SelectionAdapter radioListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFileName();
				updatePage();
			}
		};
		
		fileOpt.addSelectionListener( radioListener );
		devOpt.addSelectionListener( radioListener );

		// by default, if we cannot record root accessable sessions, 
		// disable that option
		setRootAccessPossible( isRootAccessPossible );
		
		AbstractOptionsBlock.createLabel( optionsGroup, QDEMessages.getString("AdvancedOptionsDialog.traceFile.label"), SWT.NONE );//$NON-NLS-1$
		fTraceFile = AbstractOptionsBlock.createText( optionsGroup, SWT.DEFAULT, null, SWT.NONE );
		// Typing a trace path only re-evaluates rcheck and refreshes the page, without calling
		// updateFileName, so the text the user typed is kept.
		fTraceFile.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				modifyEvent(e);
			}
		});
		
		fControlThread = AbstractOptionsBlock.createCheckbox( optionsGroup, QDEMessages.getString("AdvancedOptionsDialog.enableControlThread.label"), true, SWT.NONE );//$NON-NLS-1$
		fControlThread.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				modifyEvent(e);
			}
		});
		
		fUseDLAddr = AbstractOptionsBlock.createCheckbox( optionsGroup, QDEMessages.getString("AdvancedOptionsDialog.useDLAddr.label"), true, SWT.NONE );//$NON-NLS-1$
		fUseDLAddr.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				modifyEvent(e);
			}
		});
		
		fShowDebugOutput = AbstractOptionsBlock.createCheckbox( optionsGroup,  QDEMessages.getString("AdvancedOptionsDialog.enableDebugOutput.label"), true, SWT.NONE );//$NON-NLS-1$
		fShowDebugOutput.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				modifyEvent(e);
			}
		});
	}
	
	protected void updatePage() {
		// may override this
	}
	
	/**
	 * Every widget's change handler funnels through here. The event itself is not read.
	 */
	protected void modifyEvent( TypedEvent e )
	{
		enableRcheck( isRcheck() );
		updatePage();
	}
		
	/**
	 * With an rcheck library the dladdr checkbox is disabled and cleared. With a malloc library it
	 * is re-enabled, but its earlier selection is not restored.
	 */
	private void enableRcheck(boolean rcheck) {
		fUseDLAddr.setEnabled(!rcheck);
		if ( rcheck ) {
			fUseDLAddr.setSelection( false );
		}
	}

	/**
	 * Any library whose text lacks the case-sensitive substring "malloc" counts as rcheck. For
	 * example, "librcheck.so" gives true and "libmalloc_g.so" gives false.
	 */
	private boolean isRcheck() {
		if ( fMallocLib.getText().indexOf("malloc") < 0 ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The checks run in order, and the first failure wins. For example, an empty path with the
	 * device radio selected reports the "/dev" message, not the empty-path message.
	 */
	public String validate() {
		if ( isRcheck() && fTraceFile.getText().equals( "/dev/dbgmem" ) ) {
			return "Cannot use this device with rcheck library";
		}
		if ( !isRcheck() && fTraceFile.getText().startsWith( "/dev/rcheck" ) ) {
			return "Cannot use this device with malloc_g library";
		}
		if ( fileOpt.getSelection() && fTraceFile.getText().startsWith( "/dev/") ) {
			return "Regular file cannot be located in /dev";
		}
		if ( devOpt.getSelection() && !fTraceFile.getText().startsWith( "/dev/") ) {
			return "Streaming device should be located in /dev";
		}
		if ( fTraceFile.getText().trim().length() == 0 ) {
			return "Specify target output file or device, default is <tmpdir>/trace.rmat";
		}
		if ( fMallocLib.getText().trim().length() == 0 ) {
			return "Specify memory analysis runtime library, default is librcheck.so";
		}
		return null;
	}

	public boolean isControlThreadEnabled() {
		return fControlThread.getSelection();
	}
	
	/**
	 * The trace path is rebuilt from its base name, the radio state and the library type. For
	 * example, "/tmp/foo.rmat" with the device radio and an rcheck library becomes
	 * "/dev/rcheck/foo.rmat". A base name of "dbgmem" is renamed "traces.rmat". The file radio
	 * with a malloc library ignores the base name and uses the default event file. With neither
	 * radio selected, the result is an empty string.
	 */
	protected void updateFileName() {
		String file = fTraceFile.getText();
		String newFile = "";
		String baseName = 
			new File(file).getName();
		if ( baseName.equals("dbgmem") ) {
			baseName = "traces.rmat";
		}
		
		if ( fileOpt.getSelection() ) {
			if ( isRcheck() ) {
				newFile = 
					( new File( NTOOptionsConstants.getDefaultTraceFile() ).getParent() ) + "/" + baseName;
			} else {
				newFile = 
					NTOOptionsConstants.getDefaultEventFile();				
			}
		} 
		else if ( devOpt.getSelection() ) {
			if ( isRcheck() ) {
				newFile = "/dev/rcheck/" + baseName;
			} else {
				newFile = "/dev/dbgmem";
			}
		}
		// The text is set only when it differs, which avoids a redundant modify event.
		if ( !file.equals( newFile ) ) {
			fTraceFile.setText( newFile );
		}
	}
}
