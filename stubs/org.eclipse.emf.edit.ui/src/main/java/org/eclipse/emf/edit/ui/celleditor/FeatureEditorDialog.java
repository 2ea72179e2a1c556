/*
 * Stand-in for org.eclipse.emf.edit.ui.celleditor.FeatureEditorDialog of EMF Edit UI, which no
 * registry serves: a plain dialog that lets the user tick the values of a many-valued feature
 * among the given choices.
 */
package org.eclipse.emf.edit.ui.celleditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FeatureEditorDialog extends Dialog {

	private final ILabelProvider labelProvider;
	private final EObject object;
	private final EStructuralFeature feature;
	private final String displayName;
	private final List<?> choiceOfValues;
	private CheckboxTableViewer viewer;
	private EList<?> result;

	public FeatureEditorDialog(Shell parent, ILabelProvider labelProvider, EObject object, EStructuralFeature feature,
			String displayName, List<?> choiceOfValues) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.labelProvider = labelProvider;
		this.object = object;
		this.feature = feature;
		this.displayName = displayName;
		// EMF's dialog lets values be typed in when choices are null, whereas here null gives an
		// empty list to tick from.
		this.choiceOfValues = (choiceOfValues == null) ? new ArrayList<Object>() : choiceOfValues;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(displayName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// One check list stands in for EMF's two ordered lists, so the result follows the choices'
		// order, has no duplicates, and drops current values not among the choices.
		viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(choiceOfValues);
		Object current = object.eGet(feature);
		if (current instanceof List<?>) {
			viewer.setCheckedElements(((List<?>) current).toArray());
		}
		return area;
	}

	@Override
	protected void okPressed() {
		result = new org.eclipse.emf.common.util.BasicEList<Object>(Arrays.asList(viewer.getCheckedElements()));
		super.okPressed();
	}

	public EList<?> getResult() {
		return result;
	}
}
