/*
 * Wizard page for the trace-event import, with a path field and Browse button above a checkbox
 * table of the core model's elements. The page only collects input: TraceEventsImportWizard reads
 * fText and fCheckTable directly in performFinish and passes them to
 * ImportTraceEventsDialog.importEvents. The check listener keeps a single element checked. No
 * validation or page-complete state is set here, so finishing with an empty path or nothing
 * checked imports nothing.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementContentProvider;
import com.alrarix.tools.ide.mat.internal.ui.views.MElementLabelProvider;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportTraceEventsWizardPage extends WizardPage implements ICheckStateListener {
	/**
	 * Package-visible because TraceEventsImportWizard reads the path text from it at finish.
	 */
	Text fText;

	CheckboxTableViewer fCheckTable;

	static final Object[] NO_OBJECTS = new Object[0];

	protected ImportTraceEventsWizardPage() {
		super("Import Trace events");
		setTitle("Import Trace events");
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// create file chooser
		Composite fileComp = new Composite(comp, SWT.SMOOTH);
		layout = new GridLayout();
		layout.numColumns = 3;
		fileComp.setLayout(layout);
		fileComp.setLayout(layout);
		fileComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(fileComp, SWT.SMOOTH);
		label.setText("File events:");
		label.setLayoutData(new GridData());

		fText = new Text(fileComp, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
		data.widthHint = 40;
		fText.setLayoutData(data);

		Button browseButton = new Button(fileComp, SWT.PUSH);
		browseButton.setText("Browse");
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		browseButton.setLayoutData(data);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				FileDialog dialog = new FileDialog(getShell());
				dialog.setText("File events");
				String res = dialog.open();
				if (res != null)
					fText.setText(res);
			}
		});

		fCheckTable = CheckboxTableViewer.newCheckList(comp, SWT.SINGLE | SWT.BORDER);
		// Unlike the dialog, this content provider is unfiltered, so any model child, connected or
		// not, can be checked. importEvents then acts only if the first checked element is an
		// IMSession.
		fCheckTable.setContentProvider(new MElementContentProvider());
		fCheckTable.setLabelProvider(new MElementLabelProvider());
		fCheckTable.setInput(MATCorePlugin.getDefault().getModel());
		fCheckTable.addCheckStateListener(this);

		comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		setControl(comp);
	}

	/**
	 * Builds a push button that carries only the label and the dialog font; id and defaultButton
	 * have no effect here.
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		return button;
	}

	/*
	 * @see ICheckStateListener#checkStateChanged(CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Clears every check and checks the event's element again, so at most one element is
		// checked, and unchecking the current one leaves it checked.
		Object[] data = fCheckTable.getCheckedElements();
		for (int i = 0; i < data.length; i++) {
			fCheckTable.setChecked(data[i], false);
		}
		fCheckTable.setCheckedElements(NO_OBJECTS);
		event.getCheckable().setChecked(event.getElement(), true);
	}

}
