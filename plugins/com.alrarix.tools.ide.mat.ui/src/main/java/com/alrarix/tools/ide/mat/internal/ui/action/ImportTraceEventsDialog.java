/*
 * Modal status dialog that takes a trace-event file path and one checked session, then on OK hands
 * both to importEvents, which loads the file into that session's data collector on a background
 * thread. The session table lists only connected sessions from the core model, and the check
 * listener keeps at most one of them checked. The Create session button asks for a name and a data
 * collection type through MyInputDialog. It then creates and registers a new collection in a modal
 * context shown by fProgressPart. updateButtons recomputes the status from the path text and the
 * checked session, and that status enables or disables OK.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOHsqldbDataCollection;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementContentProvider;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementLabelProvider;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.core.StatusInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportTraceEventsDialog extends StatusDialog implements ICheckStateListener {

	/**
	 * Name prompt that adds a read-only combo of the core plugin's data collection extensions
	 * below the input field. Choosing an entry stores that extension's id in the outer dialog's
	 * fDataCollectionId.
	 */
	class MyInputDialog extends InputDialog {

		Combo fCombo;

		public MyInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
				IInputValidator validator) {
			super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		}

		protected Combo createCombo(Composite parent, String[] items, int selectionIndex) {
			Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
			GridData gridData = new GridData();
			combo.setLayoutData(gridData);
			combo.setFont(parent.getFont());
			combo.setItems(items);
			if (selectionIndex != -1)
				combo.select(selectionIndex);
			return combo;
		}

		protected void createSeparator(Composite composite) {
			Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			separator.setLayoutData(gridData);
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			IExtension[] exts = MATCorePlugin.getDefault().getDataCollectionExtensions();
			// Labels and ids are filled in parallel, so a combo index maps to the id at the same
			// index in ids, which is stored as the combo's data.
			String[] items = new String[exts.length];
			String[] ids = new String[exts.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = exts[i].getLabel();
				ids[i] = exts[i].getUniqueIdentifier();
			}
			createSeparator(composite);
			// Index 0 is only shown as selected, because fDataCollectionId is set by the Selection
			// listener alone. If the user never changes the combo, the field keeps its previous
			// value, which is null on the first prompt, and the session is then created with the
			// Derby collection.
			fCombo = createCombo(composite, items, 0);
			fCombo.setData(ids);
			fCombo.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					int index = fCombo.getSelectionIndex();
					if (index != -1) {
						String[] ids = (String[]) fCombo.getData();
						fDataCollectionId = ids[index];
					}
				}

			});
			return composite;
		}

	}

	Text fText;

	CheckboxTableViewer fCheckTable;

	static final Object[] NO_OBJECTS = new Object[0];

	protected ProgressMonitorPart fProgressPart;

	/**
	 * Text for the label built by createMessageArea; it appears only if it is set before the
	 * dialog area is created, as the constructor does.
	 */
	String fMessage;

	String fDataCollectionId;

	public ImportTraceEventsDialog(Shell shell) {
		super(shell);
		setTitle("Import libmalloc_g trace events");
		setMessage("Import NTO libmalloc_g race events into a session");
	}

	public void setMessage(String message) {
		fMessage = message;
	}

	protected Label createMessageArea(Composite composite) {
		Label label = new Label(composite, 0);
		if (fMessage != null)
			label.setText(fMessage);
		label.setFont(composite.getFont());
		return label;
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		createMessageArea(comp);
		// create file chooser
		Composite fileComp = new Composite(comp, SWT.SMOOTH);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		fileComp.setLayout(layout);
		fileComp.setLayout(layout);
		fileComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label1 = new Label(fileComp, SWT.SMOOTH);
		label1.setText("File events:");
		label1.setLayoutData(new GridData());

		fText = new Text(fileComp, SWT.SINGLE | SWT.BORDER);
		fText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each edit of the path reruns validation, so the OK state follows the text field.
		fText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				updateButtons();
			}

		});

		Button browseButton = createButton(fileComp, 1025, "Browse", false);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.widthHint = convertHorizontalDLUsToPixels(61);
		browseButton.setLayoutData(data);
		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				FileDialog dialog = new FileDialog(getShell());
				dialog.setText("File events");
				String res = dialog.open();
				// FileDialog.open returns null on cancel and the path is left unchanged. A chosen
				// path goes through setText, which fires the modify listener and so updateButtons.
				if (res != null)
					fText.setText(res);
			}
		});

		fCheckTable = CheckboxTableViewer.newCheckList(comp, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.heightHint = 205;
		gd.widthHint = 350;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		fCheckTable.getTable().setLayoutData(gd);
		fCheckTable.setContentProvider(new MElementContentProvider() {
			// Keeps only IMSession children whose isConnected is true, in the model's order.
			// Unconnected sessions and other model elements never appear for checking.
			public Object[] getChildren(Object parentElement) {
				Object[] objs = super.getChildren(parentElement);
				ArrayList list = new ArrayList(objs.length);
				for (int i = 0; i < objs.length; i++) {
					Object o = objs[i];
					if (o instanceof IMSession) {
						IMSession session = (IMSession) o;
						if (session.isConnected()) {
							list.add(o);
						}
					}
				}
				return list.toArray();
			}
		});
		fCheckTable.setLabelProvider(new MElementLabelProvider());
		fCheckTable.setInput(MATCorePlugin.getDefault().getModel());
		fCheckTable.addCheckStateListener(this);

		Button newButton = new Button(comp, SWT.PUSH);
		newButton.setText("Create session");
		newButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String newName = queryNewName("");
				if (newName == null || newName.trim().length() == 0)
					return;
				// fProgressPart is created further down in this method, after this listener is
				// registered, so it exists by the time the button is pressed.
				fProgressPart.setVisible(true);
				IRunnableWithProgress runnable = new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("creating session", 10);
						monitor.setTaskName("Creating session: ");
						try {
							// The order matters: the database file name and collection come first,
							// then the session is registered under the new name, and only then is
							// its collector started.
							String dbName = MATCorePlugin.getDefault().createUniqDBFilename();
							monitor.subTask("Creating the Database");
							NTODataCollection dataCollection = null;
							// Only the exact Hsqldb extension id selects the Hsqldb collection;
							// any other id, or null, creates a Derby one.
							if (fDataCollectionId != null
									&& fDataCollectionId.equals("com.alrarix.tools.ide.mat.core.NTOHsqldbDataCollection")) {
								dataCollection = NTOHsqldbDataCollection.createNTODataCollection(dbName);
							}
							else {
								dataCollection = NTODerbyDataCollection.createNTODataCollection(dbName);
							}
							monitor.worked(1);
							monitor.subTask("Registering the session");
							MATCorePlugin.getDefault().registerSession(dataCollection, newName);
							monitor.worked(1);
							monitor.subTask("Connecting to the database");
							dataCollection.getDataCollector().startup();
							monitor.worked(1);
						}
						catch (IOException e) {
							// Checked failures are wrapped so that ModalContext rethrows them to
							// the handler below, which unwraps, logs and reports them.
							throw new InvocationTargetException(e);
						}
						catch (DataCollectionException e) {
							throw new InvocationTargetException(e);
						}
						finally {
							monitor.done();
						}

					}
				};
				try {
					// With fork false the runnable runs on the calling UI thread while
					// fProgressPart shows progress. updateButtons runs only after a successful
					// run.
					ModalContext.run(runnable, false, fProgressPart, getShell().getDisplay());
					updateButtons();
				}
				catch (InvocationTargetException et) {
					Throwable t = et.getTargetException();
					MATUIPlugin.getDefault().log(t);
					MessageDialog.openError(getShell(), "Renaming Session Error",
							MessageFormat.format("Internal Error: {0}", new Object[] { t.toString() }));
				}
				catch (InterruptedException e1) {}

			}
		});

		GridLayout pmLayout = new GridLayout();
		pmLayout.numColumns = 1;
		fProgressPart = new ProgressMonitorPart(comp, pmLayout, 18);
		fProgressPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fProgressPart.setVisible(false);

		// The dialog starts in an error state so that OK stays disabled until a file and a session
		// are chosen, since StatusDialog enables OK only for a non-error status.
		StatusInfo status = new StatusInfo();
		status.setError("Choose a file and a session");
		updateStatus(status);
		return comp;
	}

	/**
	 * A missing file or no checked session closes the dialog without importing. Only the first
	 * checked element is used. The import runs on its own thread, so the dialog closes at once and
	 * import exceptions are logged.
	 */
	protected void okPressed() {
		importEvents(fText.getText(), fCheckTable.getCheckedElements());
		fCheckTable.setInput(null);
		super.okPressed();
	}

	/**
	 * The import of okPressed, also run by TraceEventsImportWizard with its page's file and
	 * checked elements.
	 */
	static void importEvents(String fileName, Object[] objs) {
		if (fileName != null && fileName.length() > 0) {
			final File file = new File(fileName);
			if (file.exists()) {
				// If the first element is not an IMSession, nothing is imported and no message is
				// shown.
				if (objs != null && objs.length > 0 && objs[0] instanceof IMSession) {
					final IMSession session = (IMSession) objs[0];
					// Each call starts its own thread and does not wait for it, so callers return
					// before the file is read, and two quick imports run at the same time.
					Thread worker = new Thread("Saving events") {

						public void run() {
							try {
								IDataCollector collector = session.getDataCollection().getDataCollector();
								collector.addMemoryEventsFormFile(file);
							}
							catch (DataCollectionException e1) {
								MATUIPlugin.getDefault().log(e1);
							}
							catch (IOException e1) {
								MATUIPlugin.getDefault().log(e1);
							}
						}
					};
					worker.start();
				}
			}
		}
	}

	/**
	 * Emulates single selection: all checks are cleared, then the event's element is checked again
	 * even if the user just unchecked it. Once a session is checked, one session stays checked.
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		Object[] data = fCheckTable.getCheckedElements();
		for (int i = 0; i < data.length; i++)
			fCheckTable.setChecked(data[i], false);
		fCheckTable.setCheckedElements(NO_OBJECTS);
		event.getCheckable().setChecked(event.getElement(), true);
		updateButtons();
	}

	/**
	 * A null validator accepts any text here, and the Create session handler drops blank names.
	 * Returns null when the prompt is cancelled.
	 */
	protected String queryNewName(String oldName) {
		MyInputDialog dialog = new MyInputDialog(getShell(), "Session Name", "", oldName, null);
		dialog.setBlockOnOpen(true);
		int result = dialog.open();
		if (result != InputDialog.OK)
			return null;
		return dialog.getValue();
	}

	/**
	 * A blank path gives "Choose a file"; otherwise, no checked session gives "Choose a session".
	 * For example, a blank path with nothing checked reports only "Choose a file", because the
	 * session test runs only while the status is still OK. A null fText counts as valid.
	 */
	private void updateButtons() {
		StatusInfo status = new StatusInfo();
		boolean textValid = fText == null || fText.getText().trim().length() != 0;
		if (!textValid) {
			status.setError("Choose a file");
		}
		boolean checkValid = fCheckTable.getCheckedElements().length != 0;
		if (status.isOK() && !checkValid) {
			status.setError("Choose a session");
		}
		updateStatus(status);

	}

}
