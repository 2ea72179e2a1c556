/*
 * Resizable dialog that hosts one MatFilterComposite, which edits a private copy of the starting
 * filter values. createDialogArea builds the composite, createContents then restores its widget
 * state from the plugin's dialog settings, and close saves that state back and flushes the
 * settings. The Restore Defaults button empties the values map and rebuilds the composite in
 * place.
 */
package com.alrarix.tools.ide.mat.internal.ui.dialogs;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MatFilterDialog extends TrayDialog {

	private MatFilterComposite comp;

	private Map<String, Object> valuesMap;
	private String title;

	private IMElement melement;

	private boolean fullPath;

	private boolean alloc;

	public MatFilterDialog(Shell shell, String title,
			Map<String, Object> initialValues, IMElement melement,
			boolean alloc) {
		super(shell);

		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		// Copied so the composite's writes never reach the caller's initialValues map.
		this.valuesMap = new HashMap<String, Object>(initialValues);
		this.melement = melement;
		this.alloc = alloc;
	}

	protected Control createDialogArea(Composite parent) {

		parent.getShell().setText(this.title);

		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout());

		comp = new MatFilterComposite(composite, SWT.NONE, valuesMap,
				melement, alloc);
		// fullPath is read only when a composite is built, so setFullPath must be called before
		// the dialog opens to affect the first composite.
		comp.setFullPath(fullPath);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return composite;

	}

	protected Control createContents(Composite parent) {
		Control x = super.createContents(parent);
		// Runs after super.createContents because that call creates the dialog area and with it
		// comp.
		comp.restoreWidgetValues(getDialogSettings());
		return x;
	}

	/**
	 * Button id for Restore Defaults; buttonPressed handles it itself and passes every other id to
	 * the default handling.
	 */
	public int RESTORE_DEFAULTS = 22;

	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, RESTORE_DEFAULTS, "Restore Defaults", false); //$NON-NLS-1$
		super.createButtonsForButtonBar(parent);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == RESTORE_DEFAULTS) {
			// rebuild the filter composite from empty values
			valuesMap.clear();
			Composite composite = comp.getParent();
			// Widget state is saved before dispose and restored into the new composite, so only
			// the values map returns to empty while the saved widget state carries over.
			comp.saveWidgetValues(this.getDialogSettings());
			comp.dispose();
			comp = new MatFilterComposite(composite, SWT.NONE, valuesMap,
					melement, alloc);
			comp.setFullPath(fullPath);
			comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			comp.restoreWidgetValues(this.getDialogSettings());
			// Relayout lets the replacement composite get its size inside the existing dialog
			// area.
			composite.layout(true);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	public void setFullPath(boolean v) {
		this.fullPath = v;
	}

	public Map getValues() {
		return comp.getValues();
	}

	@Override
	public boolean close() {
		comp.saveWidgetValues(this.getDialogSettings());
		MATUIPlugin.getDefault().saveDialogSettings();
		return super.close();
	}

	protected IDialogSettings getDialogSettings() {
		return MATUIPlugin.getDefault().getDialogSettings();
	}

	/**
	 * Bounds share the plugin settings, so the dialog's size and position persist along with the
	 * filter state.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		return getDialogSettings();
	}

}
