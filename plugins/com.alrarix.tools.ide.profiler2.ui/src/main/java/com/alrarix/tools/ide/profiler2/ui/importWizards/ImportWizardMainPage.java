/*
 * Wizard page that collects a profiler data file to import and, for non-XML inputs, an executable
 * and a set of library search folders. createControl builds the field editors, restores the last
 * values from the plugin's dialog settings and then prefills the file from a workspace selection.
 * Each edit to the import or executable text runs updateWidgetEnablements and then
 * updatePageCompletion. Those two methods take the import type from ProfilerImportHandler, set the
 * title and preferred dialog filter, toggle the extra fields and validate. An XML input disables
 * the executable and library fields and makes getNextPage return null. saveWidgetValues writes the
 * four settings keys that restoreWidgetValues reads back.
 */
package com.alrarix.tools.ide.profiler2.ui.importWizards;

import com.alrarix.tools.ide.profiler2.core.input.ProfilerImportHandler;
import com.alrarix.tools.ide.profiler2.ui.Activator;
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
import org.eclipse.jface.dialogs.IMessageProvider;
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

public class ImportWizardMainPage extends WizardDataTransferPage {

    /**
     * Glob patterns offered by the import file dialog; setDefaultExtention moves one of them to
     * the front of fileExtensions.
     */
    private static final String EVENT_FILTER = "*.ptrace"; //$NON-NLS-1$

    private static final String GMON_FILTER = "gmon.out*"; //$NON-NLS-1$

    private static final String KEV_FILTER = "*.kev";
    private static final String XML_FILTER = "*.xml"; //$NON-NLS-1$


    // strings for keeping IWorkbenchDialogSettings

    private static final String IMPORT_FILE_SETTING = "import.inputFile"; //$NON-NLS-1$
    
    /**
     * Holds a boolean that is true when the last saved input was XML; on restore it decides
     * whether the XML or the events filter comes first.
     */
    private static final String REPORT_TYPE_SETTING = "import.reportType"; //$NON-NLS-1$

    private FileBrowseFieldEditor importEditor;

    private IStructuredSelection initialResourceSelection;

    private FileBrowseFieldEditor binaryEditor;

    private static final String ID = ImportWizardMainPage.class.getName();

    private static final String IMPORT_BINARY_FILE = "import.binaryFile"; //$NON-NLS-1$

    private static final String IMPORT_LIBRARY_PATH = "import.libraryPath"; //$NON-NLS-1$

    private FolderListCheckedFieldEditor folderListCheckedFieldEditor;

    /**
     * Backs the executable and library field editors; the library list passes through it under the
     * folder editor's preference name on its way to and from the dialog settings.
     */
    private PreferenceStore store;
    /**
     * The filter
     */
    private String[] fileExtensions;

    /**
     * Create an instance of this class.
     */
    protected ImportWizardMainPage(String pageName, IStructuredSelection selection) {
        super(pageName);
        initialResourceSelection = selection;        
        // XML starts first and the catch-all pattern starts last; setDefaultExtention later swaps
        // entries in this same array.
        fileExtensions = new String[] { XML_FILTER, EVENT_FILTER, KEV_FILTER, GMON_FILTER, "*.*" }; //$NON-NLS-1$
    }

    @Override
    public IWizardPage getNextPage () {
    	// if this is XML file, we shouldn't show the next page
    	if(isImportXml())
    		return null;
    	
    	return super.getNextPage();
    }
    
    /**
     * No destination area is built, which matches validateDestinationGroup always returning true.
     */
    protected void createDestinationGroup(Composite parent) {}
	
    private void createResourcesGroup(Composite parent) {
        Composite fileSelectionArea = new Composite(parent, SWT.NONE);
        GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
        fileSelectionArea.setLayoutData(fileSelectionData);
        GridLayout layout = new GridLayout();
        // All three field editors are created on this one composite, so they share its three
        // columns.
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.makeColumnsEqualWidth = false;
        fileSelectionArea.setLayout(layout);
        importEditor = new FileBrowseFieldEditor("fileSelect", //$NON-NLS-1$
                "Import From File:", fileSelectionArea) {

            @Override
            protected FileSelectionAdvancedDialog createFileSelectionAdavncedDialog() {

                // The instance initializer runs while the dialog is constructed, so it gets the
                // filter array as ordered at the moment the dialog is created.
                return new FileSelectionAdvancedDialog(getShell()) {
                    {
                        setFileExtensions(ImportWizardMainPage.this.fileExtensions);
                    }
                    @Override
                    protected AbstractUIPlugin getPlugin() {
                        return Activator.getDefault();
                    }
                };
            }
        };
        // Enablement runs first, so the title, filter order and field states match the new file
        // name before validation sets the page messages.
        importEditor.getTextControl(fileSelectionArea).addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
            	updateWidgetEnablements();
                updatePageCompletion();
            }
        });
        // Puts XML first for a fresh page; restoreWidgetValues and updateWidgetEnablements may
        // reorder the filters afterwards.
        setDefaultExtention(XML_FILTER);
        
        
        // create a Binary file browse field editor.
        binaryEditor = new FileBrowseFieldEditor("binSelect", "Executable File:", fileSelectionArea) {
            @Override
            protected FileSelectionAdvancedDialog createFileSelectionAdavncedDialog() {
                return new FileSelectionAdvancedDialog(getShell()) {
                    @Override
                    protected AbstractUIPlugin getPlugin() {
                        return Activator.getDefault();
                    }};
            }
        };
        binaryEditor.getTextControl(fileSelectionArea).addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
            	updateWidgetEnablements();
            	updatePageCompletion();
            }
        });
        // store is assigned in createControl before createResourcesGroup runs, so it is not null
        // here.
        binaryEditor.setPreferenceStore(store);
                
        //create a Source path
        folderListCheckedFieldEditor = new FolderListCheckedFieldEditor("libPath",  "Libraries Search Path:", fileSelectionArea);  //$NON-NLS-1$
        folderListCheckedFieldEditor.setPreferenceStore(store);
        
    }

    /**
     * Returns the raw text of the field, which may hold a variable expression such as one set by
     * setupBasedOnInitialSelections.
     */
    public String getFileName() {
        return importEditor.getStringValue();
    }

    /*
     * New container names are not allowed; only a file can be selected.
     */
    @Override
    protected boolean allowNewContainerName() {
        return false;
    }
    
    /* (non-Javadoc)
     * Method declared on Listener.
     */
    public void handleEvent(Event event) {
  	  // Same refresh sequence as the text modify listeners.
  	  updateWidgetEnablements();
  	  updatePageCompletion();
    }
    
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        // Must exist before createResourcesGroup, which hands it to the executable and library
        // editors.
        store = new PreferenceStore();
        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

        composite.setFont(parent.getFont());

        createResourcesGroup(composite);
        createDestinationGroup(composite);

        // Restoring before applying the selection lets a selected workspace file override the
        // saved file name.
        restoreWidgetValues();
        if (initialResourceSelection != null) {
            setupBasedOnInitialSelections();
        }
        updateWidgetEnablements();
        // Unlike updatePageCompletion, this does not reset the messages first, so whatever
        // validation set stays visible on the first display.
        setPageComplete(determinePageCompletion());
        setControl(composite);
    	IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
  	  helpSystem.setHelp(composite, "com.alrarix.tools.ide.profiler2.ui" + ".export"); //$NON-NLS-1$
    }

    /**
     * Create a push button in this dialog.
     * 
     * @param parent
     *            the parent composite
     * @param label
     *            the label for the button, or <code>null</code>
     * @param image
     *            the image for the button, or <code>null</code>
     */
    protected Button createPushButton(Composite parent, String label, Image image) {
        // The button gets a default GridData, so it takes only its preferred size in the parent
        // grid.
        Button button = new Button(parent, SWT.PUSH);

        button.setFont(parent.getFont());
        if (image != null) button.setImage(image);
        if (label != null) button.setText(label);
        GridData gd = new GridData();
        button.setLayoutData(gd);
        return button;
    }

    /*
     * Create the import source arguments from an initial selection.  
     * Only supported selection is a file.
     */
    protected void setupBasedOnInitialSelections() {
        // An empty selection leaves the restored values as they are.
        if (initialResourceSelection.isEmpty()) return;
        Object firstElement = initialResourceSelection.getFirstElement();
        if (firstElement instanceof IFile) {
            IPath path = ((IFile) firstElement).getFullPath();
            int itype = ProfilerImportHandler.getImportType(path);
            // unknown import type
            if (itype == -1) return;
            if (itype == 0) return;
            
            IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();        
            // The full path loses its leading slash, so /proj/run.ptrace becomes the expression
            // ${workspace_loc:proj/run.ptrace}, which stays tied to the workspace location.
            String name = manager.generateVariableExpression("workspace_loc", path.makeRelative().toString()); //$NON-NLS-1$

            importEditor.setStringValue(name);
        }
    }

    @Override
    protected void restoreWidgetValues() {
        super.restoreWidgetValues();
        IDialogSettings dialogSettings = Activator.getDefault().getDialogSettings();
        // A key that was never saved reads as null, and the field keeps its current value.
        String file = dialogSettings.get(IMPORT_FILE_SETTING);
        if (file != null) importEditor.setStringValue(file);
        if( dialogSettings.get ( REPORT_TYPE_SETTING ) != null ) {
        	// getBoolean parses the stored string; the key exists only after saveWidgetValues has
        	// run once.
        	boolean xmlSelected = dialogSettings.getBoolean ( REPORT_TYPE_SETTING );
        	if( xmlSelected )
        		setDefaultExtention(XML_FILTER);
        	else
        		setDefaultExtention(EVENT_FILTER);
        }
        String bfile = dialogSettings.get(IMPORT_BINARY_FILE);
        if (bfile != null) binaryEditor.setStringValue(bfile);
        String path = dialogSettings.get(IMPORT_LIBRARY_PATH);
        if (path != null) {
            // The folder editor loads from its preference store, so the saved path is written
            // there first and then loaded into the editor.
            store.setValue(folderListCheckedFieldEditor.getPreferenceName(), path);
            folderListCheckedFieldEditor.load();
        }
    }

    /**
     * Moves the given file type to the first position of the file filter list.
     */
    private void setDefaultExtention ( String ext ) {
    	int i;
    	// Linear search; when the pattern is not found, i ends equal to the array length.
    	for ( i = 0; i < fileExtensions.length; ++i ) {
    		String extension = fileExtensions[i];
    		if( extension.equals( ext ) ) 
    			break;    		
    	}
    	// Nothing changes when the pattern is already first or is not in the list.
    	if( i == 0 || i >= fileExtensions.length )
    		return;    	
    	// A swap rather than a shift: with xml, ptrace, kev, gmon, all, moving gmon (i=3) gives
    	// gmon, xml, kev, ptrace, all.
    	fileExtensions[i] = fileExtensions[0];    	
    	fileExtensions[0] = ext;	
    }
    
    @Override
    protected void saveWidgetValues() {
        IDialogSettings dialogSettings = Activator.getDefault().getDialogSettings();
        // Stores the raw field text, including any variable expression, so it restores exactly as
        // typed.
        dialogSettings.put(IMPORT_FILE_SETTING, getFileName());
        // Derived from the current file name at save time, not from the filter order.
        dialogSettings.put(REPORT_TYPE_SETTING, isImportXml());
        dialogSettings.put(IMPORT_BINARY_FILE, binaryEditor.getStringValue());
        // Read from the store rather than the editor, so it holds the list as of the last store()
        // into the store.
        dialogSettings.put(IMPORT_LIBRARY_PATH, store.getString(folderListCheckedFieldEditor.getPreferenceName()));
        // The put calls only change the in-memory settings; this call writes them out.
        Activator.getDefault().saveDialogSettings();
    }
    
    /**
     * Create the composite for the option buttons.
     */

    protected void createOptionsGroupButtons(Group optionsPanel) {
        // Builds an empty two-column composite; no option buttons are added to it.
        Composite buttonComposite = new Composite(optionsPanel, SWT.NULL);
        buttonComposite.setFont(optionsPanel.getFont());

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;
        buttonComposite.setLayout(layout);
        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Returns the title for the error dialog.
     * 
     * @return java.lang.String
     */
    protected String getErrorDialogTitle() {
        return Messages.ImportWizardMainPage_ErrorTitle;
    }

    /**
     * Validates the input file and the executable.
     * 
     * @return boolean whether the source selection is valid.
     */
    protected boolean validateSourceGroup() {
    	// import or export file name
    	String fileName = getFileName();
    	
    	// Java file - when importing XML is being used, we use it to check the XML file
		File file = importEditor.getFile();
		
		// An empty name gives a plain prompt rather than an error, so a new page does not open in
		// an error state.
		if ((fileName == null) || fileName.length() == 0 || importEditor.getStringValue().length() == 0) {
		    setMessage(Messages.ImportWizardMainPage_SpecifynputFileValidationMessage);
		    return false;		
		}
		
		if (!file.exists()) {
			setErrorMessage(Messages.ImportWizardMainPage_InputFileDoesNotExistsValidationMessage);
		    return false;
		}
		
		if (!file.isFile()) {
		    setErrorMessage(Messages.ImportWizardMainPage_InputFileShouldBeAFileValidationMessage);
		    return false;    
		}

		{
			File binary = getBinaryPath();
			// The executable is checked only for non-XML imports; an XML input skips straight to
			// success.
			if (binary != null && !isImportXml()) {
			    // A blank executable still counts as valid and only shows a warning, so the
			    // executable is optional.
			    if (binary.getPath().trim().length() == 0) {
	                setMessage(Messages.ImportWizardMainPage_SpecifyExecutable, IMessageProvider.WARNING);
	                return true;
				}
			    if (!binary.exists()) {
			        setErrorMessage(Messages.ImportWizardBinaryLookupPage_FileDoesNotExistsValidationMessage);
			        return false;
			    }
			    // Any existing path that is not a directory passes; it is not checked for being
			    // runnable.
			    if (binary.isDirectory()) {
			        setErrorMessage(Messages.ImportWizardBinaryLookupPage_NotAnExecutableValidationMessage);
			        return false;
			    }
			}
			return true;
		}
   }

	/**
	 * Determines if the page is complete.
	 */
	protected boolean determinePageCompletion() {
        // The && stops at the first failing check, so the first failure's message is the one
        // shown.
        boolean complete = validateSourceGroup() && validateDestinationGroup() && validateOptionsGroup();

        return complete;
    }

    protected boolean validateDestinationGroup() {
        return true;
    }

    @Override
    protected void updatePageCompletion() {
    	// Resets both messages first, so only a message from the current validation run remains;
    	// if every check passes, the completion message stays.
    	setMessage( Messages.ImportWizardMainPage_PageCompleteMessage );
        setErrorMessage(null);
        boolean pageComplete = determinePageCompletion();
        setPageComplete(pageComplete);
    }

    /*
     * (non-Javadoc) Initializes the widgets and updates the enablement state of
     * the buttons
     */
    protected void updateWidgetEnablements() {    	
    	// Only the bare file name is classified, so the type follows the name alone.
    	String fileName = importEditor.getFile().getName();
    	int type = ProfilerImportHandler.getImportType(fileName);
    	// XML import
    	if( type == 4 ) {
    		setTitle( Messages.ImportWizardMainPage_XmlTitle );
			setDefaultExtention( XML_FILTER );
			binaryEditor.setEnabled(false);
			folderListCheckedFieldEditor.setEnabled(false);
    	} else {
    		// gmon.out import
    		if (type == 3) {
    			setTitle("Import from gmon.out file"); //$NON-NLS-1$
    			setDefaultExtention( GMON_FILTER );
    		}
    		else {
    			setTitle( Messages.ImportWizardMainPage_EventsFileTitle );
    			setDefaultExtention( EVENT_FILTER );
    		}
    		binaryEditor.setEnabled(true);
    		folderListCheckedFieldEditor.setEnabled(true);
    	  	// Once re-enabled, the folder editor recomputes the enablement of its own inner
    	  	// controls.
    	  	folderListCheckedFieldEditor.updateWidgetEnablements();
    	}
    }

    public boolean isEmptySelection() {
        // A name made only of whitespace counts as empty.
        if (getFileName().trim().length() == 0) return true;
        return false;
    }

    public boolean isImportXml() {
    	// Uses the same name-based type check as updateWidgetEnablements, so the two always agree
    	// on what counts as XML.
    	String fileName = importEditor.getFile().getName();
		// 4 is the XML import type
		if(ProfilerImportHandler.getImportType(fileName) == 4) {
			return true;
		}
		
		return false;
	}

    protected ImportWizard getImportWizard() {
        // The page must be hosted by an ImportWizard, otherwise this cast throws
        // ClassCastException.
        return (ImportWizard) getWizard();
    }

    
    public File getBinaryPath() {
        return binaryEditor.getFile();
    }

    /**
     * @return Returns the import file.
     */
    public File getImportFile() {
        return importEditor.getFile();
    }

    /*
     * Returns the resolved paths of the enabled library search folders.
     */
    public List getLibFolderPaths() {
        // Only checked items are returned, in the editor's order.
        String[] enabledItems = folderListCheckedFieldEditor.getEnabledItems();
        ArrayList res = new ArrayList();
        for (int i = 0; i < enabledItems.length; i++) {
            String sPath = enabledItems[i];
            // A folder whose variables fail to resolve is still added, as an empty path, so the
            // result has one entry per enabled item.
            res.add(getFile(sPath));
        }
        return res;
    }

	/**
	 * Resolves variables in the given path string; returns an empty path if
	 * the substitution fails.
	 */
	public static IPath getFile(String stringValue) {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			// Expands ${...} variable references; an unknown variable raises CoreException, which
			// yields an empty path instead of an exception.
			stringValue = manager.performStringSubstitution(stringValue);
		} catch (CoreException e) {
			return (new Path("")); //$NON-NLS-1$
		}
		return (new Path(stringValue));
	}

    /** Stores the library search path settings. */
    public void store() {
    	// Writes the editor's folder list into store, which is where saveWidgetValues reads the
    	// library path from.
    	folderListCheckedFieldEditor.store();
    }
  
}
