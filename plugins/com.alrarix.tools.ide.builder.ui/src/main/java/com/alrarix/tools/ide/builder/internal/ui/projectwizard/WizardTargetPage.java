/*
 * A wizard page that chooses between importing an existing build file and creating a generic
 * project for a selected platform. The import radio, file field and browse button exist only when
 * import is allowed; otherwise the platform combo is the only input. Every change to the file text
 * or a radio selection revalidates the active choice, setting the page's error message and
 * completeness. The wizard then reads the outcome through getImportFile and getTargetCpu.
 */
package com.alrarix.tools.ide.builder.internal.ui.projectwizard;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WizardTargetPage extends WizardPage {
	private class TargetData {
	    public String list_name;
	    public String cpuarch;
	    public String next_page;
	    public TargetData(String l, String c, String n) {
	        list_name = l;
	        cpuarch = c;
	        next_page = n;
	    }
	    public String toString() {
	        return list_name;
	    }
	}
	
	private Composite panel;
	/**
	 * Read only inside createControl; changing it after the controls are built has no effect.
	 */
	private boolean allowImport = true;
	private Button rdbImport;
	private Button rdbCreate;
	Text txtImportSBProjectFile;
	private Button btnBrowse;
	
	private Combo cmbPlatform;
	/**
	 * Holds the message from a failed compiler info lookup, so validatePlatform can show the real
	 * cause instead of the generic prompt.
	 */
	private String compInfoError;
	
	public WizardTargetPage(String name) {
		super(name);
	}

	public void createControl(Composite parent) {
		Vector<TargetData> platvector = new Vector<TargetData>();
		ICompilerInfoProvider info = null;
		try {
			// If the lookup fails, info stays null and the combo gets an empty platform list, so
			// the create choice can never complete the page.
			info = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null), null);
		} catch (CompInfoException e) {
			compInfoError = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		}		

	    panel = ControlFactory.createComposite(parent,1);
        // When import is not allowed, rdbImport and rdbCreate stay null, and the getters and the
        // code at the end of this method test for that.
        if ( allowImport ) {
        	rdbImport = ControlFactory.createRadioButton(panel,"Import Existing Buildfile","import",
                new SelectionAdapter() { 
					public void widgetSelected(SelectionEvent e) {
						processImportSelected();
					}});
			Composite importArea = ControlFactory.createCompositeEx(panel,2,false,GridData.FILL_HORIZONTAL);
            Composite space = ControlFactory.insertSpace(importArea,1,10);
            ((GridData)space.getLayoutData()).widthHint = 20;
			Label label = ControlFactory.createLabel(importArea,"Select the file to import:"); //$NON-NLS-1$
			space = ControlFactory.insertSpace(importArea,1,10);
			((GridData)space.getLayoutData()).widthHint = 20;
			Composite fileSelectArea = ControlFactory.createCompositeEx(importArea,3,false,GridData.FILL_HORIZONTAL);
			label = ControlFactory.createLabel(fileSelectArea, "" );
			label.setImage(SystemBuilderUIPlugin.getDefault().getImage("mkifs"));
			((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
			txtImportSBProjectFile = ControlFactory.createTextField(fileSelectArea);
			txtImportSBProjectFile.addModifyListener(new ModifyListener() { 
				public void modifyText(ModifyEvent e) {
					validateImportFile();
				}});
	    	btnBrowse = ControlFactory.createPushButton(fileSelectArea,"Browse..."); //$NON-NLS-1$
	    	((GridData)btnBrowse.getLayoutData()).grabExcessHorizontalSpace = false;
	    	btnBrowse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The last filter "*.*" lets the user pick a file with any extension.
					String ext[] = {"*.build","*.bld","*.mkifs","*.*"};
					FileDialog d = new FileDialog(getShell());
					d.setFilterExtensions(ext);
					String file = d.open();
					// The dialog returns null when canceled, leaving the current text unchanged.
					if (file != null) {
					    txtImportSBProjectFile.setText(file);
					}
				}});
        	rdbCreate = ControlFactory.createRadioButton(panel,"Create Generic","create",
    	        	new SelectionAdapter() { public void widgetSelected(SelectionEvent e) { processCreateSelected();}});
        }
        
		Composite createArea = ControlFactory.createCompositeEx(panel,3,false,GridData.FILL_HORIZONTAL);
        Composite space = ControlFactory.insertSpace(createArea,1,10);
        ((GridData)space.getLayoutData()).widthHint = 20;
		Label label = ControlFactory.createLabel(createArea,"Platform to create project for:"); //$NON-NLS-1$
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		space = ControlFactory.insertSpace(createArea,1,10);
		((GridData)space.getLayoutData()).widthHint = 20;
        Composite platformSelectArea = ControlFactory.createCompositeEx(createArea,2,false,GridData.FILL_HORIZONTAL);
		label = ControlFactory.createLabel(platformSelectArea, "" );
		label.setImage(SystemBuilderUIPlugin.getDefault().getImage("platform"));
		((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
	    String platforms[] = (info==null)?new String[0]:info.getPlatforms();
		cmbPlatform = ControlFactory.createSelectCombo(platformSelectArea,platforms,null);

		// The page starts with import selected. The import file check runs first and leaves the
		// page incomplete while the field is empty. processCreateSelected then only disables the
		// combo, because it validates only when its radio is selected, so the import error message
		// stays visible.
		if ( rdbImport != null ) {
			rdbImport.setSelection(true);
			processImportSelected();
			rdbCreate.setSelection(false);
			processCreateSelected();
		} else {
			// Without radios, page completeness depends only on whether a platform is chosen.
			validatePlatform();
		}
			
        setControl(panel);
	}



	public String getTargetCpu() {
		// If rdbCreate is null, no radios exist and the combo decides alone. An empty combo, or
		// import being selected, gives the literal "None".
		if ( rdbCreate == null || rdbCreate.getSelection() ) {
		    String platform = cmbPlatform.getText();
		    if (platform.length()>0)
		        return platform;
		}
		return "None";
	}

	public String getImportFile() {
	    // Returns null when import is not offered or create is chosen. The wizard relies on that
	    // null to skip import validation and to create a generic model instead.
	    if (rdbImport!=null && rdbImport.getSelection()) {
	    	return txtImportSBProjectFile.getText();
	    }
	    return null;
	}
	
	public void setAllowImport(boolean b) {
	    allowImport=b;
	}
	
	private boolean validateImportFile() {
		String fileName = txtImportSBProjectFile.getText();
		String msg = null;
		boolean rc = true;
		// An empty name fails at once. Otherwise the path must exist and be a regular file, so a
		// directory path gives "is not a file".
		if ( fileName.length() == 0 ) {
			msg = "Correct name of file to import should be specified";
			rc = false;
		} else {
			File file = new File( fileName );
			if ( !file.exists() ) {
				msg = fileName + ": file does not exist";  
				rc = false;
			} else if (!file.isFile()) {
				msg = fileName + " is not a file";
				rc = false;
			}
		}
		// A null message clears any earlier error, and the completeness flag controls whether the
		// wizard can finish.
		setErrorMessage( msg );
		setPageComplete(rc);
		return rc;
	}

	private boolean validatePlatform() {
		if ( cmbPlatform.getText().length() > 0 ) {
			setErrorMessage( null );
			setPageComplete(true);
			return true;
		}
		// Only reached when the combo text is empty. A stored lookup failure takes precedence over
		// the generic prompt.
		setErrorMessage( compInfoError != null ? compInfoError : "Board architechture should be selected" );
		setPageComplete(false);
		return false;
	}
	
	final void processImportSelected() {
	    // Handles both the selected and deselected state. Only the selected branch revalidates, so
	    // the page state comes from whichever choice was last activated.
	    if (rdbImport.getSelection())
	    {
	        txtImportSBProjectFile.setEnabled(true);
        	btnBrowse.setEnabled(true);
        	validateImportFile();
	    } 
	    else
	    {
	    	txtImportSBProjectFile.setEnabled(false);
	    	btnBrowse.setEnabled(false);
	    }
	}

	final void processCreateSelected() {
		// Only revalidates when selected. Deselecting leaves the error message and completeness
		// set by the import check.
		if (rdbCreate.getSelection()) {
			cmbPlatform.setEnabled(true);
			validatePlatform();
		} else {
			cmbPlatform.setEnabled(false);
		}
	}	
}
