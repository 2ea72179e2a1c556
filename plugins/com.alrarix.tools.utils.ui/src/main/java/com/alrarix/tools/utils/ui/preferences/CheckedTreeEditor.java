/*
 * Shows a check-box tree on a preference page and keeps its checked elements as one preference
 * string. Subclasses map each element to a string and back through valueByElement and
 * elementByValue. doStore joins the values of the checked elements with LIST_SEP, and doLoad and
 * doLoadDefault split the stored string and check the element of each value. No content provider
 * or input is set here, so they are given through getTreeViewer.
 */
package com.alrarix.tools.utils.ui.preferences;

import java.util.Collection;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Field editor showing a tree with check boxes. The checked elements are stored as one string:
 * the value of each element (valueByElement) joined with LIST_SEP; loading maps each value back
 * to its element (elementByValue) and checks it.
 */
public abstract class CheckedTreeEditor extends FieldEditor {
	public static final String LIST_SEP = ";"; //$NON-NLS-1$

	private CheckboxTreeViewer treeViewer;

	/**
	 * init comes first because createControl runs doFillIntoGrid, which reads the label text.
	 */
	public CheckedTreeEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		createControl(parent);
	}

	protected abstract Object elementByValue(String value);

	protected abstract String valueByElement(Object element);

	public CheckboxTreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * The label and the tree each span every column, so each sits on its own row.
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
		((GridData) treeViewer.getControl().getLayoutData()).horizontalSpan = numColumns;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		Label label = getLabelControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns;
		label.setLayoutData(gd);
		treeViewer = new CheckboxTreeViewer(parent, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = numColumns;
		treeViewer.getControl().setLayoutData(gd);
	}

	protected void doLoad() {
		setChecked(getPreferenceStore().getString(getPreferenceName()));
	}

	protected void doLoadDefault() {
		setChecked(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	/**
	 * All checks are cleared first, so an empty or null value leaves nothing checked. For example,
	 * "a;b" splits into "a" and "b", and a value whose elementByValue is null is skipped.
	 */
	private void setChecked(String value) {
		treeViewer.setCheckedElements(new Object[0]);
		if (value == null || value.length() == 0)
			return;
		String[] values = value.split(LIST_SEP);
		for (int i = 0; i < values.length; i++) {
			Object element = elementByValue(values[i]);
			if (element != null)
				treeViewer.setChecked(element, true);
		}
	}

	/**
	 * With checked elements valued "a" and "b" this stores "a;b"; with none checked it stores an
	 * empty string.
	 */
	protected void doStore() {
		Object[] checked = treeViewer.getCheckedElements();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < checked.length; i++) {
			if (i > 0)
				buf.append(LIST_SEP);
			buf.append(valueByElement(checked[i]));
		}
		getPreferenceStore().setValue(getPreferenceName(), buf.toString());
	}

	/**
	 * Adds the checked elements of the subtree of root, root included, to list.
	 */
	public Collection fillCheckedElements(Object root, Collection list) {
		if (treeViewer.getChecked(root))
			list.add(root);
		// The content provider must be an ITreeContentProvider or this cast fails; the recursion
		// visits every descendant of root.
		Object[] children = ((ITreeContentProvider) treeViewer.getContentProvider()).getChildren(root);
		for (int i = 0; i < children.length; i++) {
			fillCheckedElements(children[i], list);
		}
		return list;
	}

	public int getNumberOfControls() {
		return 1;
	}
}
