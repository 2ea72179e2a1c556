/*
 * Dialog that adds a new image to an IBuilderModel by one of four methods, each picked with a
 * radio button: duplicating the selected image under a new name, importing an existing buildfile,
 * or creating a generic IFS or EFS image for a chosen platform. The radio handlers enable the
 * controls of the chosen method, disable those of a method being left, and validate the chosen
 * input. Every validator reports through the overridden setErrorMessage, which also turns the OK
 * button on or off. create() sets the starting selection and a unique default name once the
 * widgets exist. okPressed carries out the selected method on the model before the dialog closes.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateNewImageDlg extends TitleAreaDialog {
	/** IFS image type */
	private final static int nIFS = 1;
	/** EFS image type */
	private final static int nEFS = 2;
// Widgets	
	private Composite panel;
	// cloned image name creation
	private Button rdbDuplicate;
	private Text txtImageName;
	// Existing system builder buildfile import
	private Button rdbImport;
	Button rdbCreateIFS;
	Button rdbCreateEFS;
	Text txtImportSBProjectFile;
	private Button btnBrowse;
	// Platform selection
	Combo cmbPlatformIFS;
	Combo cmbPlatformEFS;
	private IBuilderModel model;
	/**
	 * Name of the image selected when the dialog opened; it is the source for duplication and the
	 * base for every generated name.
	 */
	private String selectedImageName;
	/**
	 * Marks EFS image names: EFS creation appends it and IFS creation strips it.
	 */
	private final static String FLASH_SUFFIX = "-flash";
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public CreateNewImageDlg(IBuilderModel model, String selectedImageName, Shell parentShell) {
		super(parentShell);
		this.model = model;
		this.selectedImageName = selectedImageName;
	} 

	/**
	 * Provides main panel
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		ICompilerInfoProvider info = null;
		try {
			// If the host's compiler info cannot be read, info stays null and both platform combos
			// are built with an empty list.
			info = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null), null);
		} catch (CompInfoException e) {
		}
		panel = ControlFactory.createComposite(parent, 1);
		// cloned existing image creation
		rdbDuplicate = ControlFactory.createRadioButton(panel, "Duplicate Selected Image", 
			"duplicate", new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					processDuplicateSelected();
				}
			});
		
		Composite duplicateArea = ControlFactory.createCompositeEx(panel, 3, false, GridData.FILL_HORIZONTAL);
		// Each spacer with a width hint of 20 indents a method's controls under its radio button;
		// the same pattern repeats for every section below.
		Composite space = ControlFactory.insertSpace(duplicateArea, 1, 10);
		GridData spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		Label label = ControlFactory.createLabel(duplicateArea, "Provide name of the new image:");
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		
		space = ControlFactory.insertSpace(duplicateArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		
		Composite duplicateImageArea = ControlFactory.createCompositeEx(
			duplicateArea, 2, false, GridData.FILL_HORIZONTAL);
		
		label = ControlFactory.createLabel(duplicateImageArea, "");
		label.setImage(SystemBuilderUIPlugin.getDefault().getImage("duplicate"));
		((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
		txtImageName = ControlFactory.createTextField(duplicateImageArea);
		// Every edit of the name revalidates it, so the error message and OK button follow the
		// text as it is typed.
		txtImageName.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validateDuplicateImage();
			}});

		// Existing SB buildfile import
		rdbImport = ControlFactory.createRadioButton(panel, "Import Existing Buildfile",
			"import", new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					processImportSelected();
				}
			});
		Composite importArea = ControlFactory.createCompositeEx(panel, 2, false, GridData.FILL_HORIZONTAL);
		space = ControlFactory.insertSpace(importArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		label = ControlFactory.createLabel(importArea, "Select the file to import:");
		space = ControlFactory.insertSpace(importArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		Composite fileSelectArea = ControlFactory.createCompositeEx(importArea, 3, false, GridData.FILL_HORIZONTAL);
		label = ControlFactory.createLabel(fileSelectArea, "");
		label.setImage(SystemBuilderUIPlugin.getDefault().getImage("mkifs"));
		((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
		txtImportSBProjectFile = ControlFactory.createTextField(fileSelectArea);
		txtImportSBProjectFile.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validateImportFile();
			}});
		btnBrowse = ControlFactory.createPushButton(fileSelectArea, "Browse...");
		((GridData)btnBrowse.getLayoutData()).grabExcessHorizontalSpace = false;
		// A chosen path is written into the text field, whose modify listener then validates it; a
		// cancelled dialog returns null and leaves the field unchanged.
		btnBrowse.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				String[] ext = { "*.build", "*.bld", "*.mkifs", "*.*" };
				FileDialog d = new FileDialog(getShell());
				d.setFilterExtensions(ext);
				String file = d.open();
				if (file != null) {
					txtImportSBProjectFile.setText(file);
				}
			}});
		
		// New IFS system creation 
		String[] platforms = info == null ? new String[0] : info.getPlatforms();
		// The IFS and EFS radios share processCreateSelected and each passes its own combo, so the
		// two sections behave the same.
		rdbCreateIFS = ControlFactory.createRadioButton(panel, "Create Generic IFS image",
				"createIFS",
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						processCreateSelected(rdbCreateIFS, cmbPlatformIFS);
					}
				});
		Composite createArea = ControlFactory.createCompositeEx(panel, 3, false, GridData.FILL_HORIZONTAL);
		space = ControlFactory.insertSpace(createArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		label = ControlFactory.createLabel(createArea, "Platform to create project for:");
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		space = ControlFactory.insertSpace(createArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		
		Composite platformSelectArea = ControlFactory.createCompositeEx(createArea, 2, false, GridData.FILL_HORIZONTAL);
		label = ControlFactory.createLabel(platformSelectArea, "");
		label.setImage(SystemBuilderUIPlugin.getDefault().getImage("platform"));
		((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
		// Both platform combos are filled from the same platforms array.
		cmbPlatformIFS = ControlFactory.createSelectCombo(platformSelectArea, platforms, null);

		// New EFS system creation 
		rdbCreateEFS = ControlFactory.createRadioButton(panel, "Create Generic EFS image",
				"createEFS",
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						processCreateSelected(rdbCreateEFS, cmbPlatformEFS);
					}
				});
		
		createArea = ControlFactory.createCompositeEx(panel, 3, false, GridData.FILL_HORIZONTAL);
		space = ControlFactory.insertSpace(createArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		label = ControlFactory.createLabel(createArea, "Platform to create project for:");
		((GridData)label.getLayoutData()).horizontalSpan = 2;
		space = ControlFactory.insertSpace(createArea, 1, 10);
		spaceData = (GridData) space.getLayoutData();
		spaceData.widthHint = 20;
		platformSelectArea = ControlFactory.createCompositeEx(createArea, 2, false, GridData.FILL_HORIZONTAL);
		label = ControlFactory.createLabel(platformSelectArea, "");
		label.setImage(SystemBuilderUIPlugin.getDefault().getImage("platform"));
		((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
		cmbPlatformEFS = ControlFactory.createSelectCombo(platformSelectArea, platforms, null);

		ControlFactory.insertSpace(createArea, 1, 15);
		
		return panel;
	}

	/**
	 * Enable the new image name field when duplicating is selected
	 * and validate it
	 */
	final void processDuplicateSelected() {
		// SWT sends a selection event both to the radio that becomes selected and to the one that
		// loses selection, so the else branch disables this method's field when the user picks
		// another method.
		if (rdbDuplicate.getSelection()) {
			txtImageName.setEnabled(true);
			validateDuplicateImage();
		} else {
			txtImageName.setEnabled(false);
		}
	}

	/**
	 * Validate newly imputed system name
	 * @return
	 */
	private boolean validateDuplicateImage() {
		// An empty name or a name the model already holds is an error; otherwise a null message
		// clears the error and lets setErrorMessage enable OK.
		String newImageName = txtImageName.getText();
		String msg = null;
		boolean rc = true;
		if (newImageName.length() == 0) {
			msg = "Correct new image name should be specified";
			rc = false;
		} else if (model.getImage(newImageName) != null) {
			msg = "Image with this name already exists in the project";
			rc = false;
		}
		setErrorMessage(msg);
		return rc;
	}

	/**
	 * Enable the import controls when importing is selected
	 * and validate the file
	 */
	final void processImportSelected() {
		if (rdbImport.getSelection()) {
			txtImportSBProjectFile.setEnabled(true);
			btnBrowse.setEnabled(true);
			validateImportFile();
		} else {
			txtImportSBProjectFile.setEnabled(false);
			btnBrowse.setEnabled(false);
		}
	}

	/**
	 * Validate importing file
	 * @return
	 */
	private boolean validateImportFile() {
		String fileName = txtImportSBProjectFile.getText();
		String msg = null;
		boolean rc = true;
		// Empty text and a path that does not exist are each reported with their own message.
		if (fileName.length() == 0) {
			msg = "Correct name of file to import should be specified";
			rc = false;
		} else {
			File file = new File(fileName);
			if (!file.exists()) {
				msg = fileName + ": file does not exist";
				rc = false;
			} else if (!file.isFile()) {
				msg = fileName + " is not a file";
			}
		}
		setErrorMessage(msg);
		return rc;
	}

	/**
	 * Validate platform inputted
	 * @return
	 */
	private boolean validatePlatform(Combo cmbPlatform) {
		boolean rc = true;
		// Any non-empty combo text counts as a chosen platform.
		if (cmbPlatform.getText().length() > 0) {
			setErrorMessage(null);
		} else {
			setErrorMessage("Board architechture should be selected");
			rc = false;
		}
		return rc;
	}

	/**
	 * Enable the platform combo when its radio button is selected
	 * and validate the platform
	 */
	final void processCreateSelected(Button rdbCreate, Combo cmbPlatform) {
		if (rdbCreate.getSelection()) {
			cmbPlatform.setEnabled(true);
			validatePlatform(cmbPlatform);
		} else {
			cmbPlatform.setEnabled(false);
		}
	}

	/**
	 * Closing dialog: creating the new image by the selected method
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The radios are checked in this order; if none is selected nothing is created, yet the
		// dialog still closes.
		if (rdbDuplicate.getSelection()) {
			duplicateSelectedImage();
		} else if (rdbImport.getSelection()) {
			importImage();
		} else if (rdbCreateIFS.getSelection()) {
			createIFSImage(cmbPlatformIFS.getText());
		} else if (rdbCreateEFS.getSelection()) {
			createEFSImage(cmbPlatformEFS.getText());
		}
		// The base class closes the dialog only after the chosen creation has run.
		super.okPressed();
	}

	/**
	 * Setting shell title
	 */
	protected void configureShell(Shell newShell) {
	    newShell.setText("Create new image");
		super.configureShell(newShell);
	}
	
	/**
	 * Creates a generic EFS image for the given platform
	 */
	private void createEFSImage(String cpuArch) {
		// createImage may return null, in which case no name or platform is set.
		IBuilderImage image = model.createImage("efs");
		if (image != null) {
			String name = selectedImageName;
			// For example, a selected name "board" becomes "board-flash" and then "board-flash1"
			// if that name is free.
			if (!name.endsWith(FLASH_SUFFIX))
				name += FLASH_SUFFIX;
			name = getImageUniqueName(name);
			image.setName(name);
			image.setCpuArch(cpuArch);
		}
	}

	/**
	 * Creates a generic IFS image for the given platform
	 */
	private void createIFSImage(String cpuArch) {
		IBuilderImage image = model.createImage("ifs");
		if (image != null) {
			String name = selectedImageName;
			// Everything from the first "-flash" on is cut, e.g. "board-flash" gives "board" and
			// then "board1"; a name that starts with "-flash" (position 0) is kept whole.
			int nPos = name.indexOf(FLASH_SUFFIX);
			if (nPos > 0)
				name = name.substring(0, nPos);
			name = getImageUniqueName(name);
			image.setName(name);
			image.setCpuArch(cpuArch);
			// Only IFS creation adds supplementary files to the project.
			SystemBuilderUIPlugin.createSupplementaryFiles(model.getProject(), image);
		}
	}

	/**
	 * Process image duplicating 
	 */
	private void duplicateSelectedImage() {
		// The copy is made from the originally selected image under the name typed in the field.
		model.duplicateImage(selectedImageName, txtImageName.getText());
	}

	/**
	 * Process buildfile importing 
	 */
	private void importImage() {
		File input = new File(txtImportSBProjectFile.getText());
		IProject project = model.getProject();
		// The import always targets "project.bld" at the project root; the conversion itself is
		// done by IfsImportWizard.importImage.
		IFile output = project.getFile("project.bld");
		IfsImportWizard.importImage(input, output, project, getShell());
	}

	/**
	 * Enable/disable OK button depends on message existance
	 * @see org.eclipse.jface.dialogs.DialogPage#setErrorMessage(java.lang.String)
	 */
	public void setErrorMessage(String newErrorMessage) {
		// getButton returns null before the button bar is created, so validation that runs earlier
		// only sets the message.
		Button okButton = getButton(OK);
		if (okButton != null) {
			// OK is enabled exactly when the message is null or empty.
			okButton.setEnabled(newErrorMessage == null || newErrorMessage.length() == 0);
		}
		
		super.setErrorMessage(newErrorMessage);
	}
	
	/**
	 * Set title image, message and validate all fields
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	public void create() {
		// super.create() builds the dialog area and buttons, so the calls below can change widgets
		// and the OK button.
		super.create();
		setTitle("QNX System Builder");
		setTitleImage(SystemBuilderUIPlugin.getDefault().getImage("system_builder"));
		setMessage("Select method of the new image creation");

		rdbDuplicate.setSelection(true);
		processDuplicateSelected();
		// Setting the text fires the modify listener, which validates the unique name just
		// generated and so leaves OK enabled.
		txtImageName.setText(getImageUniqueName(selectedImageName));

		// These calls start the import and both create sections with their controls disabled,
		// because only the duplicate radio is selected.
		processImportSelected();
		rdbImport.setSelection(false);
		processCreateSelected(rdbImport, cmbPlatformIFS);
		rdbCreateIFS.setSelection(false);
		processCreateSelected(rdbCreateIFS, cmbPlatformIFS);
		rdbCreateEFS.setSelection(false);
		processCreateSelected(rdbCreateEFS, cmbPlatformEFS);
	}

	/**
	 * Creating uniquie new image name.
	 * @param name - base name
	 * @return
	 */
	private String getImageUniqueName(String name) {
		// The result always ends in a number starting at 1: for base "board", "board1" is returned
		// if free, otherwise "board2", and so on.
		String newName = name;
		int i = 1;
		while (model.getImage(newName + i) != null)
			i++;
		return newName + i;
	}
}
