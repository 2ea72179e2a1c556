package com.alrarix.tools.utils.ui.preferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A group box holding other field editors. Subclasses create them in createFieldEditors() with
 * getFieldEditorParent() as parent and add them with addField(editor, page). The group has no
 * preference of its own: it loads, stores and validates its editors for the page, and the page
 * hears their property changes.
 */
public abstract class GroupFieldEditor extends FieldEditor {

	private Group group;

	/**
	 * Set in doFillIntoGrid, which the super constructor calls; an initializer here would run
	 * after it and drop the editors.
	 */
	private List<FieldEditor> fields;

	public GroupFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Creates the editors of the group.
	 */
	protected abstract void createFieldEditors();

	protected Composite getFieldEditorParent() {
		return group;
	}

	protected void addField(FieldEditor editor, FieldEditorPreferencePage page) {
		fields.add(editor);
		editor.setPage(page);
		editor.setPropertyChangeListener(page);
	}

	public Composite getGroupControl(Composite parent) {
		return group;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		group = new Group(parent, SWT.NONE);
		group.setText(getLabelText());
		group.setFont(parent.getFont());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns;
		group.setLayoutData(gd);
		fields = new ArrayList<FieldEditor>();
		// Editors read the group's layout while they make their controls, so it is set first.
		GridLayout layout = new GridLayout(1, false);
		group.setLayout(layout);
		createFieldEditors();
		// Each editor set its own column count on the group; the group takes the widest and the
		// narrower editors span it.
		int columns = 1;
		for (FieldEditor field : fields) {
			columns = Math.max(columns, field.getNumberOfControls());
		}
		layout.numColumns = columns;
		for (FieldEditor field : fields) {
			adjustColumns(field, columns);
		}
	}

	private static void adjustColumns(FieldEditor field, int columns) {
		try {
			Method method = FieldEditor.class.getDeclaredMethod("adjustForNumColumns", int.class); //$NON-NLS-1$
			method.setAccessible(true);
			method.invoke(field, Integer.valueOf(columns));
		} catch (Exception e) {
			// the editor keeps its own column span
		}
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) group.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	@Override
	public void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
		for (FieldEditor field : fields) {
			field.setPreferenceStore(store);
		}
	}

	@Override
	public void load() {
		for (FieldEditor field : fields) {
			field.load();
		}
	}

	@Override
	public void loadDefault() {
		for (FieldEditor field : fields) {
			field.loadDefault();
		}
	}

	@Override
	public void store() {
		for (FieldEditor field : fields) {
			field.store();
		}
	}

	@Override
	protected void doLoad() {
	}

	@Override
	protected void doLoadDefault() {
	}

	@Override
	protected void doStore() {
	}

	@Override
	public boolean isValid() {
		for (FieldEditor field : fields) {
			if (!field.isValid()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		group.setEnabled(enabled);
		for (FieldEditor field : fields) {
			field.setEnabled(enabled, group);
		}
	}

	public void setVisible(boolean visible, Composite parent) {
		group.setVisible(visible);
	}
}
