/*
 * Builds the first page of the import wizard, a choice between the checkoutFromF27 radio (selected
 * by default) and importing a ZIP archive. Each radio selection records the choice on the
 * RemoteSourceImportWizard, enables or disables the archive path field and the Browse button, and
 * re-runs checkPageComplete; every edit of the path field also re-runs it. For an existing archive
 * file, that check opens the file as a PackageContainer, after unpacking it first when Zipper
 * calls for that. It then passes the results to the wizard: the archive path, the project prefix,
 * a new LocalPackageListingPage and the prefix for the settings page. getNextPage then follows the
 * chosen method.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.ide.remotepackage.ui.internal.Zipper;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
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

public class PackageImportMethodSelectionPage extends AbstractRemoteWizardPage {
    Button checkoutFromF27;
    Button importFromZip;
    Text filename;
    Button browse;
    /**
     * Replaced on each successful archive check; getNextPage returns it when importing from an
     * archive, and it stays null until the first such check.
     */
    LocalPackageListingPage localPackageListingPage;

    // A key to the dialog settings that can be used to retrieve the location
    // of the last browsed for directory in the "Import ZIP" page of the wizard.
    private final static String IMPORT_PREV_BROWSED_DIR = "remotepackage.importzip.prevdir"; //$NON-NLS-1$

    protected PackageImportMethodSelectionPage(String pageName) {
        super(Messages.PackageImportMethodSelectionPage_0);

    }

    @Override
	public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout());
        control.setLayoutData(new GridData(GridData.FILL_BOTH));

        ControlFactory.createLabel(control, Messages.PackageImportMethodSelectionPage_1);

        Composite methodSelection = new Composite(control, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 100;
        methodSelection.setLayoutData(gd);
        methodSelection.setLayout(new GridLayout(1, false));

        checkoutFromF27 = new Button(methodSelection, SWT.RADIO);
        checkoutFromF27.setText(Messages.PackageImportMethodSelectionPage_2);
        // The pair starts on the first option, matching the disabled path field and Browse button
        // below; the radio listeners keep these states in step afterwards.
        checkoutFromF27.setSelection(true);

        importFromZip = new Button(methodSelection, SWT.RADIO);
        importFromZip.setText(Messages.PackageImportMethodSelectionPage_3);
        importFromZip.setSelection(false);

        ControlFactory.createLabel(methodSelection, Messages.PackageImportMethodSelectionPage_4);

        Composite archiveSelection = new Composite(methodSelection, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 5;
        archiveSelection.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        archiveSelection.setLayout(layout);

        filename = new Text(archiveSelection, SWT.SINGLE | SWT.BORDER);
        filename.setText(""); //$NON-NLS-1$
        data = new GridData(GridData.FILL_HORIZONTAL);
        filename.setLayoutData(data);
        filename.setEnabled(false);
        filename.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                // Every change to the text, including setText after Browse, runs the full archive
                // check again.
                checkPageComplete();
            }
        });

        browse = new Button(archiveSelection, SWT.PUSH);
        browse.setText("Browse..."); //$NON-NLS-1$
        browse.setLayoutData(new GridData());
        browse.setEnabled(false);
        browse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent selevent) {

				FileDialog fd = new FileDialog(getShell());
				fd.setFilterExtensions(new String[] { "*.zip", "*.ZIP" }); //$NON-NLS-1$ //$NON-NLS-2$

				// See which directory was last used in the "Import ZIP"
				// page of the wizard.
				String selectedDir = ""; //$NON-NLS-1$
				String inputFileName = filename.getText();
				// Picks the initial directory in this order: the folder part of the path already
				// typed, then the folder saved from the last browse, then the workspace root. For
				// example, /home/u/pkgs/a.zip gives /home/u/pkgs where the separator is /.
				if (inputFileName != null && inputFileName.length() > 0
						&& inputFileName.lastIndexOf(File.separator) >= 0) {
					selectedDir = inputFileName.substring(0, inputFileName.lastIndexOf(File.separator));
				}
				if (selectedDir.length() == 0) {
					selectedDir = RemotePackageUiPlugin.getDefault().getDialogSettings().get(IMPORT_PREV_BROWSED_DIR);
					if (selectedDir == null) {
						selectedDir = ""; //$NON-NLS-1$
					}
				}

				// Set the initial filter path appropriately. If there is no
				// last
				// used directory, then use the workspace directory.
				if (selectedDir.length() == 0) {
					fd.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
				} else {
					File path = new File(selectedDir);
					// A remembered directory that no longer exists is skipped, and the dialog
					// keeps its own default location.
					if (path.exists()) {
						fd.setFilterPath(new Path(selectedDir).toOSString());
					}
				}

				String selectedFileName = fd.open();
				// Clears the page's normal message; the error message is left to
				// checkPageComplete.
				setMessage(null);

				// open returns null when the dialog is cancelled, and the field is then left
				// unchanged.
				if (selectedFileName != null) {
					if (selectedFileName.length() > 0) {

						// Save the location of this directory so that if we
						// return to this
						// dialog later, the dialog's initial location will be
						// the
						// last location that was visited.
						RemotePackageUiPlugin.getDefault().getDialogSettings().put(IMPORT_PREV_BROWSED_DIR, selectedFileName.substring(0, selectedFileName.lastIndexOf(File.separator)));

						filename.setText(selectedFileName);
					}
				}
			}
		});

        setControl(control);
        // The page starts complete because the default method needs no archive.
        setPageComplete(true);

        // Each radio listener stores the method on the wizard before re-checking, because
        // checkPageComplete reads the method back from there. Both buttons are set explicitly so
        // that only one of the pair is selected.
        checkoutFromF27.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((RemoteSourceImportWizard) getWizard()).setImportFromArchive(false);
				checkoutFromF27.setSelection(true);
				importFromZip.setSelection(false);
				filename.setEnabled(false);
				browse.setEnabled(false);
				checkPageComplete();
			}
		});

        importFromZip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((RemoteSourceImportWizard) getWizard()).setImportFromArchive(true);
				checkoutFromF27.setSelection(false);
				importFromZip.setSelection(true);
				filename.setEnabled(true);
				browse.setEnabled(true);
				checkPageComplete();
			}
		});
    }

    protected void checkPageComplete() {

        // Only the archive method is validated; the other method always leaves the page complete
        // with no error.
        if (((RemoteSourceImportWizard) getWizard()).isImportFromArchive()) {
            boolean complete = false;
            String fileName = filename.getText();
            // An empty path, a missing file and a directory each show their own error and leave
            // complete false.
            if (fileName.length() > 0) {
                File file = new File(fileName);
                if (!file.exists()) {
                    setErrorMessage(Messages.PackageImportMethodSelectionPage_5);
                } else if (file.isDirectory()) {
                    setErrorMessage(Messages.PackageImportMethodSelectionPage_6);
                } else {
                    try {

                        RemoteSourceImportWizard wizard = (RemoteSourceImportWizard) getWizard();

                        // The flag is reset first so that an earlier result does not carry over to
                        // a different file. When Zipper.isDoubleZipFile accepts the file, the path
                        // from unzipToTmpdir replaces fileName, so the container and the wizard's
                        // archive file both refer to the unpacked copy.
                        wizard.setDoubleZip(false);
                        if (Zipper.isDoubleZipFile(file)) {
                            fileName = Zipper.unzipToTmpdir(file).toString();
                            wizard.setDoubleZip(true);
                        }

                        PackageContainer pc = new PackageContainer(fileName);
                        wizard.setArchiveFile(fileName);

                        // A new listing page is built and added to the wizard on every successful
                        // check, then handed the container so it shows the package row. The
                        // package id becomes the project prefix for both the wizard and the
                        // settings page.
                        localPackageListingPage = new LocalPackageListingPage(Messages.PackageImportMethodSelectionPage_7);
                        localPackageListingPage.setTitle(Messages.PackageImportMethodSelectionPage_8);
                        localPackageListingPage.setMessage(Messages.PackageImportMethodSelectionPage_9);

                        wizard.setLocalPackageListingPage(localPackageListingPage);
                        wizard.addPage(localPackageListingPage);
                        String projectPrefix = pc.getPackageId();

                        wizard.setProjectPrefix(projectPrefix);

                        localPackageListingPage.updateTable(pc);

                        RemoteProjectSettingsPage rpsp = (RemoteProjectSettingsPage) wizard.getPage(Messages.RemoteProjectSettingsPage_pageName);
                        rpsp.setPrefix(projectPrefix);
                        setErrorMessage(null);
                        complete = true;
                    } catch (IOException e) {
                        setErrorMessage(Messages.PackageImportMethodSelectionPage_10);
                        setPageComplete(false);
                    } catch (PackagesException e) {
                        setErrorMessage(e.getMessage());
                        setPageComplete(false);
                    }
                }
            } else {
                setErrorMessage(Messages.PackageImportMethodSelectionPage_11);
            }
            setPageComplete(complete);
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    @Override
	public IWizardPage getNextPage() {
        RemoteSourceImportWizard wizard = (RemoteSourceImportWizard) getWizard();
        RemotePackageListingPage remotePackageListingPage = (RemotePackageListingPage) wizard.getPage(Messages.RemotePackageListingPage_pageName);

        // Archive imports go to the page built by the last successful check; otherwise the wizard
        // goes on to the remote listing page, found by its registered name.
        if (wizard.isImportFromArchive()) return localPackageListingPage;

        return remotePackageListingPage;
    }

}
