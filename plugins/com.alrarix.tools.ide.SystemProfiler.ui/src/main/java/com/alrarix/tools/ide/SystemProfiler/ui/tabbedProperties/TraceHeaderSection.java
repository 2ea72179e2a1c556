/*
 * Shows the header attributes of the targeted editor's trace event provider in a key/value table
 * sorted by key, and lets the user add, edit or remove the attributes the provider marks editable.
 * The provider itself is the viewer input. The content provider copies its attribute map into
 * fresh TraceHeaderAttribute rows on every refresh, so each change goes to the provider through
 * setAttribute, followed by viewer.refresh. A removal is setAttribute(key, null), and a rename
 * removes the old key before setting the new one. Validity and editability come from the
 * provider's isValidAttribute and isAttributeEditable. The handlers dereference the target
 * editor's provider directly, so they rely on the table being shown only while an editor with a
 * loaded provider is targeted.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * UI that shows the trace header attributes of a loaded trace.
 * 
 *
 */
public class TraceHeaderSection extends AbstractSystemProfilerSection {

	/**
	 * Value for the column order in the attribute edit table. Ensure the value matches the
	 * index of the related table column
	 */
	private static final int KEY_COLUMN_INDEX = 0;

	/**
	 * Must match the position of "Value" in the titles array. Only this column gets in-cell
	 * editing, and the label provider switches on both index constants.
	 */
	private static final int VALUE_COLUMN_INDEX = 1;
	
	/**
	 * Its input is the current provider, or null when no editor is targeted.
	 */
	private TableViewer viewer;

	
	/**
	 * Constructor
	 */
	public TraceHeaderSection() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties.AbstractSystemProfilerSection#createSectionControls(org.eclipse.swt.widgets.Composite)
	 */
	public Composite createSectionControls(Composite parent) {
		Composite formComposite = getWidgetFactory().createFlatFormComposite(parent);
		Color backgroundColour = formComposite.getBackground();
		
		Composite contents = new Composite(formComposite, SWT.NONE);
		contents.setBackground(backgroundColour);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 6);
		data.top = new FormAttachment(0, 6);
		data.right = new FormAttachment(100, -6);
		data.bottom = new FormAttachment(100, -6);
		contents.setLayoutData(data);
		// Two columns: the table on the left and the button bar on the right.
		contents.setLayout(new GridLayout(2, false));

		// Wrapper with zero margins that takes all spare space, so the table grows with the
		// section.
		Composite comp = new Composite(contents, SWT.NONE);
		comp.setBackground(backgroundColour);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gridData);

		// FULL_SELECTION lets a click on any cell select the whole row, which getTableSelection
		// reads.
		viewer = new TableViewer(comp, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new TraceHeaderContentProvider());

		String[] titles = {"Key", "Value"};
		// Column widths in pixels, indexed the same way as titles: Key 200, Value 400.
		int[] bounds = {200, 400};

		for (int i = 0; i < titles.length; i++) {
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			// Keys cannot be edited in place. A key changes only through the Edit dialog.
			if (i == VALUE_COLUMN_INDEX)
				viewerColumn.setEditingSupport(new TraceHeaderAttributeEditingSupport(viewer));
			viewerColumn.setLabelProvider(new TraceHeaderAttributeLabelProvider(i));
			viewerColumn.getColumn().setText(titles[i]);
			viewerColumn.getColumn().setWidth(bounds[i]);
			viewerColumn.getColumn().setResizable(true);
		}
		
		// Sorts rows by String.compareTo on the key, which is ordinal, so "Zeta" comes before
		// "alpha".
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				TraceHeaderAttribute attr1 = (TraceHeaderAttribute) e1;
				TraceHeaderAttribute attr2 = (TraceHeaderAttribute) e2;
				return attr1.key.compareTo(attr2.key);
			}			
		});
		
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The table keeps at least 200 pixels of height even when the section is short.
		gridData.heightHint = 200;
		gridData.minimumHeight = 200;

		viewer.getTable().setLayoutData(gridData);

		// Fill in button bar
		Composite buttonComp = new Composite(contents, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonComp.setLayout(gl);
		buttonComp.setBackground(contents.getBackground());
		GridData gd = new GridData();
		// Pins the button column to the top instead of centring it beside the tall table.
		gd.verticalAlignment = SWT.TOP;
		buttonComp.setLayoutData(gd);
		

		Button addButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
		addButton.setText("Add...");				
		addButton.setBackground(backgroundColour);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AddAttributeDialog dlg = new AddAttributeDialog(addButton.getShell());
				// On OK the key and value have already been validated and trimmed by the dialog. A
				// newly built row equal to the stored one is passed to reveal, which relies on the
				// row's equals to scroll to it.
				if (dlg.open() == Dialog.OK) {
					getTargetEditor().getTraceEventProvider().setAttribute(dlg.getKey(), dlg.getValue());
					viewer.refresh();
					viewer.reveal(new TraceHeaderAttribute(dlg.getKey(), dlg.getValue()));
				}
			}
		});
		// Edit and Remove start enabled, but with no row selected their handlers do nothing,
		// because getTableSelection returns null.
		Button editButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
		editButton.setText("Edit...");		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editAttribute();
			}
		});

		Button removeButton = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
		removeButton.setText("Remove");	
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TraceHeaderAttribute attribute = getTableSelection();
				if (attribute != null) {
					// A null value removes the key from the provider.
					getTargetEditor().getTraceEventProvider().setAttribute(attribute.key, null);
					viewer.refresh();																	
				}
			}
		});
		
		viewer.getTable().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enables Edit and Remove only when a row is selected and the provider reports its
				// key as editable.
				TraceHeaderAttribute attribute = getTableSelection();
				boolean enabled = attribute != null && getTargetEditor().
						getTraceEventProvider().isAttributeEditable(attribute.key);
				removeButton.setEnabled(enabled);
				editButton.setEnabled(enabled);
			}			
		});
		
		// A double-click takes the same path as the Edit button, so read-only rows do not open the
		// dialog.
		viewer.getTable().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				editAttribute();
			}
		});
		return formComposite;
	}

	/**
	 * Opens the dialog prefilled from the selected row and writes the result only when something
	 * changed.
	 */
	private void editAttribute() {
		TraceHeaderAttribute attribute =  getTableSelection();
		ITraceEventProvider traceEventProvider = getTargetEditor().getTraceEventProvider();
		if (attribute != null && traceEventProvider.isAttributeEditable(attribute.key)) {
			AddAttributeDialog dlg = new AddAttributeDialog(viewer.getTable().getShell(), attribute);
			// The provider is left untouched when the dialog is cancelled or returns the same key
			// with the value already stored under it.
			if (dlg.open() == Dialog.OK && (!dlg.getKey().equals(attribute.key)
					|| !dlg.getValue().equals(traceEventProvider.getAttributes().get(attribute.key)))) {					
				// The old key is cleared first so that a rename leaves exactly one entry. For
				// example, renaming "a" to "b" removes "a" and then stores "b". With an unchanged
				// key, the second call simply stores the new value.
				traceEventProvider.setAttribute(attribute.key, null);
				traceEventProvider.setAttribute(dlg.getKey(), dlg.getValue());
				viewer.refresh();
			}
		}
	}

	/**
	 * Returns the first selected row, or null when nothing is selected, since getFirstElement
	 * yields null for an empty selection.
	 */
	private TraceHeaderAttribute getTableSelection() {
		TraceHeaderAttribute result = null;
		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection)
			result = (TraceHeaderAttribute) ((StructuredSelection) selection).getFirstElement();
		return result;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties.AbstractSystemProfilerSection#targetEditorChanged(com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor)
	 */
	public void targetEditorChanged(SystemProfilerEditor editor) {
		// A null input, whether from no editor or from an editor without a provider, makes the
		// content provider return no rows.
		viewer.setInput(editor == null ? null : editor.getTraceEventProvider());
	}	
	
	/*
	 * Editing support for the value column
	 */
	public class TraceHeaderAttributeEditingSupport extends EditingSupport {

		/**
		 * Created on first use and then reused for every edit in the value column.
		 */
		TextCellEditor cellEditor = null;

		public TraceHeaderAttributeEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			// A cell is editable only when the provider says its row's key is editable.
			TraceHeaderAttribute attribute = (TraceHeaderAttribute) element;
			ITraceEventProvider provider = getTargetEditor().getTraceEventProvider();
			return provider.isAttributeEditable(attribute.key);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			if (cellEditor == null) {
				cellEditor = new TextCellEditor(viewer.getTable());
			}
			return cellEditor;
		}

		@Override
		protected Object getValue(Object element) {
			TraceHeaderAttribute attribute = (TraceHeaderAttribute) element;
			return attribute.value;
		}

		@Override
		protected void setValue(Object element, Object value) {
			TraceHeaderAttribute attribute = (TraceHeaderAttribute) element;
			ITraceEventProvider traceEventProvider = getTargetEditor().getTraceEventProvider();
			
			// Validates the typed value with the label "Attribute value". An invalid value shows
			// an error dialog and nothing is stored.
			IStatus isValid = traceEventProvider.isValidAttribute((String) value, "Attribute value");
			if (isValid.isOK()) {					
				// An unchanged value is skipped. Otherwise the key is cleared and set again, then
				// the table is refreshed.
				if (!value.equals(traceEventProvider.getAttributes().get(attribute.key))) {
					traceEventProvider.setAttribute(attribute.key, null);
					traceEventProvider.setAttribute(attribute.key, (String) value);
					viewer.refresh();
				}
			} else {
				MessageDialog.openError(viewer.getTable().getShell(), 
						"Error modifying attribute value", isValid.getMessage());
			}
			
		}
	}

	/*
	 * Content provider 
	 */
	public class TraceHeaderContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// Builds new row objects on each call, so the rows are copies and changing their
			// fields does not touch the provider.
			List<TraceHeaderAttribute> attributes = new ArrayList<TraceHeaderAttribute>();
			
			// Any input that is not a provider, including null, yields an empty array.
			if (inputElement instanceof ITraceEventProvider) {
				ITraceEventProvider provider = (ITraceEventProvider) inputElement; 
				Map<String, String> properties = provider.getAttributes();
				Set<Entry<String, String>> entrySet = properties.entrySet();
				for (Entry<String, String> entry : entrySet) {
					TraceHeaderAttribute attribute = new TraceHeaderAttribute(entry.getKey(), entry.getValue());
					attributes.add(attribute);
				}
				
			}
			return attributes.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/*
	 * Label provider
	 */
	public class TraceHeaderAttributeLabelProvider extends ColumnLabelProvider {

		/**
		 * Column index chosen in createSectionControls. Any value other than the two constants
		 * makes getText return null.
		 */
		int index;

		public TraceHeaderAttributeLabelProvider(int index) {
			this.index = index;
		}

		public String getText(Object element) {
			
			TraceHeaderAttribute attribute = (TraceHeaderAttribute) element;

			switch (index) {
			case KEY_COLUMN_INDEX:
				return attribute.key;

			case VALUE_COLUMN_INDEX:
				return attribute.value;
			}
			return null;
		}
	}

	/**
	 * Value object for one table row. Its equality covers the owning section, the key and the
	 * value, so rows rebuilt by a refresh compare equal to earlier ones with the same content.
	 */
	public class TraceHeaderAttribute {

		public String key, value;

		public TraceHeaderAttribute(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public int hashCode() {
			// Standard 31-multiplier hash over the outer section, the key and the value, with a
			// null field contributing 0. This keeps it consistent with equals.
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TraceHeaderAttribute other = (TraceHeaderAttribute) obj;
			// Rows that belong to different section instances are never equal, even when key and
			// value match.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}

		private TraceHeaderSection getOuterType() {
			return TraceHeaderSection.this;
		}
	}

	/**
	 * Simple dialog to add or edit header attributes.
	 * 
	 *
	 */
	public class AddAttributeDialog extends TitleAreaDialog {

		/**
		 * key and value hold the trimmed text from the last validation. getKey and getValue return
		 * these, and both are null until the first validation runs.
		 */
		Text keyText, valueText;

		String key, value;
		
		TraceHeaderAttribute editAttribute;

		public AddAttributeDialog(Shell shell) {
			this(shell, null);
		}

		public AddAttributeDialog(Shell shell, TraceHeaderAttribute editAttribute) {
			super(shell);
			this.editAttribute = editAttribute;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			// The title distinguishes add mode, where editAttribute is null, from edit mode.
			setTitle(editAttribute == null ? "Create" : "Edit Header Attribute");
			setMessage("Please enter the details for your header attribute");
			Composite root = (Composite) super.createDialogArea(parent);

			Composite composite = new Composite(root, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			Label lbl = new Label(composite, SWT.NONE);
			lbl.setText("Key:");

			keyText = new Text(composite, SWT.BORDER);
			keyText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateOKButtonStatus();
				}
			});
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = 200;
			keyText.setLayoutData(gd);
			// setText fires the modify listener. At this point valueText is still null, so
			// updateOKButtonStatus returns at once.
			if (editAttribute != null)
				keyText.setText(editAttribute.key);

			lbl = new Label(composite, SWT.NONE);
			lbl.setText("Value:");

			valueText = new Text(composite, SWT.BORDER);
			valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			valueText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateOKButtonStatus();
				}
			});
			gd = new GridData(GridData.FILL_HORIZONTAL);
			valueText.setLayoutData(gd);
			if (editAttribute != null)
				valueText.setText(editAttribute.value);

			return root;
		}

		@Override
		protected Control createButtonBar(Composite parent) {
			// The OK button exists only after the button bar is built, so this first validation
			// sets the initial error message and the OK state.
			Control result = super.createButtonBar(parent);
			updateOKButtonStatus();					
			return result;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		protected void updateOKButtonStatus() {
			
			// Guards against calls made while the dialog area is still being built.
			if (keyText == null || valueText == null)
				return;
			
			// Trimmed, so an entry of "  k  " is stored and checked as "k".
			key = keyText.getText().trim();
			value = valueText.getText().trim(); 
			
			Button but = getButton(IDialogConstants.OK_ID);
			
			if (but == null) 
				return;
						
			ITraceEventProvider provider = getTargetEditor().getTraceEventProvider();

			// The value is checked only if the key is valid, so only one error message appears at
			// a time.
			IStatus status = provider.isValidAttribute(key, "Key");
			if (status.isOK())
				status = provider.isValidAttribute(value, "Value");
			
			if (!status.isOK()) {
				setErrorMessage(status.getMessage());
				but.setEnabled(false);
				return;
			}
			
			// When adding, any existing key is rejected. When editing, keeping the row's own key
			// is allowed, but renaming "a" to an existing "b" is rejected.
			if (provider.getAttributes().containsKey(key) && 
					(editAttribute == null || !key.equals(editAttribute.key))) {
				setErrorMessage("Key '" + key + "' already exists.");
				but.setEnabled(false);
				return;
			}
			// Reached only when all checks pass. It clears any earlier message and enables OK.
			setErrorMessage(null);
			but.setEnabled(true);
		}
	}
}
