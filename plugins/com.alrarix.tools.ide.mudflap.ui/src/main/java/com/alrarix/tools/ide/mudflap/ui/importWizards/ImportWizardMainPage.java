/*
 * First page of the import wizard. The user picks the log file to import, an optional executable
 * and a checked list of library folders; the page revalidates on every edit and remembers the
 * values across sessions in the plugin's dialog settings. The import and executable fields trigger
 * validation through modify listeners. The folder list travels through a private in-memory
 * preference store that links its field editor to the dialog settings. After finish, the owning
 * wizard reads the chosen files back, along with the folder paths with their variable expressions
 * expanded.
 */
package com.alrarix.tools.ide.mudflap.ui.importWizards;

import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.utils.ui.dialogs.FileSelectionAdvancedDialog;
import com.alrarix.tools.utils.ui.preferences.FileBrowseFieldEditor;
import com.alrarix.tools.utils.ui.preferences.FolderListCheckedFieldEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardDataTransferPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The page that allows one to specify execution parameters.
 */
public class ImportWizardMainPage extends WizardDataTransferPage {
	/**
	 * Keys under which the chosen values are saved in the plugin's dialog settings. Each value is
	 * kept as typed, including any variable expressions.
	 */
	private static final String IMPORT_FILE_SETTING = "import.inputFile"; //$NON-NLS-1$
	private static final String REPORT_TYPE_SETTING = "import.reportType"; //$NON-NLS-1$

	private FileBrowseFieldEditor importEditor;
	private IStructuredSelection initialResourceSelection;
	private FileBrowseFieldEditor binaryEditor;

	private static final String ID = ImportWizardMainPage.class
			.getName();
	private static final String IMPORT_BINARY_FILE = "import.binaryFile"; //$NON-NLS-1$
	
	private static final String IMPORT_LIBRARY_PATH = "import.libraryPath"; //$NON-NLS-1$
	
	private FolderListCheckedFieldEditor folderListCheckedFieldEditor;
	
	/**
	 * In-memory store created in createControl before the field editors, which receive it while
	 * the page is built. It carries the library path string between the folder editor and the
	 * dialog settings; nothing here saves it to a file.
	 */
	private PreferenceStore store;
	
	private String[] fileExtensions;

	protected ImportWizardMainPage(String pageName,
			IStructuredSelection selection) {
		super(pageName);
		initialResourceSelection = selection;
		// Passed only to the import file's selection dialog. It starts as the single pattern "*".
		fileExtensions = new String[] { "*" };
	}

	public IWizardPage getNextPage() {
		return super.getNextPage();
	}

	protected void createDestinationGroup(Composite parent) {
	}

	private void createResourcesGroup(Composite parent) {
		// resources button group
		Composite fileSelectionArea = new Composite(parent, SWT.NONE);
		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		fileSelectionArea.setLayoutData(fileSelectionData);

		// The grid has no margins, so the fields line up with the rest of the page.
		GridLayout ly = new GridLayout();
		ly.numColumns = 3;
		ly.marginHeight = 0;
		ly.marginWidth = 0;
		ly.makeColumnsEqualWidth = false;
		fileSelectionArea.setLayout(ly);

		importEditor = new FileBrowseFieldEditor("fileSelect", "Import From File:",
				fileSelectionArea) {
			protected FileSelectionAdvancedDialog createFileSelectionAdavncedDialog() {
				return new FileSelectionAdvancedDialog(getShell()) {
					{
						// Runs in the anonymous dialog's instance initializer, so the extensions
						// are set as soon as the dialog is constructed.
						setFileExtensions(ImportWizardMainPage.this.fileExtensions);
					}
					protected AbstractUIPlugin getPlugin() {
						return Activator.getDefault();
					}
				};
			}

		};

		// Every edit revalidates the page, so the Finish state and the messages follow the typed
		// text.
		importEditor.getTextControl(fileSelectionArea).addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						updateWidgetEnablements();
						updatePageCompletion();
					}
				});

		binaryEditor = new FileBrowseFieldEditor("binSelect", "Executable File:",
				fileSelectionArea) {
			protected FileSelectionAdvancedDialog createFileSelectionAdavncedDialog() {
				return new FileSelectionAdvancedDialog(getShell()) {
					protected AbstractUIPlugin getPlugin() {
						return Activator.getDefault();
					}
				};
			}

		};

		binaryEditor.getTextControl(fileSelectionArea).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateWidgetEnablements();
				updatePageCompletion();
			}
		});
		// The executable editor shares the page's store with the folder list editor, so the store
		// must already exist at this point.
		binaryEditor.setPreferenceStore(store);
		
		folderListCheckedFieldEditor = new FolderListCheckedFieldEditor("libPath", "Libraries Search Path:",
				fileSelectionArea);
		folderListCheckedFieldEditor.setPreferenceStore(store);
	}

	public String getFileName() {
		return importEditor.getStringValue();
	}

	protected boolean allowNewContainerName() {
		return false;
	}

	public void handleEvent(Event event) {
		updateWidgetEnablements();
		updatePageCompletion();
	}

	/**
	 * (non-Javadoc) Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		// Created before createResourcesGroup, which hands it to the field editors; if it were
		// created later they would receive null.
		store = new PreferenceStore();
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));
		composite.setFont(parent.getFont());

		createResourcesGroup(composite);
		createDestinationGroup(composite);

		// Saved values are restored first. An initially selected workspace file then overrides the
		// restored import file.
		restoreWidgetValues();
		if (initialResourceSelection != null)
			setupBasedOnInitialSelections();
		updateWidgetEnablements();
		// Validation runs here without resetting messages, so a prompt such as the request for an
		// input file shows as soon as the page opens.
		setPageComplete(determinePageCompletion());
		setControl(composite);
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
				.getHelpSystem();
		helpSystem.setHelp(composite, Activator.getDefault().PLUGIN_ID
				+ ".export"); //$NON-NLS-1$
	}

	protected Button createPushButton(Composite parent, String label,
			Image image) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		if (image != null)
			button.setImage(image);
		if (label != null)
			button.setText(label);
		GridData gd = new GridData();
		button.setLayoutData(gd);
		return button;
	}

	protected void setupBasedOnInitialSelections() {
		// Only the first element counts, and only when it is a workspace file; any other selection
		// leaves the field as restored.
		if (initialResourceSelection.isEmpty())
			return;
		Object firstElement = initialResourceSelection.getFirstElement();
		if (firstElement instanceof IFile) {
			IPath path = ((IFile) firstElement).getFullPath();

			IStringVariableManager manager = VariablesPlugin.getDefault()
					.getStringVariableManager();
			// Stores a variable expression, not an absolute path: the file /proj/logs/run.log
			// becomes ${workspace_loc:proj/logs/run.log}, which is expanded when the wizard
			// finishes.
			String name = manager.generateVariableExpression("workspace_loc",
					path.makeRelative().toString());

			importEditor.setStringValue(name);
		}
	}

	protected void restoreWidgetValues() {
		super.restoreWidgetValues();
		IDialogSettings dialogSettings = Activator.getDefault()
				.getDialogSettings();
		String file = dialogSettings.get(IMPORT_FILE_SETTING);
		// A missing key, as on first use, leaves the field at its default.
		if (file != null)
			importEditor.setStringValue(file);
		
		String bfile = dialogSettings.get(IMPORT_BINARY_FILE);
		if (bfile != null)
			binaryEditor.setStringValue(bfile);
		
		//restore state from caching if exist or use default one 
		String path = dialogSettings.get(IMPORT_LIBRARY_PATH);
		// The folder list is restored indirectly. The saved string goes into the store under the
		// editor's preference name, and load then reads it from there.
		if (path != null) {
			store.setValue(folderListCheckedFieldEditor.getPreferenceName(),
					path);
			folderListCheckedFieldEditor.load();
		}

	}

	private void setDefaultExtention(String ext) {
		int i = 0;
		for (i = 0; i < fileExtensions.length; i++) {
			String extension = fileExtensions[i];
			if (extension.equals(ext))
				break;
		}

		if (i == 0 || i >= fileExtensions.length) {
			return;
		}

		fileExtensions[i] = fileExtensions[0];
		fileExtensions[0] = ext;

	}

	protected void saveWidgetValues() {
		IDialogSettings dialogSettings = Activator.getDefault()
				.getDialogSettings();
		// Values are saved unexpanded, as typed. saveDialogSettings at the end writes them out.
		dialogSettings.put(IMPORT_FILE_SETTING, getFileName());

		dialogSettings.put(IMPORT_BINARY_FILE, binaryEditor.getStringValue());
		
		// Reads the list from the store, not from the editor. The editor's current list is
		// included only if store() ran first, as performFinish does; otherwise the value last
		// loaded into the store is saved.
		dialogSettings.put(IMPORT_LIBRARY_PATH, store
				.getString(folderListCheckedFieldEditor.getPreferenceName()));
		
		Activator.getDefault().saveDialogSettings();
	}

	/**
	 * Creates the output options group controls.
	 * 
	 * @param optionsPanel
	 *            The parent group
	 */
	protected void createOptionsGroupButtons(Group optionsPanel) {

		// table line composite
		Composite buttonComposite = new Composite(optionsPanel, SWT.NONE);
		buttonComposite.setFont(optionsPanel.getFont());
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(layout1);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/*
	 * @see WizardDataTransferPage.getErrorDialogTitle()
	 */
	protected String getErrorDialogTitle() {
		return Messages.ImportWizardMainPage_ErrorTitle;
	}

	/**
	 * Returns whether the import file and the optional executable are valid.
	 * 
	 * @return <code>true</code> if complete, or <code>false</code> if
	 *         incomplete
	 */
	protected boolean validateSourceGroup() {
		String fileName = getFileName();
		File file = importEditor.getFile();
		// An empty name sets only an informational prompt, not an error. A fresh page shows
		// guidance while Finish stays disabled.
		if (fileName == null || fileName.length() == 0
				|| importEditor.getStringValue().length() == 0) {
			setMessage(Messages.ImportWizardMainPage_SpecifyInputFileValidationMessage);
			return false;
		}

		// Checks run in order: a missing file, then a directory or other non-file, each with its
		// own error message.
		if (!file.exists()) {
			setErrorMessage(Messages.ImportWizardMainPage_InputFileDoesNotExistsValidationMessage);
			return false;
		}
		if (!file.isFile()) {
			setErrorMessage(Messages.ImportWizardMainPage_InputFileShouldBeAFileValidationMessage);
			return false;
		}
		
		File binary = getBinaryPath();
		if (binary != null)
		{
			// The executable is optional: a blank path passes and skips the remaining checks.
			if (binary.getPath().trim().length() == 0)
			{
				return true;
			}
			if (!binary.exists()) {
				setErrorMessage(Messages.ImportWizardBinaryLookupPage_FileDoesNotExistsValidationMessage);
				return false;
			}
			// An existing path is accepted unless it is a directory; execute permission is not
			// checked.
			if (binary.isDirectory()) {
				setErrorMessage(Messages.ImportWizardBinaryLookupPage_NotAnExecutableValidationMessage);
				return false;
			}
		}
		return true;
	}

	/**
	 * Determines if the receiver's page is complete
	 * 
	 * @return <code>true</code> if complete, or <code>false</code> if
	 *         incomplete
	 */
	protected boolean determinePageCompletion() {
		// && stops at the first failing group, so only that group's message is set.
		boolean complete = validateSourceGroup()
				&& validateDestinationGroup() && validateOptionsGroup();

		return complete;
	}

	/**
	 * Returns whether the destination group of this page is complete.
	 * 
	 * @return <code>true</code> if complete, or <code>false</code> if
	 *         incomplete
	 */
	protected boolean validateDestinationGroup() {
		return true;
	}

	/**
	 * Updates the enable state of the receiver's page
	 */
	protected void updatePageCompletion() {
		// Messages are reset before validating, so an error from an earlier edit disappears once
		// the input is corrected. The validators then set any new message.
		setMessage(Messages.ImportWizardMainPage_PageCompleteMessage);
		setErrorMessage(null);

		boolean pageComplete = determinePageCompletion();
		setPageComplete(pageComplete);
	}

	/**
	 * Update the enable state of some widgets depending on the selected member.
	 */
	protected void updateWidgetEnablements() {
	}

	/**
	 * Returns whether no import file has been specified.
	 * 
	 * @return <code>true</code> if the import file name is blank, otherwise
	 *         <code>false</code>.
	 */
	public boolean isEmptySelection() {
		// The name is judged after trimming, so a field holding only spaces counts as an empty
		// selection.
		if (getFileName().trim().length() == 0)
			return true;
		return false;
	}

	protected ImportWizard getImportWizard() {
		return (ImportWizard) getWizard();
	}

	public File getBinaryPath() {
		return binaryEditor.getFile();
	}

	public File getImportFile() {
		return importEditor.getFile();
	}
	

	public List getLibFolderPaths() {
		// Only checked folders are returned, in the editor's order, each with its variables
		// expanded by getFile.
		String[] enabledItems = folderListCheckedFieldEditor.getEnabledItems();
		ArrayList res = new ArrayList();
		for (int i = 0; i < enabledItems.length; i++) {
			String sPath = enabledItems[i];
			res.add(getFile(sPath));
		}
		return res;
	}
	
	public static IPath getFile(String stringValue) {
		String string = stringValue;
		// A failed substitution, such as an undefined variable, returns an empty path instead of
		// throwing, so the entry still appears in the list.
		try {
			string = VariablesPlugin.getDefault().getStringVariableManager()
					.performStringSubstitution(string);
		} catch (CoreException e) {
			return new Path("");
		}
		return new Path(string);
	}

	/**
	 * Pushes the folder editor's current list into the page store, where saveWidgetValues reads
	 * it; call this before saving.
	 */
	public void store() {
		folderListCheckedFieldEditor.store();

	}}
