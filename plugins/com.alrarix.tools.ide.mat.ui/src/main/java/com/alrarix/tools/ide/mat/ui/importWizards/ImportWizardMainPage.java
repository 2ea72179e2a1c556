package com.alrarix.tools.ide.mat.ui.importWizards;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.importd.CreateSessionAction;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementContentProvider;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementLabelProvider;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.dialogs.FileSelectionAdvancedDialog;
import com.alrarix.tools.utils.ui.preferences.FileBrowseFieldEditor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardDataTransferPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * First wizard page. It chooses the input file and the single parent session that event-file
 * imports attach to.
 */
public class ImportWizardMainPage extends WizardDataTransferPage implements ICheckStateListener
{
	// What settings are persisted
	//
	// Event files to filter on
	private static final String EVENT_FILTER = "*.rmat";//$NON-NLS-1$
	private static final String EVENT_FILTER_2 = "*.mat";//$NON-NLS-1$

	// XML files to filter on
	private static final String XML_FILTER = "*.xml";//$NON-NLS-1$

	// The id of selected resources
	private static final String IMPORTED_RESOURCES_SETTING = "import.selectedResources";//$NON-NLS-1$

	// The location of the selected file
	private static final String IMPORT_FILE_SETTING = "import.inputFile";//$NON-NLS-1$

	// The type of report (e.g. xml or libmalloc) that was added
	private static final String REPORT_TYPE_SETTING = "import.reportType";//$NON-NLS-1$

	private IStructuredSelection initialResourceSelection;

	// The currently selected session
	private IMSession currentSession;

	// The list for selecting the parent session
	CheckboxTableViewer listViewer;

	// The session creation button
	private Button createButton;

	private static final String ID = ImportWizardMainPage.class.getName();

	private String[] exts;
	private FileBrowseFieldEditor importEditor;

	/**
	 * Creates a new instance of the receiver with the specified properties.
	 */
	protected ImportWizardMainPage(String pageName, IStructuredSelection selection)
	{
		super(pageName);
		initialResourceSelection = selection;

	}

	/**
	 * XML reports skip the binary lookup page, so an XML import can finish from this page.
	 */
	public IWizardPage getNextPage()
	{
		if (isImportXml())
			return null;
		return super.getNextPage();
	}

	protected void createDestinationGroup(Composite parent)
	{
		// where the experiment will live
		Group destGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		destGroup.setLayout(layout);
		destGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		destGroup.setText(Messages.ImportWizardMainPage_ParentSessionGroupHeader);
		destGroup.setFont(parent.getFont());

		listViewer = CheckboxTableViewer.newCheckList(destGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.widthHint = 300;
		listViewer.getTable().setLayoutData(data);
		listViewer.getTable().setFont(destGroup.getFont());

		listViewer.setContentProvider(new MElementContentProvider());
		listViewer.setLabelProvider(new MElementLabelProvider());
		listViewer.addCheckStateListener(this);
		listViewer.setInput(MATCorePlugin.getDefault().getModel());

		listViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection selection = event.getSelection();

				if (selection.isEmpty())
					return;
				if (selection instanceof IStructuredSelection)
				{
					IStructuredSelection sel = (IStructuredSelection) selection;
					// Every element in the list is assumed to be an IMSession.
					IMSession firstElement = (IMSession) sel.getFirstElement();

					// The previous session is unchecked so that only one session stays checked.
					if (currentSession != null)
						listViewer.setChecked(currentSession, false);

					setCheckedSession(firstElement);
					updatePageCompletion();
				}
			}

		});

		createButtonsGroup(destGroup);
	}

	/**
	 * Create the controls for selecting the input file.
	 */
	private void createResourcesGroup(Composite parent)
	{
		Composite fileSelectionArea = new Composite(parent, SWT.NONE);
		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		fileSelectionArea.setLayoutData(fileSelectionData);

		GridLayout fileSelectionLayout = new GridLayout();
		fileSelectionLayout.numColumns = 3;
		fileSelectionLayout.makeColumnsEqualWidth = false;
		fileSelectionLayout.marginWidth = 0;
		fileSelectionLayout.marginHeight = 0;
		fileSelectionArea.setLayout(fileSelectionLayout);

		importEditor = new FileBrowseFieldEditor("fileSelect", Messages.ImportWizardMainPage_InputFilePrompt,
				fileSelectionArea)
		{
			@Override
			protected FileSelectionAdvancedDialog createFileSelectionAdavncedDialog()
			{
				return new FileSelectionAdvancedDialog(getShell())
				{
					{
						// The filter list is read when the dialog is built, so the latest
						// setDefaultExtention call applies.
						setFileExtensions(exts);
					}

					@Override
					protected AbstractUIPlugin getPlugin()
					{
						return MATUIPlugin.getDefault();
					}
				};
			}
		};

		
		// Every edit re-evaluates the page, because the file extension switches between XML mode
		// and event-file mode.
		importEditor.getTextControl(fileSelectionArea).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				updateWidgetEnablements();
				updatePageCompletion();
				
			}
		});
		
		setDefaultExtention(XML_FILTER);
		setFileName("");
	}

	protected void setFileName(String fileName)
	{
		importEditor.setStringValue(fileName);
	}

	public String getFileName()
	{
		String value = importEditor.getStringValue();
		if (value == null || value.trim().length() == 0)
			return "";
		return importEditor.getFile().getAbsolutePath();
	}

	protected boolean allowNewContainerName()
	{
		return false;
	}

	public void handleEvent(Event event)
	{
		updateWidgetEnablements();
		updatePageCompletion();
	}

	/* (non-Javadoc)
	 * Method declared on IDialogPage.
	 */
	public void createControl(Composite parent)
	{

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		composite.setFont(parent.getFont());

		// The resources group comes first. listViewer and createButton exist only after
		// createDestinationGroup, yet updateWidgetEnablements uses both.
		createResourcesGroup(composite);
		createDestinationGroup(composite);

		// Restoring needs the session table to be filled, because selectIds walks its items.
		restoreWidgetValues();

		// A session from the workbench selection replaces the checked state restored from
		// settings.
		if (initialResourceSelection != null)
			setupBasedOnInitialSelections();

		updateWidgetEnablements();
		setPageComplete(determinePageCompletion());
		setControl(composite);

		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(composite, "com.alrarix.tools.ide.mat.ui" + ".export");//$NON-NLS-1$
	}

	/**
	 * Create the buttons group
	 * 
	 * @param parent
	 */
	protected final void createButtonsGroup(Composite parent)
	{

		// Composite that creates the new session button.
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

		// createButton adds a column to its parent's GridLayout, so this two-column layout ends
		// with three. The parent must have a GridLayout.
		createButton = createButton(buttonComposite, 1,
				Messages.ImportWizardMainPage_CreateNewSessionButton, false);

		// Add the listener to the create button.
		SelectionAdapter listener = new SelectionAdapter()
		{

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent event)
			{
				CreateSessionDialog dialog = new CreateSessionDialog(getShell(),
						Messages.ImportWizardMainPage_CreateSessionDialogTitle);
				dialog.setBlockOnOpen(true);

				int result = dialog.open();
				if (result != Window.OK)
					return;
				String sessionName = dialog.getValue();
				String fDataCollectionId = dialog.getDataCollectionId();
				// A blank session name silently abandons creation.
				if (sessionName.trim().length() == 0)
					return;

				try
				{

					final CreateSessionAction action = new CreateSessionAction(sessionName, fDataCollectionId);
					// Forked and cancelable, running in the wizard container's progress area.
					getImportWizard().getRunnableContext().run(true, true, new IRunnableWithProgress()
					{

						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException
						{
							action.run(monitor);
						}

					});
					// Deselect the other sessions.
					deselectAll();
					IMSession session = action.getSession();
					// Mark the checked session.
					setCheckedSession(session);
					StructuredSelection selection = new StructuredSelection(session);
					listViewer.setSelection(selection, false);
					
				} catch (InvocationTargetException e)
				{
					getImportWizard().displayErrorDialog(e);
				} catch (InterruptedException e)
				{
					// Do nothing, user cancel.
				}
			}

		};
		createButton.addSelectionListener(listener);
	}

	/*
	 * Utility method that creates a push button instantiates and sets the default layout data.
	 * 
	 * @param parent the parent for the new button
	 * 
	 * @param label the label for the new button
	 * 
	 * @param defaultButton is this button the default button
	 */

	protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
	{
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		button.setLayoutData(buttonData);
		button.setData(new Integer(id));
		button.setText(label);
		button.setFont(parent.getFont());
		if (defaultButton)
		{
			Shell shell = parent.getShell();
			if (shell != null)
			{
				shell.setDefaultButton(button);
			}
			button.setFocus();
		}
		button.setFont(parent.getFont());
		setButtonLayoutData(button);
		return button;
	}

	/**
	 * Restores the values that were in the file name drop down.
	 */
	protected void restoreWidgetValues()
	{
		super.restoreWidgetValues();

		try
		{
			// Settings are keyed by this page's class name.
			DialogSettings dialogSettings = MATUIPlugin.getDefault().getDialogSettings(ID);

			String file = dialogSettings.get(IMPORT_FILE_SETTING);
			if (file != null)
			{
				setFileName(file);
			}

			String[] ids = dialogSettings.getArray(IMPORTED_RESOURCES_SETTING);
			if (ids != null)
				selectIds(ids);

			// The boolean is read only when the key exists, so on a first run the XML-first filter
			// order stays.
			if (dialogSettings.get(REPORT_TYPE_SETTING) != null)
			{
				boolean xmlSelected = dialogSettings.getBoolean(REPORT_TYPE_SETTING);
				if (xmlSelected)
					setDefaultExtention(XML_FILTER);
				else
					setDefaultExtention(EVENT_FILTER);

			}

		} catch (IOException e)
		{
			MATUIPlugin.getDefault().log(e);
		}
	}

	/**
	 * Builds the file-dialog filter list. Only EVENT_FILTER is moved to the front. For example,
	 * "*.rmat" gives {"*.xml" moved to second: "*.rmat", "*.xml", "*.mat", "*.*"}, and any other
	 * value keeps "*.xml", "*.rmat", "*.mat", "*.*".
	 */
	private void setDefaultExtention(String ext)
	{
		String[] exts = { XML_FILTER, EVENT_FILTER, EVENT_FILTER_2, "*.*" };
		if (exts[1].equals(ext))
		{
			exts[1] = exts[0];
			exts[0] = ext;
		}
		// A new array is assigned on every call, so an array passed to an earlier dialog is never
		// changed here.
		this.exts = exts;
	}

	/**
	 * Utility method to save widget values to disk.
	 */
	protected void saveWidgetValues()
	{
		try
		{
			DialogSettings dialogSettings = MATUIPlugin.getDefault().getDialogSettings(ID);

			// Stores the raw field text, not the absolute path.
			dialogSettings.put(IMPORT_FILE_SETTING, importEditor.getStringValue());
			Object[] checked = listViewer.getCheckedElements();
			String[] ids = new String[checked.length];
			for (int i = 0; i < checked.length; i++)
			{
				String id = ((IMSession) checked[i]).getID();
				ids[i] = id;
			}
			dialogSettings.put(IMPORTED_RESOURCES_SETTING, ids);

			// Read back by restoreWidgetValues to choose the filter order.
			dialogSettings.put(REPORT_TYPE_SETTING, isImportXml());

			MATUIPlugin.getDefault().saveDialogSetting(dialogSettings);

		} catch (IOException e)
		{
			MATUIPlugin.getDefault().log(e);
		}
	}

	/**
	 * Store off the new selected session
	 */
	public void checkStateChanged(CheckStateChangedEvent event)
	{
		// Clicking any box leaves exactly that session checked. A session cannot be cleared by
		// unchecking it.
		deselectAll();
		IMSession session = (IMSession) event.getElement();
		setCheckedSession(session);
		listViewer.setSelection(null);
	}

	/**
	 * In a circumstance where the initial selections are set, make sure the selected items are in the tree
	 * view or the page is not complete.
	 */
	protected void setupBasedOnInitialSelections()
	{
		// Existing checks are cleared only when there is at least one initial element.
		Iterator it = initialResourceSelection.iterator();
		if (it.hasNext())
			deselectAll();
		while (it.hasNext())
		{
			Object currentResource = it.next();
			IMSession session = null;
			if (currentResource instanceof IMSession)
				session = (IMSession) currentResource;
			else if (currentResource instanceof IMElement)
				session = ((IMElement) currentResource).getSession();
			// Elements that are neither an IMSession nor an IMElement are ignored.
			if (session != null)
			{
				deselectAll();
				setCheckedSession(session);
				StructuredSelection selection = new StructuredSelection(session);
				listViewer.setSelection(selection);
			}

		}
	}

	private void setCheckedSession(IMSession session)
	{
		currentSession = session;
		listViewer.setChecked(session, true);
	}

	private void selectIds(String[] ids)
	{
		// Each table item is compared with every saved id. Ids matching no current session are
		// dropped.
		deselectAll();
		TableItem[] children = listViewer.getTable().getItems();
		for (int i = 0; i < children.length; i++)
		{
			TableItem control = children[i];
			IMSession session = (IMSession) control.getData();

			for (int j = 0; j < ids.length; j++)
			{
				String id = ids[j];
				if (session.getID().equals(id))
				{
					setCheckedSession(session);
				}

			}
		}
	}

	/**
	 * Create the option group buttons
	 */
	protected void createOptionsGroupButtons(Group optionsPanel)
	{

		Composite buttonComposite = new Composite(optionsPanel, SWT.NONE);
		buttonComposite.setFont(optionsPanel.getFont());
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(layout1);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/*
	 * Returns the title used for error dialogs.
	 */
	protected String getErrorDialogTitle()
	{
		return Messages.ImportWizardMainPage_ErrorTitle;
	}

	/**
	 * Ensure that the input file exists and if not display the error
	 */
	protected boolean validateSourceGroup()
	{
		// Checks run in a fixed order. A missing name is a plain message, a missing file or a
		// non-file is an error, and a wrong extension only warns.
		String fileName = getFileName();
		if (fileName == null || fileName.length() == 0)
		{
			setMessage(Messages.ImportWizardMainPage_SpecifynputFileValidationMessage);
			return false;
		}

		if (!new File(fileName).exists())
		{
			setErrorMessage(Messages.ImportWizardMainPage_InputFileDoesNotExistsValidationMessage);
			return false;
		}

		if (!new File(fileName).isFile())
		{
			setErrorMessage(Messages.ImportWizardMainPage_InputFileShouldBeAFileValidationMessage);
			return false;
		}
		// This is a warning only. The page can still complete with any extension that is not .xml.
		if (!isImportXml() && !fileName.endsWith(".mat") && !fileName.endsWith(".rmat")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			setMessage("Memory Analysis Event file should have .mat or .rmat extension.", IMessageProvider.WARNING); //$NON-NLS-1$
			
			return true;
		}
		
		return true;
	}

	/**
	 * (non-Javadoc) Method declared on WizardDataTransferPage
	 */
	protected boolean determinePageCompletion()
	{
		// Evaluation short-circuits, so the first failing group's message is the one left showing.
		return validateSourceGroup() && validateDestinationGroup() && validateOptionsGroup();
	}

	/**
	 * Ensure current selections are valid.
	 */
	protected boolean validateDestinationGroup()
	{
		// Don't care if xml
		if (!isImportXml() && listViewer.getCheckedElements().length <= 0)
		{
			// Only event-file imports need a checked session.
			setMessage(Messages.ImportWizardMainPage_SelectMoreSessionsValidationMessage);
			return false;
		}
		return true;
	}

	/**
	 * Reset the messages and recompute the page completion.
	 */
	protected void updatePageCompletion()
	{
		// Messages are reset first so that stale validation text from an earlier state does not
		// remain.
		setMessage(Messages.ImportWizardMainPage_PageCompleteMessage);
		setErrorMessage(null);
		boolean pageComplete = determinePageCompletion();
		setPageComplete(pageComplete);
	}

	/**
	 * Update the widgets.
	 */
	protected void updateWidgetEnablements()
	{
		// With no input file, disable the session selection and creation.

		if (isEmptySelection())
		{
			// With no input the list is disabled, but the last chosen session stays checked so it
			// is still there once a file is entered.
			deselectAll();
			// What ever the last checked one was, make sure it stays checked.
			if (currentSession != null)
				setCheckedSession(currentSession);

			listViewer.getControl().setEnabled(false);
			createButton.setEnabled(false);
			this.setTitle(Messages.ImportWizardMainPage_EmptyTitle);
		} else
		{
			if (isImportXml())
			{
				// XML imports use no session, so everything is unchecked. currentSession is kept
				// and checked again if the input switches back to an event file.
				deselectAll();
				listViewer.getControl().setEnabled(false);
				createButton.setEnabled(false);
				this.setTitle(Messages.ImportWizardMainPage_XmlTitle);
				setDefaultExtention(XML_FILTER);
				
				
			} else
			{
				listViewer.getControl().setEnabled(true);
				// What ever the last checked one was, make sure it stays
				// checked;
				if (currentSession != null)
					setCheckedSession(currentSession);

				createButton.setEnabled(true);
				this.setTitle(Messages.ImportWizardMainPage_EventsFileTitle);
				
				setDefaultExtention(EVENT_FILTER);
			}

		}

	}

	/**
	 * @return Is there text in the input file box or not
	 */
	public boolean isEmptySelection()
	{
		if (getFileName().trim().length() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return Does file end in .xml, used to detect if its an xml report or not.
	 */
	public boolean isImportXml()
	{
		// The suffix check is case-sensitive, so "report.XML" is treated as an event file.
		return getFileName().endsWith(".xml"); //$NON-NLS-1$
	}

	/**
	 * @return The currently selected session.
	 */
	public IMSession getSelectedSession()
	{
		Object[] checked = listViewer.getCheckedElements();
		// Exactly one checked session is required; zero or several are rejected.
		if (checked == null || checked.length != 1)
		{
			throw new IllegalArgumentException("Must be one currentSession selected");
		}
		return (IMSession) checked[0];
	}

	/**
	 * Get the import wizard associated with this page.
	 * 
	 * @return The ImportWizard for this page.
	 */
	protected ImportWizard getImportWizard()
	{
		return (ImportWizard) getWizard();
	}

	private void deselectAll()
	{
		listViewer.setAllChecked(false);
	}

}
