/*
 * Collects launch options from the user: an argument string, a table of environment name/value
 * pairs, and whether to open a console and a tty. The advanced group holding the table and the
 * check boxes starts hidden at height 1. The toggle button built in createButtonBar shows or hides
 * it and resizes the shell by a fixed amount. Each table row is a two-element String array, edited
 * in place through CellModifier and shown by TableLabelProvider. okPressed copies the widget state
 * into the output fields, so getEnvironment, getTtyMode and getArgs keep their defaults until the
 * dialog is closed with OK.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.IFsysConstants;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FsysLaunchDialog extends Dialog {
	private Text txtParameters;
	Button btnAdvanced;
	/**
	 * True while the advanced group is expanded. It selects the button text, the chevron
	 * direction, and whether the next click grows or shrinks the shell.
	 */
	boolean bState = false;
	/**
	 * The trailing spaces leave room at the right of the button for the chevrons, which the paint
	 * listener draws within 18 pixels of the right edge.
	 */
	final static String sAdvanced = Messages.getString("FsysLaunchDialog.lblAdvanced") + "     "; //$NON-NLS-1$ //$NON-NLS-2$
	final static String sRegular = Messages.getString("FsysLaunchDialog.lblRegular") + "     "; //$NON-NLS-1$ //$NON-NLS-2$
	Group grpAdvanced;
	TableViewer tblVariableList;
	private Button btnAdd;
	Button btnDelete;
	Button chkGetConsole;
	Button chkTty; 
	
	/**
	 * These names tie the cell editors to CellModifier. getValue and modify compare the property
	 * with COL1_PROPERTY to pick index 0; any other property means index 1.
	 */
	private static final String COL1_PROPERTY = "name"; //$NON-NLS-1$
	private static final String COL2_PROPERTY = "value"; //$NON-NLS-1$
	
	/**
	 * Number of pixels added to the shell height on expand and removed on collapse. It is also the
	 * group's height while expanded.
	 */
	private static final int advansedAreaHeight = 200;
	
	// OUTs
	private String[][] aEnvironment;
	/**
	 * Also updated live by the console check box listener, not only in okPressed.
	 */
	boolean bCreateConsole;
	private boolean bCreateTty;
	private String sArgs;

	public FsysLaunchDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getString("FsysLaunchAction.launch_title")); //$NON-NLS-1$
		super.configureShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {

		Composite composite = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_BOTH);

		ControlFactory.insertSpace(composite, 1,5);
		
		Label label = ControlFactory.createLabel(composite, Messages.getString("FsysLaunchAction.parm_msg"), convertHorizontalDLUsToPixels (300), -1, SWT.LEFT);

		CLabel imageArea = new CLabel(composite, SWT.NONE);
		imageArea.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_CENTER));
		// The image is created per dialog and freed by the label's dispose listener below.
		final Image launchImage = FsysPlugin.getDefault().getImageRegistryEx().getImageDescriptor("IMAGE_LARGE_LAUNCH").createImage(); //$NON-NLS-1$
		imageArea.setImage(launchImage);
		imageArea.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				launchImage.dispose();
			}
		});

		txtParameters = ControlFactory.createTextField(composite);

		// A height hint of 1 keeps the hidden group from reserving space until the toggle button
		// sets its bounds.
		grpAdvanced = ControlFactory.createGroup(composite, "", 2); //$NON-NLS-1$
		
		((GridLayout)grpAdvanced.getLayout()).makeColumnsEqualWidth = false;

		((GridData)grpAdvanced.getLayoutData()).horizontalSpan = 2;
		((GridData)grpAdvanced.getLayoutData()).heightHint = 1;
		
		Label lblVarList = ControlFactory.createLabel(grpAdvanced, Messages.getString("FsysLaunchDialog.lbl_table"));
		((GridData)lblVarList.getLayoutData()).horizontalSpan = 2;
		
		// The content provider only casts the input to Object[]. Rows in this dialog come from add
		// calls in the Add button listener.
		tblVariableList = ControlFactory.createTableViewer(grpAdvanced, -1, -1,
																SWT.NONE,	
																new String[]{Messages.getString("FsysLaunchDialog.clmn_header_1"), Messages.getString("FsysLaunchDialog.clmn_header_2")},
																new int[]{1, 1});
		tblVariableList.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		tblVariableList.setLabelProvider(new TableLabelProvider());
		
		tblVariableList.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[])inputElement;
			}
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		// Delete is enabled only while some row is selected.
		tblVariableList.addSelectionChangedListener(new ISelectionChangedListener () {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object selectedElement = selection.getFirstElement();
				boolean enable = (selectedElement != null);
				btnDelete.setEnabled ( enable );
		      }			
		});
		
		
		// Add cell editors
		CellEditor[] editors = new CellEditor[]{
				new TextCellEditor(tblVariableList.getTable()),
				new TextCellEditor(tblVariableList.getTable())};

		// One text editor per column, in the same order as the column properties set below.
		tblVariableList.setCellEditors(editors);

		tblVariableList.setCellModifier(new CellModifier());

		tblVariableList.setColumnProperties(new String[] {
								COL1_PROPERTY,
								COL2_PROPERTY });
		
		Composite sub = ControlFactory.createComposite(grpAdvanced, 1);
		GridData gd = (GridData)sub.getLayoutData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		
		btnAdd = ControlFactory.createPushButton(sub, Messages.getString("FsysLaunchDialog.btn_add"));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table table =  tblVariableList.getTable();
				
				// Any running edit is ended first, so the last row's name holds what was typed
				// before it is checked.
				ControlFactory.deactivateCellEditor(tblVariableList);
				int nItems = table.getItemCount();
				// If the last row still has an empty name, Add does nothing. For example, clicking
				// Add twice without typing a name leaves a single blank row.
				if (nItems > 0) {
					String[] element = (String[])table.getItem(nItems - 1).getData();
					if (element[0].length() == 0) {
						return;
					}
				}
				String[] element = new String[2];;
				element[0] = ""; //$NON-NLS-1$
				element[1] = ""; //$NON-NLS-1$

				// one row: the array is the element, not its elements
				tblVariableList.add((Object) element);
				tblVariableList.update((Object) element, null);
									
				table.select(nItems); // one more than nItems-1
				// Opens the name cell of the new row for editing right away.
				tblVariableList.editElement(element, 0);
				btnDelete.setEnabled ( true );
			}
		});

		btnDelete = ControlFactory.createPushButton(sub, Messages.getString("FsysLaunchDialog.btn_delete"));
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table table =  tblVariableList.getTable();
				
				int selected = table.getSelectionIndex();

				// After removal, the row now at the same index is selected, or the new last row.
				// For example, removing index 2 of 3 rows leaves 2 rows and selects index 1.
				// Delete is disabled once the table is empty.
				if ( selected >= 0) {
					// Any open cell edit is cancelled before its item is removed.
					tblVariableList.cancelEditing();
					table.remove(selected);
					int count = table.getItemCount();
					if (count > 0 ) {
						table.select(Math.min(selected, count - 1));
					}
					btnDelete.setEnabled ( count > 0 );
				}
			}
		});
		
		// Starts disabled because no row is selected at first.
		btnDelete.setEnabled ( false );

		ControlFactory.insertSpace(grpAdvanced, 2, -1);
		
		chkGetConsole = ControlFactory.createCheckBox(grpAdvanced, Messages.getString("FsysLaunchDialog.lbl_console"));
		// Checking the console enables and checks the tty box; unchecking it disables and unchecks
		// the tty box. So tty can be selected only together with a console.
		chkGetConsole.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				bCreateConsole  = chkGetConsole.getSelection();
				chkTty.setEnabled ( bCreateConsole );
				chkTty.setSelection( bCreateConsole );
			}
		});
		
		ControlFactory.insertSpace(grpAdvanced, 1, -1);

		chkTty = ControlFactory.createCheckBox(grpAdvanced, Messages.getString("FsysLaunchDialog.lbl_tty"));
		chkTty.setEnabled ( false );
		// the console default is the preference page's setting
		chkGetConsole.setSelection(FsysPlugin.getDefault().getPluginPreferences().getBoolean(IFsysConstants.FSYS_OPEN_REMOTE_CONSOLE));
		// setSelection does not fire the selection listener, so the console-to-tty coupling is
		// repeated here for the initial preference value.
		chkTty.setEnabled(chkGetConsole.getSelection());
		chkTty.setSelection(chkGetConsole.getSelection());

		// Stays hidden until the advanced button expands it.
		grpAdvanced.setVisible ( false );
		return composite;
	}

	protected void okPressed() {
		// Rows are taken from the viewer in display order. Rows with empty names are kept, and an
		// empty table gives a zero-length array.
		aEnvironment = new String[tblVariableList.getTable().getItemCount()][2];
		for ( int i = 0; i<aEnvironment.length; i++)
			aEnvironment[i] = (String[])tblVariableList.getElementAt(i);

		// Read from the widget, because the initial preference value set by setSelection never
		// passed through the listener.
		bCreateConsole = chkGetConsole.getSelection();;
		bCreateTty = chkTty.getSelection();
		sArgs = txtParameters.getText();
		super.okPressed();
	}

	protected Control createButtonBar(Composite parent) {
		// button area: "advanced" toggle on the left, OK/Cancel on the right
		Composite btnArea = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL);
		btnAdvanced = new Button (btnArea, SWT.PUSH);

		btnAdvanced.setText(sAdvanced);
		GridData gd = new GridData ( GridData.HORIZONTAL_ALIGN_BEGINNING);
		btnAdvanced.setLayoutData(gd);
		btnAdvanced.setToolTipText(Messages.getString("FsysLaunchDialog.tooltip_btn_down")); //$NON-NLS-1$
		btnAdvanced.addPaintListener(new PaintListener () {
			public void paintControl(PaintEvent	e) {
				// Draw a double chevron pointing up or down depending on the state
				GC gc =	 e.gc;
				Rectangle rect = ((Control)e.widget).getBounds();
				// getBounds is relative to the parent, so x and y are reset to draw in the
				// button's own coordinates.
				rect.y	= 0;
				rect.x = 0;
				Color color	= e.widget.getDisplay().getSystemColor(SWT.COLOR_BLACK);

				gc.setForeground(color);
				// When collapsed, delta is -6 and each chevron's arms rise from its apex, pointing
				// down; when expanded, they point up. For example, at height 24 collapsed: posY =
				// (24+6)/2+1 = 16, the arms end at y 10, and the second chevron sits 4 pixels
				// higher.
				int delta = bState ? 6 :  -6;
				int	posX =	rect.width - 12;
				int	posY =	(rect.height - delta) / 2 + 1;
				
				for ( int i = 0; i < 2; i++) {
					gc.drawLine(posX, posY, posX + 6, posY+delta);
					gc.drawLine(posX, posY, posX - 6, posY+delta);
					posY -= 4;
				}

			}
		});
		
		btnAdvanced.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// Expanding adds advansedAreaHeight to the shell and gives the group that height.
				// Collapsing subtracts it and shrinks the group back to 1, so an expand followed
				// by a collapse restores the shell height.
				Rectangle r =  getShell().getBounds ();
				Rectangle ra = grpAdvanced.getBounds ();

				if ( !bState ) {
					btnAdvanced.setText(sRegular);
					btnAdvanced.setToolTipText(Messages.getString("FsysLaunchDialog.tooltip_btn_up")); //$NON-NLS-1$
					grpAdvanced.setVisible ( true );

					r.height += advansedAreaHeight;
					ra.height = advansedAreaHeight;

					} else {
					btnAdvanced.setText(sAdvanced);
					btnAdvanced.setToolTipText(Messages.getString("FsysLaunchDialog.tooltip_btn_down")); //$NON-NLS-1$
					grpAdvanced.setVisible ( false );

					r.height -= advansedAreaHeight;
					ra.height =  1;
					}

				// The state is flipped before redraw, so the paint listener draws the new
				// direction.
				bState = !bState;
				btnAdvanced.redraw();
				getShell().setBounds (r);
				grpAdvanced.setBounds (ra);
				
				// Re-lays out the composite holding the button bar so the other controls follow
				// the new shell size.
				parent.layout ();
			}
		});
		
		// The superclass builds OK/Cancel inside this right-aligned cell, keeping them at the
		// right while the toggle sits at the left.
		Composite OkCancelArea = ControlFactory.createComposite(btnArea, 1);
		((GridData)OkCancelArea.getLayoutData()).horizontalAlignment = GridData.END;
		
		return super.createButtonBar(OkCancelArea);
	}
	
	/**
	 * Null until the dialog is closed with OK.
	 */
	public String[][] getEnvironment() {
		return aEnvironment;
	}
	
	public boolean getConsoleMode() {
		return bCreateConsole;
	}

	public boolean getTtyMode() {
		return bCreateTty;
	}

	public String getArgs() {
		return sArgs;
	}

	private class CellModifier implements ICellModifier {
		int nRow;
		CellModifier() {
		}

		/**
		 * @see ICellModifier#canModify(java.lang.Object, java.lang.String)
		 */
		public boolean canModify(Object element, String property) {
			// Returns true for any row and column, so every cell is editable.
			nRow = tblVariableList.getTable().getSelectionIndex ();
			return true;
		}

		/**
		 * @see ICellModifier#getValue(java.lang.Object, java.lang.String)
		 */
		public Object getValue(Object element, String property) {
			String[] rowData = (String[])element;
			
			if (COL1_PROPERTY.equals(property)) {
				return rowData[0];
			}

			return rowData[1];
		}

		/**
		 * @see ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
		 */
		public void modify(final Object element, final String property, final Object newValue) {
			// modify receives the TableItem, so the row array is read from its data. The array is
			// changed in place, and it is the same object the viewer returns later in okPressed.
			final String[] rowData = (String[])((TableItem)element).getData();
			
			if (COL1_PROPERTY.equals(property)) {
				rowData[0] = (String)newValue;
			} else {
				rowData[1] = (String)newValue;
			}
				
			((TableItem)element).setData(rowData);

			// Display.getCurrent works here because the cell editor calls modify on the UI thread.
			// The refresh of the row runs later, after modify returns.
			Display.getCurrent().asyncExec(new Runnable() {

				public void run() {
					tblVariableList.update((Object) rowData, null);
				}
			});
		}
	}	
	/**
	 * Returns the name for column 0, the value for column 1, and an empty string for any other
	 * column; no images.
	 */
	protected static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object object, int column) {
			String[] rowData = (String[])object;
			switch (column) {
			case 0: // name
				return rowData[0];
			case 1: // value
				return rowData[1];
			}

			return ""; //$NON-NLS-1$
		}

		public Image getColumnImage(Object object, int column) {
			return null;
		}
	}
}
