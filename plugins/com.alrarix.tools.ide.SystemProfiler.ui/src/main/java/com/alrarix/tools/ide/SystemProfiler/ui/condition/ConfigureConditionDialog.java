/*
 * Shows the conditions held by a condition manager in a table and lets the user add, edit or
 * remove them, keeping the manager and the table in step. The table is filled once from the
 * manager when the dialog area is built. After that, each button handler changes both the manager
 * and the viewer directly, then recomputes which buttons are enabled. Adding and editing open a
 * NewConditionWizard in a nested wizard dialog and act only when it finishes. An edit replaces the
 * old condition with the wizard's new one rather than changing it in place.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ConfigureConditionDialog extends Dialog {
	/**
	 * Action codes for adjustCondition. Only REMOVE and EDIT are tested by value, so any other
	 * code, ADD included, opens an empty wizard.
	 */
	final int ADD_CONDITION = 1;
	final int EDIT_CONDITION = 2;
	final int REMOVE_CONDITION = 3;
	
	IConditionManager fCondManager;
	
	ITraceEventProvider fTraceEventProvider;
	
	Group condGroup;
	Table condTable;
	TableViewer condTableViewer;
	
	Button butAdd;
	Button butRemove;
	Button butEdit;
	
	public ConfigureConditionDialog(IConditionManager conditionManager, ITraceEventProvider provider, Shell parent) {
		super(parent);
		
		fCondManager = conditionManager;
		fTraceEventProvider = provider;
		
		// RESIZE is added to the trim so the user can enlarge the table beyond the fixed initial
		// size set in getInitialSize.
		setShellStyle(SWT.DIALOG_TRIM|SWT.RESIZE);	
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Modify Conditions");
	}
	
	/**
	 * Only an OK button is created, so there is no cancel: every add, edit and remove has already
	 * reached the manager by the time it was made.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	
	protected Control createDialogArea(Composite parent) {
		parent = (Composite) super.createDialogArea(parent);
		buildConditionTable(parent);
		// Must run after buildConditionTable, since it reads the table and enables the buttons
		// created there. With nothing selected yet, Edit and Remove start disabled.
		updateEditControls();
		return parent;
	}
	
	private void buildConditionTable(Composite parent) {
		Group lCondGroup = new Group(parent, SWT.NONE);
		lCondGroup.setLayout( new GridLayout( 2, false ) );
	    lCondGroup.setLayoutData( new GridData( GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH ) );
	    lCondGroup.setText("Defined Conditions");
	    
		condTable = new Table(lCondGroup, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		GridData gd = new GridData( GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH );
		condTable.setLayoutData(gd);
		
		// is[0] keeps Java's default of 0, so the label provider gets the array {0, 1, 2}.
		int[] is = new int[3];
		is[1] = 1;
		is[2] = 2;
		ConditionLabelProvider lp = new ConditionLabelProvider( is );
		lp.setEventProvider(fTraceEventProvider);
		TableLayout  layout = new TableLayout();
		String [] table_headers = lp.getColumnHeaders();
        for (int i=0; i < table_headers.length; i++) {
            TableColumn tc = new TableColumn(condTable, SWT.NONE);
            tc.setText(table_headers[i]);
            // Each column's weight is its header length, so width is shared in proportion to
            // header text: headers of 4 and 8 characters get one third and two thirds of the
            // table.
            layout.addColumnData(new ColumnWeightData(table_headers[i].length()));
        }
        condTable.setLayout(layout);
        condTable.setHeaderVisible(true);
        condTable.setLinesVisible(true);
        
        condTableViewer = new TableViewer( condTable );
        condTableViewer.setLabelProvider( lp );
        
        // The table is filled only here. No content provider is set, so later changes must be
        // mirrored by hand in adjustCondition through the viewer's add and remove.
        ITraceEventCondition[] conditions = fCondManager.getConditions();
        condTableViewer.add(conditions);
        
        condTable.addSelectionListener( new SelectionAdapter() {
        		public void widgetSelected( SelectionEvent ev ) {
        			updateEditControls();
        		}
        });
        
        //create button group
        Composite group = new Composite(lCondGroup, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.pack = false;
		group.setLayout(rl);
		
		butAdd= new Button(group, SWT.NONE);
		butAdd.setText("Add");
		butAdd.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected( SelectionEvent ev ) {
					adjustCondition(ADD_CONDITION);
					updateEditControls();
				}
		});
		
		butRemove = new Button(group, SWT.NONE);
		butRemove.setText("Remove");
		butRemove.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent ev ) {
				adjustCondition(REMOVE_CONDITION);
				updateEditControls();
			}
		});
		
		butEdit = new Button(group, SWT.NONE);
		butEdit.setText("Edit");
		butEdit.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent ev ) {
				adjustCondition(EDIT_CONDITION);
				updateEditControls();
			}
		});
	}
	
	/**
	 * Edit is enabled only when exactly one row is selected, since adjustCondition edits just the
	 * first selected condition. Remove is enabled for one or more rows.
	 */
	protected void updateEditControls() {
		TableItem[] items = condTable.getSelection();
		if (items== null || items.length == 0) {
			butEdit.setEnabled(false);
			butRemove.setEnabled(false);
		} else if (items.length == 1) {
			butEdit.setEnabled(true);
			butRemove.setEnabled(true);
		} else {
			butEdit.setEnabled(false);
			butRemove.setEnabled(true);
		}
	}
	
	/**
	 * Remove acts on every selected condition at once and returns without opening the wizard. Add
	 * and Edit open the wizard and change nothing if it is cancelled. On finish, an edited
	 * condition is first removed from both manager and viewer, then the wizard's result is added
	 * to both.
	 */
	protected void adjustCondition(int action) {		
		if ( action == REMOVE_CONDITION ) {
			Iterator it = ((IStructuredSelection) condTableViewer.getSelection()).iterator();
			while ( it.hasNext() ) {
				ITraceEventCondition cond = (ITraceEventCondition) it.next();
				fCondManager.removeCondition(cond);
				condTableViewer.remove(cond);
			}
			return;
		}
		
		ITraceEventCondition currentCondition = null;
		if(action == EDIT_CONDITION){
			// Edit takes only the first selected row. With no selection, currentCondition stays
			// null and the wizard runs as an add.
			Iterator it = ((IStructuredSelection) condTableViewer.getSelection()).iterator();
			if ( it.hasNext() ) {
				currentCondition = (ITraceEventCondition) it.next();
			}
		}
		String [] condNames;
		// Names of all listed conditions, including the one being edited, go to the wizard. Every
		// row's data must be a TraceEventCondition, or the cast fails. An empty table passes null
		// instead of an empty array.
		TableItem []items = condTableViewer.getTable().getItems();
		if (items == null || items.length == 0) {
			condNames = null;
		}else{
			condNames = new String[items.length];
			for(int i = 0; i < items.length; i++){
				condNames[i] = ((TraceEventCondition)items[i].getData()).getConditionName();
			}
		}
		NewConditionWizard wiz = new NewConditionWizard( (TraceEventCondition)currentCondition,
									   			fTraceEventProvider, 
									   			condNames);
		WizardDialog dlg = new WizardDialog(getShell(), wiz);
		if( dlg.open() == WizardDialog.CANCEL){
			return;
		}
			
		// Removal happens only after the wizard finishes, so a cancelled edit leaves the original
		// condition untouched in manager and table.
		if(currentCondition != null){
			fCondManager.removeCondition(currentCondition);
			condTableViewer.remove(currentCondition);
		}
		
		ITraceEventCondition cond = wiz.getCondition();
		if (cond != null) {
			fCondManager.addCondition(cond);
			condTableViewer.add(cond);
		}
	}
	
	/**
	 * Overrides the computed size with a fixed 400 by 300 pixels, whatever the table contents
	 * need.
	 */
	protected Point getInitialSize() {
		Point pt = super.getInitialSize();
	    pt.x = 400;
	    pt.y = 300;
	    return pt;
	}
}
