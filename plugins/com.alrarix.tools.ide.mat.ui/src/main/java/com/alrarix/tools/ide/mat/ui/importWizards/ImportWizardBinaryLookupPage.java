/*
 * Builds the wizard's second page, where the user picks an executable, library search folders and
 * source lookup folders for the libmalloc import. createControl lays out the three areas and then
 * restores the last executable path from dialog settings, so the editors must exist before
 * restoreWidgetValues runs. The folders array is shared with the source folder block, which reads
 * it to fill its list and writes it back on each change; getSourceFolders then reads it. The page
 * counts as complete when the executable field is blank or names an existing file that is not a
 * directory.
 */
package com.alrarix.tools.ide.mat.ui.importWizards;

import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.internal.ui.preferences.FolderListBlock;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.preferences.FileBrowseFieldEditor;
import com.alrarix.tools.utils.ui.preferences.FolderListCheckedFieldEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

public class ImportWizardBinaryLookupPage extends WizardPage {

	private FolderListBlock fFolderListBlock;
	/**
	 * Starts as an empty array rather than null, so getSourceFolders and the folder block work
	 * before any folder is added.
	 */
	ISearchFolder[] folders = new ISearchFolder[0];
	private FileBrowseFieldEditor browseBinary;

	/**
	 * Creates a new instance
	 */
	protected ImportWizardBinaryLookupPage(String pageName) {
		super(pageName);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		composite.setFont(parent.getFont());

		setTitle(Messages.ImportWizardBinaryLookupPage_BinaryPathTitle);

		createExeFileGroup(composite, 1);

		createSharedLibsArea(composite);

		createSourcePathsArea(composite);

		// Must follow createExeFileGroup, because it writes the saved path into browseBinary.
		restoreWidgetValues();
		// Clears any error message left from the restore, so the page opens showing the prompt.
		setErrorMessage(null);
		setMessage(Messages.ImportWizardBinaryLookupPage_ExecutablePrompt);
		setControl(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				composite, "com.alrarix.tools.ide.mat.ui" + ".export"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private FolderListCheckedFieldEditor folderListCheckedFieldEditor;

	public void createSharedLibsArea(Composite composite) {
		// create the group

		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(3, false));
		folderListCheckedFieldEditor =
				new FolderListCheckedFieldEditor("libPath", "Libraries Search Path:", group);//$NON-NLS-1$ //$NON-NLS-2$
		// A new PreferenceStore with no file behind it gives the editor somewhere to store its
		// values for this page instance only.
		folderListCheckedFieldEditor.setPreferenceStore(new PreferenceStore());

	}

	public List<IPath> getLibFolderPaths() {		
		// FieldEditor.store() writes the editor's current value into its preference store, and
		// this runs before the enabled items are read.
		folderListCheckedFieldEditor.store();
		String[] enabledItems = folderListCheckedFieldEditor.getEnabledItems();
		ArrayList res = new ArrayList();
		for(int i = 0 ; i < enabledItems.length ; i ++) {
			String sPath = enabledItems[i];
			// Each enabled entry is run through variable substitution; an entry whose substitution
			// fails becomes an empty path in the list rather than being dropped.
			IPath file = getFile(sPath);
			res.add(file);
		}
		return res;
	}
	
	/**
	 * Expands Eclipse string variables in the text through the string variable manager; a
	 * CoreException from substitution yields an empty Path instead of an exception.
	 */
	public static IPath getFile(String stringValue) {
        String string=stringValue;
        try {
            string=VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(string);
        } catch (CoreException ex) {
            return new Path("");
        }
        return new Path(string);
    }

	/**
	 * Saves the widget values
	 */
	public void saveWidgetValues() {
		try {
			DialogSettings settings = MATUIPlugin.getDefault().getDialogSettings(ID);

			// Only the executable field's text is persisted, under IMPORT_BINARY_FILE in this
			// page's dialog settings; the folder lists are not saved here.
			if (getBinaryText() != null) {
				settings.put(IMPORT_BINARY_FILE, getBinaryText());
			}
			MATUIPlugin.getDefault().saveDialogSetting(settings);
		} catch (IOException e) {
			MATUIPlugin.getDefault().log(e);
		}
	}

	/**
	 * @return Returns the absolute path of the selected binary or <code>null</code>.
	 */
	public String getBinaryFile() {
		if (browseBinary == null) {
			return null;
		}
		// getAbsolutePath resolves a relative entry against the process working directory, so
		// typing "app" gives that directory plus "app".
		return browseBinary.getFile().getAbsolutePath();
	}

	/**
	 * @return Returns the text of the binary field or <code>null</code>.
	 */
	public String getBinaryText() {
		if (browseBinary == null) {
			return null;
		}
		return browseBinary.getStringValue();
	}

	/**
	 * The id of this page.
	 */
	private final static String ID = ImportWizardBinaryLookupPage.class.getName();

	// Dialog store id constants
	private static final String IMPORT_BINARY_FILE = "import.binaryFile"; //$NON-NLS-1$

	/**
	 * Initializes the widget values
	 */
	@SuppressWarnings("restriction")
	protected void restoreWidgetValues() {
		try {
			DialogSettings settings = MATUIPlugin.getDefault().getDialogSettings(ID);

			// set selected binary if previously persisted
			String binaryFile = settings.get(IMPORT_BINARY_FILE);
			// A missing key yields null, and the field then keeps its default value.
			if (binaryFile != null) {
				browseBinary.setStringValue(binaryFile);
			}
		} catch (IOException e) {
			MATUIPlugin.getDefault().log(e);
		}
	}

	/**
	 * Creates the group holding the source lookup folder list.
	 * 
	 * @param body
	 *            parent area
	 */
	private void createSourcePathsArea(Composite body) {

		Group optionsGroup = new Group(body, SWT.NULL);
		optionsGroup.setLayout(new GridLayout());
		optionsGroup.setFont(body.getFont());
		optionsGroup.setText(Messages.ImportWizardBinaryLookupPage_SourceLookupGroupTitle);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);

		optionsGroup.setLayoutData(data);

		fFolderListBlock = new FolderListBlock() {

			@Override
			protected ISearchFolder[] getSearchFolders() {
				// The block reads its initial list from the page's folders array.
				return ImportWizardBinaryLookupPage.this.folders;
			}

			@Override
			public boolean performOk() {
				// Replaces the page's array with the block's current list instead of changing the
				// old array in place.
				ImportWizardBinaryLookupPage.this.folders = getNewSearchFolders();
				return true;
			}

			@Override
			public void setDirty() {
				// Each edit in the block runs performOk, so folders follows the list without a
				// separate OK step.
				super.setDirty();
				performOk();
			}
		};
		fFolderListBlock.createFolderListGroup(optionsGroup);
		fFolderListBlock.updateSourceFolderList();

	}

	public List getSourceFolders() {
		// Arrays.asList returns a fixed-size view of the current array; a later edit replaces the
		// array, so a list returned earlier does not show that edit.
		return Arrays.asList(folders);
	}

	public File getBinaryPath() {
		// Unlike getBinaryFile, this has no null check on browseBinary, so createControl must have
		// run first.
		return browseBinary.getFile();
	}

	protected Button createPushButton(Composite parent, String label, Image image) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		if (image != null) {
			button.setImage(image);
		}
		if (label != null) {
			button.setText(label);
		}
		GridData gd = new GridData();
		button.setLayoutData(gd);
		return button;
	}

	protected void createExeFileGroup(Composite parent, int colSpan) {
		// container composite
		Composite mainComp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		mainComp.setLayout(layout);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL);
		gd.horizontalSpan = colSpan;
		mainComp.setLayoutData(gd);
		
		browseBinary = new FileBrowseFieldEditor("binSelect", "Select executable file", mainComp); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Each change to the executable field's text revalidates the page.
		browseBinary.getTextControl(mainComp).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageCompletion();
			}
		});
	}

	protected void updatePageCompletion() {
		boolean pageComplete = determinePageCompletion();
		setPageComplete(pageComplete);
		// Messages are cleared only on success; on failure determinePageCompletion has already set
		// the error text.
		if (pageComplete) {
			setErrorMessage(null);
			setMessage(null);
		}
	}

	private boolean determinePageCompletion() {
		File binary = getBinaryPath();
		if (binary != null) {
			// A blank path counts as complete, so the executable is optional: "  " passes, while a
			// path to a folder fails with the not-an-executable message.
			if (binary.getPath().trim().length() == 0) {
				return true;
			}
			if (!binary.exists()) {
				setErrorMessage(Messages.ImportWizardBinaryLookupPage_FileDoesNotExistsValidationMessage);
				return false;
			}
			if (binary.isDirectory()) {
				setErrorMessage(Messages.ImportWizardBinaryLookupPage_NotAnExecutableValidationMessage);
				return false;
			}
		}

		return true;
	}
}
