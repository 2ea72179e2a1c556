/*
 * A wizard page that lets the user type a local zip archive path or browse for one, and checks the
 * path on every edit. Each change to the text runs checkPageComplete. It rejects a missing file or
 * a directory and extracts a double zip to a temporary directory through Zipper. It then opens the
 * result as a PackageContainer and passes it to the owning LocalPackageImportWizard: the archive
 * path and double-zip flag go to the wizard, the table contents to the listing page, and the
 * package id to the project settings page. The browse button chooses its starting folder from the
 * current text, then from the stored dialog setting, then from the workspace root, and it
 * remembers the folder of the chosen file.
 */
package com.alrarix.tools.ide.remotepackage.ui.zip;

import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.ide.remotepackage.ui.AbstractRemoteWizardPage;
import com.alrarix.tools.ide.remotepackage.ui.RemotePackageUiPlugin;
import com.alrarix.tools.ide.remotepackage.ui.RemoteProjectSettingsPage;
import com.alrarix.tools.utils.Zipper;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Specify local archive file
 *
 */
public class LocalArchiveImportSelectionPage extends
		AbstractRemoteWizardPage {

	/**
	 * Holds the archive path; its modify listener runs validation, and the browse handler writes
	 * to it, which runs validation again.
	 */
	Text filename;
	Button browse;
	
	/**
	 * Key in the plugin dialog settings that stores the parent folder of the last file picked with
	 * the browse dialog.
	 */
	private static final String IMPORT_PREV_BROWSED_DIR="remotepackage.importzip.prevdir"; //$NON-NLS-1$
	
	protected LocalArchiveImportSelectionPage() {
		super(Messages.PackageImportMethodSelectionPage_0);
	}

	@Override
	public void createControl(Composite parent) {
		Composite control  = new Composite(parent,SWT.NONE);
		control.setLayout(new GridLayout());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
									
		ControlFactory.createLabel(control,Messages.PackageImportMethodSelectionPage_4);

		// archive name input with browse dialog button
        Composite archiveSelection = new Composite(control,SWT.NONE);	
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint=100;
        data.horizontalIndent=5;
        archiveSelection.setLayoutData(data);
        GridLayout layout = new GridLayout(2,false);
        layout.marginWidth=0;
        layout.marginHeight=0;		
        archiveSelection.setLayout(layout);
        	
        filename = new Text(archiveSelection,SWT.SINGLE | SWT.BORDER);
	    filename.setText(""); //$NON-NLS-1$
	    data =new GridData(GridData.FILL_HORIZONTAL);
	   	filename.setLayoutData(data);
	    filename.setEnabled(true);
	    // Any setText or keystroke runs checkPageComplete, so a partly typed path shows an error
	    // until it names an existing file; the empty setText above runs before this listener is
	    // attached, so nothing is checked at creation.
	    filename.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						checkPageComplete();
					}
	    	});
	    		    
	    // add browse button
		browse = new Button(archiveSelection,SWT.PUSH);
	    browse.setText("Browse..."); //$NON-NLS-1$
	    browse.setLayoutData(new GridData());
	    browse.setEnabled(true);
	    
	    browse.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent selevent) {
					FileDialog fd = new FileDialog(getShell());
					// TO DO - use extension of system registered file.
					fd.setFilterExtensions(new String[]{"*.zip","*.ZIP"}); //$NON-NLS-1$ //$NON-NLS-2$
					// The starting folder comes from the parent of the typed path, for example
					// "/home/u/a.zip" gives "/home/u"; a bare "a.zip" has a null parent, so the
					// stored setting is used instead.
					String selectedDir = ""; //$NON-NLS-1$
					String inputFileName = filename.getText();
					if (inputFileName != null && inputFileName.length() > 0 ) {
						File inputFile = new File (inputFileName);
						selectedDir = inputFile.getParent();
					}
					if (selectedDir == null || selectedDir.length() == 0 ) {
						selectedDir = RemotePackageUiPlugin.getDefault().getDialogSettings().get(IMPORT_PREV_BROWSED_DIR);
					}
					if ( selectedDir == null || selectedDir.length() == 0) { 
					    fd.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
					}
					else {
						File path = new File (selectedDir);
						// A stored or typed folder that no longer exists leaves the filter path
						// unset, so the dialog opens at its own default.
						if (path.exists()) {
							fd.setFilterPath(new Path(selectedDir).toOSString());
						}
					}
					// Returns null when the dialog is cancelled, which leaves the text and stored
					// folder unchanged.
					String selectedFileName = fd.open();
					LocalArchiveImportSelectionPage.this.setMessage(null);
	
					if (selectedFileName != null && selectedFileName.length()>0) {
						// Stores the text before the last separator, for example
						// "/home/u/pkgs/a.zip" stores "/home/u/pkgs".
						RemotePackageUiPlugin.getDefault().getDialogSettings().put(
							       IMPORT_PREV_BROWSED_DIR, selectedFileName.substring(0, selectedFileName.lastIndexOf(File.separator)));
						// Setting the text fires the modify listener, so a chosen file is checked
						// at once.
						filename.setText(selectedFileName);
					}
				}});

	    
		setControl(control);
		// The page stays incomplete until checkPageComplete accepts a file.
		setPageComplete(false);
	}

	/**
	 * check if selected is valid; a double zip is first unzipped to a tmp dir for later use.
	 */
	protected void checkPageComplete() {
		// Stays false unless every step below succeeds, so any error leaves the page incomplete
		// and Finish disabled.
		boolean complete=false;
		String fileName = filename.getText();	
		if (fileName.length() > 0 ) {
			File file = new File (fileName );
			if (!file.exists()) {
				setErrorMessage(Messages.PackageImportMethodSelectionPage_5);
			}
			else if ( file.isDirectory() ) {
				setErrorMessage(Messages.PackageImportMethodSelectionPage_6);
			}
			else { 
				try {
					// The cast requires that this page is hosted by LocalPackageImportWizard.
					LocalPackageImportWizard wizard = (LocalPackageImportWizard) getWizard();
					
				    // Because this runs on every edit, a double zip is extracted again each time
				    // the text changes; the wizard deletes the extracted archive after unzipping
				    // it.
				    if (Zipper.isDoubleZipFile(file)) {
						// a double zip holds an inner zip entry; continue with the extracted one.
						fileName = Zipper.unzipToTmpdir(file).toString();
						wizard.setDoubleZip(true);
				    } else {
						wizard.setDoubleZip(false);
				    }
					// An IOException or PackagesException from any of these steps becomes the page
					// error message, and the later pages are left as they were.
					PackageContainer pc = new PackageContainer (fileName);
				
					// The wizard unzips this path on finish, so for a double zip it is the
					// extracted inner archive and not the typed file.
					wizard.setArchiveFile(fileName);
					String projectPrefix = pc.getPackageId();
					
					// Pages are looked up by their registered names and cast, so a page renamed in
					// the wizard would turn this into a null dereference.
					LocalPackageListingPage pkgListingPage = (LocalPackageListingPage)(wizard.getPage(Messages.LocalPackageListingPage_0));
					pkgListingPage.updateTable(pc);
					RemoteProjectSettingsPage remoteProjectPage = (RemoteProjectSettingsPage)(wizard.getPage(Messages.RemoteProjectSettingsPage_pageName));
					// The package id becomes the suggested project name or prefix on the settings
					// page.
					remoteProjectPage.setNameOrPrefix(projectPrefix);
					setErrorMessage(null);
					complete=true;
				} catch (IOException e) {
					setErrorMessage(Messages.PackageImportMethodSelectionPage_10);
					complete = false;
				} catch (PackagesException e) {	
					 setErrorMessage(e.getMessage());
					 complete = false;
				}	
			}
		}
		else setErrorMessage(Messages.PackageImportMethodSelectionPage_11);
		// For empty text, the error message _11 is set first, and complete stays false.
		setPageComplete(complete);
	}

}
