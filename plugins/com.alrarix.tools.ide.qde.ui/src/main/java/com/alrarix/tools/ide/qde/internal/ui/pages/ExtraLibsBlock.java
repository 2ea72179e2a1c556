/*
 * Builds a property-page block that edits a list of extra link libraries in a three-column table
 * (name, link type, debug/release flag) and converts that list to and from a linker option string.
 * The anonymous ListOptionHandler parses stored option tokens into ILinkLib objects in storeValue,
 * tracking the current -B link mode in a field, and rebuilds the string in toString. Edits come
 * through CellModifier and the Add, Add-from-project and Delete listeners, and each of these
 * writes the changed list back through listHandler.setValue, so table rows and list entries stay
 * at matching indexes.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.LinkLib;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.TableMouseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

public class ExtraLibsBlock extends PropertyBlock {
	private static final String COL1_PROPERTY = "lib"; //$NON-NLS-1$
	private static final String COL2_PROPERTY = "link_type"; //$NON-NLS-1$
	private static final String COL3_PROPERTY = "debug_release"; //$NON-NLS-1$

	/**
	 * Relative widths of the name, link-type and debug/release columns, used both when creating
	 * the table and by its resize handler.
	 */
	private static final int[] colWeights = { 40, 25, 35 };

	/**
	 * Index 0 is No and 1 is Yes, matching the 0 or 1 integer that CellModifier uses for the
	 * debug/release flag.
	 */
	protected static final String[] linkOptions = { Messages.getString("ExtraLibsBlock.No"), Messages.getString("ExtraLibsBlock.Yes") }; //$NON-NLS-1$ //$NON-NLS-2$

	public static Image iLibrary = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_LIBRARY_C"); //$NON-NLS-1$

	/**
	 * Holds the library list for each build configuration and converts it to and from the option
	 * string; the listeners read and replace its value.
	 */
	protected PropertyBlock.ListOptionHandler listHandler;

	protected TableViewer lstLibs;

	protected Button btnAdd;

	protected Button btnAddFromProj;

	protected Button btnDelete;
	/**
	 * Supplies the library chosen through the add-from-project button.
	 */
	protected LibDirectoryBlock libDirectoryBlock;

	public ExtraLibsBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo, LibDirectoryBlock libDirectoryBlock) {
		super(Messages.getString("ExtraLibsBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
		this.libDirectoryBlock = libDirectoryBlock;
	}

	public void performApply(IProgressMonitor monitor) {
		doRun(monitor);
	}

	public Image getImage() {
		return iLibrary;
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Lays out the table on the left and a column of buttons on the right, wires up the editors
	 * and providers, then loads the stored values.
	 */
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 2);
		((GridLayout) composite.getLayout()).makeColumnsEqualWidth = false;

		String[] columnHeaders = { Messages.getString("ExtraLibsBlock.ColName"), Messages.getString("ExtraLibsBlock.ColType"), Messages.getString("ExtraLibsBlock.ColDebugRelease") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		lstLibs = ControlFactory.createTableViewer(composite, -1, -1, SWT.NONE, columnHeaders, colWeights);
		lstLibs.getTable().getColumn(0).setResizable(true);

		registeredOptionProvider(listHandler = new PropertyBlock.ListOptionHandler(lstLibs, "LIBS", null, 3) { //$NON-NLS-1$
			// The link mode in force while tokens are read one by one, so each library takes the
			// mode set by the latest static or dynamic switch before it.
			private String state = "link_dynamic"; //$NON-NLS-1$

			public void storeValue(BuildConfig subKey, String optKey, Object value) {
				if (!(value instanceof String)) {
					return;
				}

				String sValue = (String)value;
				// A key of B followed by static or dynamic switches the mode and clears the key,
				// so the value is then stored as a library; any other suffix drops the token. A
				// bare B key with the value static or dynamic only switches the mode.
				if( optKey.startsWith("B") ){ //$NON-NLS-1$
					if( optKey.length() > 1 ){
						if(optKey.substring(1).equals("static")){ //$NON-NLS-1$
							state = "link_static"; //$NON-NLS-1$
						}else if(optKey.substring(1).equals("dynamic")){ //$NON-NLS-1$
							state = "link_dynamic"; //$NON-NLS-1$
						}else{
							return;
						}
						optKey = ""; //$NON-NLS-1$
					}else{
						if(sValue.equals("static")){ //$NON-NLS-1$
							state = "link_static"; //$NON-NLS-1$
							return;
						}else if(sValue.equals("dynamic")){ //$NON-NLS-1$
							state = "link_dynamic"; //$NON-NLS-1$
							return;
						}
					}
				}
				
				// Only keyless, non-empty values name libraries; a leading ^ is stripped and marks
				// the library as using debug/release.
				if( optKey.length() == 0 && sValue.length() > 0){
					List list = (List)values.get(subKey);						
					ILinkLib lib = null;											
					boolean bUseDebugRelease = false;
					if (sValue.startsWith("^")) { //$NON-NLS-1$
						sValue = sValue.substring(1);
						bUseDebugRelease = true;
					}
								
					// A library already in the list is not added again. If it was stored under the
					// other mode, it becomes link_s_d when the mode is now dynamic and link_d_s
					// otherwise, so a name seen first static and then dynamic becomes link_s_d,
					// which toString writes back as static then dynamic.
					if (list != null) {
						Iterator i = list.iterator();
						while (i.hasNext()) {
							ILinkLib l = (ILinkLib)i.next();
							if (l.getLibrary().equals(sValue)) {
								final String linkStateFinal = state;
								if (!l.getLinkType().equals(linkStateFinal)){
									l.setLinkType(linkStateFinal.equals("link_dynamic") ? "link_s_d": "link_d_s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								}
								return;
							}
						}
					}

					lib = new LinkLib(sValue, "", state, bUseDebugRelease); //$NON-NLS-1$
					internalStoreValue(subKey, lib);
				}
			}

			// Rebuilds the option string, emitting a -B switch only when a library's mode differs
			// from the running state, which starts as dynamic. Rows with empty names are skipped.
			// If the string ends in static mode, -Bdynamic is appended, so one static library m
			// gives -Bstatic m -Bdynamic.
			public String toString(BuildConfig subKey) {
				String state = "link_dynamic"; //$NON-NLS-1$
				String s = ""; //$NON-NLS-1$
				List list = (List)values.get(subKey);
				if (list != null) {
					Iterator i = list.iterator();
					while (i.hasNext()) {
						ILinkLib lib = (ILinkLib)i.next();
						final String linkType = lib.getLinkType();
						String library = lib.getLibrary();
						if( library.length() == 0 ) continue;
						if( lib.getUseDebugRelease()) library = new StringBuffer("^").append(library).toString(); //$NON-NLS-1$
						if (s.length() > 0) s = new StringBuffer(s).append(" ").toString(); //$NON-NLS-1$
						if (linkType.equals(state)) {
							s = new StringBuffer(s).append(library).append(" ").toString(); //$NON-NLS-1$
						} else if (linkType.equals("link_static")) { //$NON-NLS-1$
							s = new StringBuffer(s).append("-Bstatic ").append(library).toString(); //$NON-NLS-1$
							state = "link_static"; //$NON-NLS-1$
						} else if (linkType.equals("link_dynamic")) { //$NON-NLS-1$
							s = new StringBuffer(s).append("-Bdynamic ").append(library).toString(); //$NON-NLS-1$
							state = "link_dynamic"; //$NON-NLS-1$
						} else if (linkType.equals("link_s_d")) { //$NON-NLS-1$
							// Reference comparison holds here because this local state is only
							// ever assigned string literals, which are interned.
							if ("link_dynamic" == state) { //$NON-NLS-1$
								s = new StringBuffer(s).append("-Bstatic ").toString(); //$NON-NLS-1$
							}
							s = new StringBuffer(s).append(library).append(" ").append("-Bdynamic ").append(library).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							state = "link_dynamic"; //$NON-NLS-1$
						} else {
							if ("link_static" == state) { //$NON-NLS-1$
								s = new StringBuffer(s).append("-Bdynamic ").toString(); //$NON-NLS-1$
							}
							s = new StringBuffer(s).append(library).append(" ").append("-Bstatic ").append(library).append(" ").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							state = "link_static"; //$NON-NLS-1$
						}
					}
					if ("link_dynamic" != state) { //$NON-NLS-1$
						s = new StringBuffer(s).append(" -Bdynamic ").toString(); //$NON-NLS-1$
					}
					return s;
				}
				return s;
			}

			// Builds a new list holding a new LinkLib made from each element; a null value gives
			// an empty list.
			public Object createNew(Object value) {
				List newLValue = new ArrayList();
				if( value != null ){
					List lValue = (List)value;
					for (Iterator i = lValue.iterator(); i.hasNext();) {
						newLValue.add(new LinkLib((ILinkLib)i.next()));
					}
					return newLValue;
				}
				return newLValue;
			}

			// Resets the parse mode to dynamic before the inherited reset, so later tokens do not
			// pick up an earlier static mode.
			public void setDefaultValue() {
				state = "link_dynamic"; //$NON-NLS-1$
				super.setDefaultValue();
			}

		});

		// Editors are in column order and must line up with the column properties set below.
		CellEditor editors[] = { new LibNameCellEditor(this, lstLibs.getTable()), new LinkTypeCellEditor(this, lstLibs.getTable(), LinkLib.getLinkTypeNames()),
				new DebugReleaseCellEditor(this, lstLibs.getTable(), linkOptions)};
		lstLibs.setCellEditors(editors);
		lstLibs.setCellModifier(new CellModifier());
		
		lstLibs.setColumnProperties(new String[] { COL1_PROPERTY, COL2_PROPERTY, COL3_PROPERTY });
		// Delete is enabled only while a row is selected.
		lstLibs.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object selectedElement = selection.getFirstElement();
				boolean enable = selectedElement != null;
				btnDelete.setEnabled(enable);
			}
		});

		// With no sorter, rows stay in list order, which the index-based delete and modify rely
		// on.
		lstLibs.setSorter(null);
		lstLibs.setLabelProvider(new TableLabelProvider());
		lstLibs.setContentProvider(new IStructuredContentProvider() {

			// Expects the viewer input to be an Object array.
			public Object[] getElements(Object inputElement) {
				return (Object[])inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		lstLibs.getTable().addMouseListener(new TableMouseAdapter(lstLibs));

		Composite buttons = ControlFactory.createComposite(composite, 1);
		GridData gd = (GridData)buttons.getLayoutData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.widthHint = 100;
		
		btnAdd = ControlFactory.createPushButton(buttons, Messages.getString("ExtraLibsBlock.BtnAdd")); //$NON-NLS-1$
		btnAdd.addSelectionListener(new AddItemListener(this));

		btnAddFromProj = ControlFactory.createPushButton(buttons, Messages.getString("ExtraLibsBlock.BtnAddFromProj")); //$NON-NLS-1$
		btnAddFromProj.addSelectionListener(new AddFromProjectListener(this));

		btnDelete = ControlFactory.createPushButton(buttons, Messages.getString("ExtraLibsBlock.BtnDelete")); //$NON-NLS-1$
		btnDelete.addSelectionListener(new DeleteItemListener(this));
		
		lstLibs.getTable().setFocus();
		// Runs after the buttons exist, because the override below enables btnDelete.
		initializeValues();
		ControlFactory.setTableResizeHandler(composite, lstLibs.getTable(), buttons, colWeights);
		setControl(composite);
	}

	protected void initializeValues() {
		super.initializeValues();
		// Delete starts enabled only when values were loaded into the table.
		btnDelete.setEnabled(lstLibs.getTable().getItemCount() > 0);
	}

	/**
	 * Writes edits back to the ILinkLib and to the handler's list at the row recorded by
	 * canModify.
	 */
	private class CellModifier implements ICellModifier {
		private int nRow;
		public boolean canModify(Object element, String property) {
			// JFace calls canModify as an edit starts, so nRow is the selected row that modify
			// later writes to.
			nRow = lstLibs.getTable().getSelectionIndex();
			return true;
		}

		public Object getValue(Object element, String property) {
			ILinkLib lib = (ILinkLib)element;
			if (property.equals(COL1_PROPERTY)) return lib.getLibrary();
			// Both combo columns edit integers: the link-type index, and 1 or 0 for the
			// debug/release flag.
			if (property.equals(COL2_PROPERTY)) return new Integer(lib.getLinkTypeIndex());
			return new Integer( lib.getUseDebugRelease() ? 1 : 0);
		}

		public void modify(Object element, String property, final Object value) {
			// JFace passes the table item here rather than the element, so the library is taken
			// from the item's data.
			final ILinkLib lib = (ILinkLib)((TableItem)element).getData();
			if (property.equals(COL1_PROPERTY)) lib.setLibrary((String)value);
			else if (property.equals(COL2_PROPERTY)) lib.setLinkType(((Integer)value).intValue());
			else lib.setUseDebugRelease(((Integer)value).intValue() > 0);
			// Relabels the row later on the UI thread, after the cell editor has finished.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					lstLibs.update(lib, null);
				}
			});
			List list = (List)listHandler.getValue();
			list.set(nRow, lib);
			listHandler.setValue(list, true);
			notifyOnChange(lstLibs.getTable());
		}		
	}

	public void performDefaults() {
	}

	/**
	 * Column 0 shows the library name with the library image, column 1 the link-type text and
	 * column 2 Yes or No; other columns are blank.
	 */
	protected static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object object, int column) {
			ILinkLib linkLib = (ILinkLib)object;
			switch( column ){
			case 0: return linkLib.getLibrary();
			case 1: return linkLib.getLinkTypeText();
			case 2: return linkLib.getUseDebugRelease() ? linkOptions[1] : linkOptions[0]; 
			}
			return ""; //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object object, int column) {
			return column == 0 ? iLibrary : null;
		}

	}
	
}
