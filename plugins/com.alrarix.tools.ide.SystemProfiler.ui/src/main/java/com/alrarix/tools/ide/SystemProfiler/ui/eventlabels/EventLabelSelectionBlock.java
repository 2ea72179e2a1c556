package com.alrarix.tools.ide.SystemProfiler.ui.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager.EventLabelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Table of event label items with Add, Edit and Remove buttons, plus an optional checkbox for
 * using global settings. All edits go to this block's own list, not to the caller's array or
 * collection.
 */
public class EventLabelSelectionBlock {

	private static final String TIMELINE_EVENT_LABELS_PREFERENCE_PAGE_ID = "com.alrarix.tools.ide.SystemProfiler.neutrino.timeline.labels"; //$NON-NLS-1$
	private TableViewer eventLabelTableViewer;
	private Button addButton;
	private Button removeButton;
	private Button editButton;
	private List eventLabels;
	private boolean includeGlobalCheckbox;
	private Button useGlobalButton;

	public EventLabelSelectionBlock(EventLabelItem[] items, boolean includeGlobalCheckbox) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size, and Add and
		// Remove would throw UnsupportedOperationException on it.
		eventLabels = new ArrayList(Arrays.asList(items));
		this.includeGlobalCheckbox = includeGlobalCheckbox;
	}

	public EventLabelSelectionBlock(boolean includeGlobalCheckbox) {
		eventLabels = new ArrayList();
		this.includeGlobalCheckbox = includeGlobalCheckbox;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller are shown on the next
	 * synchTable.
	 */
	public List getEventLabels() {
		return eventLabels;
	}
	
	/**
	 * The collection is copied. synchTable uses the viewer, so this must only be called after
	 * fillComposite has created the table.
	 */
	public void setEventLabels(Collection eventLabels) {
		this.eventLabels = new ArrayList(eventLabels);
		synchTable();
	}
	
	/**
	 * Before fillComposite runs, or when the block was built without the checkbox, this reports
	 * false.
	 */
	public boolean isUseGlobal() {
		return (useGlobalButton != null) ? useGlobalButton.getSelection() : false;
	}
	
	/**
	 * Ignored until the checkbox exists, so a value set before fillComposite is not kept.
	 */
	public void setUseGlobal(boolean useGlobal) {
        if (useGlobalButton != null) {
            useGlobalButton.setSelection(useGlobal);        
        }
	}

	/**
	 * Builds the whole UI and must run once before setEventLabels or any dialog is used. Every
	 * child composite takes root's background so the block blends into its parent.
	 */
	public void fillComposite(Composite root) {
		// Create the global settings checkbox and a link that routes to the preference page
		final Link preferenceLink;
		if (includeGlobalCheckbox) {
    		Composite globalComposite = new Composite(root, SWT.NONE);
    		globalComposite.setLayout(new GridLayout(2, false));
    		globalComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		globalComposite.setBackground(root.getBackground());
    		
    		useGlobalButton = new Button(globalComposite, SWT.CHECK);
    		useGlobalButton.setText("Use global label settings"); //$NON-NLS-1$
            useGlobalButton.setBackground(root.getBackground());
    		
    		preferenceLink = new Link(globalComposite, SWT.NONE);
    		preferenceLink.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent e) {
    				// The dialog is filtered so that only the timeline labels page is shown.
    				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(preferenceLink.getShell(), TIMELINE_EVENT_LABELS_PREFERENCE_PAGE_ID, new String[]{TIMELINE_EVENT_LABELS_PREFERENCE_PAGE_ID}, null);
    				dlg.open();
    			}
    		});
    		preferenceLink.setText("(<a>Configure Global Preferences...</a>)"); //$NON-NLS-1$
    		preferenceLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		preferenceLink.setBackground(root.getBackground());
		}

		// Create the composite that will hold the stuff
		Composite eventComposite = new Composite(root,SWT.NONE);
		eventComposite.setLayout(new GridLayout(2,false));
		eventComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        eventComposite.setBackground(root.getBackground());

		// Create a composite to hold the table (left)
		Composite eventTableComposite = new Composite(eventComposite,SWT.NONE);
		eventTableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		eventTableComposite.setLayout(new FillLayout());
        eventTableComposite.setBackground(root.getBackground());

		// Create a composite to hold the buttons (right)
		Composite buttonComposite = new Composite(eventComposite,SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        buttonComposite.setBackground(root.getBackground());
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.fill = true;
		buttonComposite.setLayout(layout);		

		// Create the table
		createEventTable(eventTableComposite);
		
		// Create the control buttons
		createControlButtons(buttonComposite);
		
		// Loads the current list into the viewer. This must come after createEventTable, because
		// synchTable uses the viewer it creates.
		synchTable();
	}

	protected void createEventTable(Composite parent){
		eventLabelTableViewer = new TableViewer(parent,SWT.MULTI|SWT.FULL_SELECTION|SWT.BORDER);

		// Create a label provider 
		final EventLabelItemLabelProvider labelProvider = new EventLabelItemLabelProvider();

		// Set up the layout and columns
		Table table = eventLabelTableViewer.getTable();
		TableLayout tlayout = new TableLayout();

		// Add the column headers
		String [] table_headers = labelProvider.getColumnHeaders();
		// One column is created per header from the label provider, all with equal weight.
		for(int i=0;i<table_headers.length;i++){

			// Create a table column with the correct header
			TableColumn tc = new TableColumn(table,SWT.NONE);
			tc.setText(table_headers[i]);

			// Weigh them all equally
			tlayout.addColumnData(new ColumnWeightData(1));
		}

		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Register the label provider on the table
		eventLabelTableViewer.setLabelProvider(labelProvider);
		eventLabelTableViewer.setContentProvider(new ArrayContentProvider());
		
		// Add a selection changed listener to update the remove and edit button enabled status 
		eventLabelTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// Unwired
				if (removeButton == null) return;
				
				// Enable if stuff is selected
				IStructuredSelection selection = (IStructuredSelection) eventLabelTableViewer.getSelection();
				removeButton.setEnabled(!selection.isEmpty());
				editButton.setEnabled(!selection.isEmpty());
			}
		});
	}

	protected void createControlButtons(Composite parent){
		
		// Create the add button
		addButton = new Button(parent,SWT.NONE);
		addButton.setText("Add..."); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev) {

				// Open a dialog without an input event
				openEventDataKeySelectionDialog(null);
			}
		});
		
		// Create the edit button
		editButton = new Button(parent,SWT.NONE);
		editButton.setText("Edit..."); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev) {

				// Get the selection
				IStructuredSelection selection = (IStructuredSelection) eventLabelTableViewer.getSelection();
				if (selection.isEmpty())
					return;

				// Open a dialog with the selected EventLabelItem
				EventLabelItem item = (EventLabelItem) selection.getFirstElement();
				openEventDataKeySelectionDialog(item);
			}
		});
		// Edit and Remove start enabled from the list contents at build time, then follow the selection.
		editButton.setEnabled(!eventLabels.isEmpty());
		
		// Create the remove button, enabled only if there are labels
		removeButton = new Button(parent,SWT.NONE);
		removeButton.setText("Remove"); //$NON-NLS-1$
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev) {
				IStructuredSelection selection = (IStructuredSelection) eventLabelTableViewer.getSelection();
				Iterator it= selection.iterator();
				// Remove each selected element from the list of events
				while(it.hasNext()){
					// remove(Object) uses equals and removes only the first matching entry for
					// each selected element.
					eventLabels.remove(it.next());
				}
				eventLabelTableViewer.setInput(eventLabels);
			}
		});
		removeButton.setEnabled(!eventLabels.isEmpty());
	}
	
	/**
	 * Opens the EventDataKeyDialog that will let the user choose the event/item
	 * to be added to the list.
	 *
	 * @param item the item to edit, or null to add a new one
	 */
	private void openEventDataKeySelectionDialog(EventLabelItem item) {
		
		// Create the dialog
		EventDataKeySelectionDialog dialog = new EventDataKeySelectionDialog(eventLabelTableViewer.getTable().getShell(), null, eventLabels, item);
		
		// Open the dialog and check the return value
		int ret = dialog.open();
		// Cancel leaves the list unchanged.
		if ( ret == Dialog.CANCEL )
			return;

		// Try to find an existing configuration to edit
		EventLabelItem editingItem = findMatchingEventLabelItem(dialog.getEventClass(), dialog.getEventCode());
		
		// Edit or create
		if ( editingItem != null ) {
			// The item is changed in place and the list object stays the same, so refresh is
			// enough to redraw the rows.
			editingItem.eventKeys = dialog.getEventKeys();
			editingItem.eventDisplayPattern = dialog.getEventDisplayPattern();
			eventLabelTableViewer.refresh();
		}
		else {
			// Create a new event label item
			EventLabelItem newItem = new EventLabelItem(
					dialog.getEventClass(),
					dialog.getEventCode(),
					dialog.getEventKeys(),
					dialog.getEventDisplayPattern());
			
			// Add it to table view raw list
			eventLabels.add(newItem);
			
			// Just tell the table viewer to reset its input...
			synchTable();
		}
	}
	
	/**
	 * Linear scan that returns the first item matching both class and code, or null if none match.
	 */
	private EventLabelItem findMatchingEventLabelItem(int eventClass, int eventCode) {
		for (Iterator it = eventLabels.iterator(); it.hasNext();) {
			EventLabelItem item = (EventLabelItem) it.next();
			if (item.eventClass == eventClass && item.eventCode == eventCode)
				return item;
		}
		
		return null;
	}
	
	/**
	 * Sets the same list object as input. The viewer must already exist.
	 */
	private void synchTable() {
        eventLabelTableViewer.setInput(eventLabels);
    }

}
