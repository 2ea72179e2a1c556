package com.alrarix.tools.utils.ui.preferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Field editors laid out in one composite and kept in one preference store, like a field editor
 * preference page that is not a page: it can be placed in any dialog or tab. Errors of the fields
 * are passed to {@link #setErrorMessage(String)}.
 */
public class PreferenceEditorsCollection extends Composite implements IPropertyChangeListener {

	private final List<FieldEditor> fields = new ArrayList<FieldEditor>();
	private IPreferenceStore store;
	private boolean valid = true;

	public PreferenceEditorsCollection(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public Composite getFieldEditorParent() {
		return this;
	}

	public void setPreferenceStore(IPreferenceStore store) {
		this.store = store;
	}

	public IPreferenceStore getPreferenceStore() {
		return store;
	}

	public void addField(FieldEditor editor) {
		fields.add(editor);
	}

	/** Gives every field the widest field's number of columns. */
	public void adjustGridLayout() {
		int numColumns = 1;
		for (FieldEditor field : fields) {
			numColumns = Math.max(numColumns, field.getNumberOfControls());
		}
		((GridLayout) getLayout()).numColumns = numColumns;
		for (FieldEditor field : fields) {
			adjustForNumColumns(field, numColumns);
		}
	}

	private static void adjustForNumColumns(FieldEditor field, int numColumns) {
		try {
			Method method = FieldEditor.class.getDeclaredMethod("adjustForNumColumns", int.class);
			method.setAccessible(true);
			method.invoke(field, numColumns);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void loadFields() {
		for (FieldEditor field : fields) {
			field.setPropertyChangeListener(this);
			field.setPreferenceStore(store);
			field.load();
		}
		checkState();
	}

	/** Stores the valid fields; an invalid one keeps the value stored before. */
	public void performApply() {
		for (FieldEditor field : fields) {
			if (field.isValid()) {
				field.store();
			}
		}
	}

	/** Valid when every field is; the first invalid string field's message is shown. */
	public void checkState() {
		valid = true;
		for (FieldEditor field : fields) {
			if (!field.isValid()) {
				valid = false;
				if (field instanceof StringFieldEditor) {
					setErrorMessage(((StringFieldEditor) field).getErrorMessage());
				}
				return;
			}
		}
		setErrorMessage(null);
	}

	public boolean isValid() {
		return valid;
	}

	protected void setErrorMessage(String message) {
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (FieldEditor.IS_VALID.equals(event.getProperty())) {
			checkState();
		}
	}
}
