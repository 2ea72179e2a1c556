/*
 * An SWT block shows an editable table of EventLabelItem entries, optionally above a row with a
 * "use global" checkbox and a link to the global preference page. It keeps its own ArrayList of
 * items. The table viewer displays that list, and Add, Edit and Remove change it in place before
 * resetting or refreshing the viewer. Callers read the same list back through getEventLabels.
 * fillComposite must run before setEventLabels, since setEventLabels pushes the list straight into
 * the viewer. The checkbox state is only real once fillComposite has built it.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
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

import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelManager.EventLabelItem;

public class EventLabelSelectionBlock {
	/**
	 * The link passes this ID both as the page to open and as the only entry in the list of pages
	 * to show, so the dialog displays just that page.
	 */
	private static final String TIMELINE_EVENT_LABELS_PREFERENCE_PAGE_ID = "com.alrarix.tools.ide.SystemProfiler.neutrino.timeline.labels";

	private TableViewer eventLabelTableViewer;
	private Button addButton;
	private Button removeButton;
	private Button editButton;
	/**
	 * A raw list of EventLabelItem objects that the block owns and changes in place.
	 */
	private List eventLabels;
	/**
	 * When true, fillComposite adds the checkbox and link row above the table.
	 */
	private boolean includeGlobalCheckbox;
	/**
	 * Stays null unless the checkbox row was requested and fillComposite has run.
	 */
	private Button useGlobalButton;

	public EventLabelSelectionBlock(EventLabelItem[] eventLabels,
			boolean includeGlobalCheckbox) {
		// The list is copied into an ArrayList because Arrays.asList is fixed-size, and the Add
		// and Remove buttons would fail on it.
		this.eventLabels = new ArrayList(Arrays.asList(eventLabels));
		this.includeGlobalCheckbox = includeGlobalCheckbox;
	}

	public EventLabelSelectionBlock(boolean includeGlobalCheckbox) {
		this.eventLabels = new ArrayList();
		this.includeGlobalCheckbox = includeGlobalCheckbox;
	}

	/**
	 * Returns the live list, not a copy, so it reflects every add, edit and remove made so far.
	 */
	public List getEventLabels() {
		return eventLabels;
	}

	public void setEventLabels(Collection labels) {
		// The list is copied again so that later adds and removes work even when the caller passes
		// a fixed-size Arrays.asList view.
		this.eventLabels = new ArrayList(labels);
		synchTable();
	}

	public boolean isUseGlobal() {
		// Returns false when there is no checkbox, as on the preference page.
		return useGlobalButton != null ? useGlobalButton.getSelection() : false;
	}

	public void setUseGlobal(boolean useGlobal) {
		if (useGlobalButton != null)
			useGlobalButton.setSelection(useGlobal);
	}

	/**
	 * The optional two-column header row holds the checkbox and the link. Below it, a two-column
	 * main area puts the table on the left, filling the space, and the buttons stacked on the
	 * right. Each composite copies the parent's background.
	 */
	public void fillComposite(final Composite parent) {
		if (includeGlobalCheckbox) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			composite.setBackground(parent.getBackground());
			useGlobalButton = new Button(composite, SWT.CHECK);
			useGlobalButton.setText("Use global label settings");
			useGlobalButton.setBackground(parent.getBackground());
			final Link preferenceLink = new Link(composite, SWT.NONE);
			preferenceLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// The dialog opens on the shell of the link, and the null last argument passes
					// no extra data to the page.
					PreferenceDialog destinationDialog = PreferencesUtil
							.createPreferenceDialogOn(
									preferenceLink.getShell(),
									TIMELINE_EVENT_LABELS_PREFERENCE_PAGE_ID,
									new String[] { TIMELINE_EVENT_LABELS_PREFERENCE_PAGE_ID },
									null);
					destinationDialog.open();
				}
			});
			// In an SWT Link, only the text inside the a tags can be clicked.
			preferenceLink.setText("(<a>Configure Global Preferences...</a>)");
			preferenceLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			preferenceLink.setBackground(parent.getBackground());
		}
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(2, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		main.setBackground(parent.getBackground());
		Composite left = new Composite(main, SWT.NONE);
		left.setLayoutData(new GridData(GridData.FILL_BOTH));
		left.setLayout(new FillLayout());
		left.setBackground(parent.getBackground());
		Composite right = new Composite(main, SWT.NONE);
		right.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		right.setBackground(parent.getBackground());
		// A vertical RowLayout with fill set gives the stacked buttons the same width.
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = true;
		right.setLayout(rowLayout);

		createEventTable(left);
		createControlButtons(right);
		// Fills the table with the list given to the constructor.
		synchTable();
	}

	/**
	 * There is one column per header from the label provider, and each gets weight 1 so they share
	 * the width equally; for example, three headers each get a third.
	 */
	protected void createEventTable(Composite parent) {
		// MULTI lets several rows be selected for Remove, while Edit only uses the first selected
		// row.
		eventLabelTableViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		EventLabelItemLabelProvider labelProvider = new EventLabelItemLabelProvider();
		Table table = eventLabelTableViewer.getTable();
		TableColumn column;
		TableLayout layout = new TableLayout();
		String[] headers = labelProvider.getColumnHeaders();
		for (int i = 0; i < headers.length; i++) {
			column = new TableColumn(table, SWT.NONE);
			column.setText(headers[i]);
			layout.addColumnData(new ColumnWeightData(1));
		}
		table.setLayout(layout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		eventLabelTableViewer.setLabelProvider(labelProvider);
		eventLabelTableViewer.setContentProvider(new ArrayContentProvider());
		eventLabelTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// Guards against selection events that arrive before createControlButtons
						// has run, since the table is built first.
						if (removeButton == null)
							return;
						IStructuredSelection selection = (IStructuredSelection) eventLabelTableViewer
								.getSelection();
						removeButton.setEnabled(!selection.isEmpty());
						editButton.setEnabled(!selection.isEmpty());
					}
				});
	}

	protected void createControlButtons(Composite parent) {
		addButton = new Button(parent, SWT.NONE);
		addButton.setText("Add...");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Passing null tells the dialog it is adding an entry rather than editing one.
				openEventDataKeySelectionDialog(null);
			}
		});

		editButton = new Button(parent, SWT.NONE);
		editButton.setText("Edit...");
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) eventLabelTableViewer
						.getSelection();
				if (selection.isEmpty())
					return;
				EventLabelItem item = (EventLabelItem) selection
						.getFirstElement();
				openEventDataKeySelectionDialog(item);
			}
		});
		// can only edit if the list is not empty
		editButton.setEnabled(!eventLabels.isEmpty());

		removeButton = new Button(parent, SWT.NONE);
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) eventLabelTableViewer
						.getSelection();
				for (Iterator i = selection.iterator(); i.hasNext();) {
					// Each selected item is removed by equals from the block's own list.
					eventLabels.remove(i.next());
				}
				eventLabelTableViewer.setInput(eventLabels);
			}
		});
		// can only remove if the list is not empty
		removeButton.setEnabled(!eventLabels.isEmpty());
	}

	/**
	 * The dialog gets the live list and the item to edit, or null for Add. On OK, the entry is
	 * matched by event class and code rather than by the item passed in. For example, adding class
	 * 2 and code 5 when a (2,5) entry exists overwrites that entry's keys and pattern, and the
	 * list size stays the same.
	 */
	private void openEventDataKeySelectionDialog(EventLabelItem itemToEdit) {
		EventDataKeySelectionDialog dialog = new EventDataKeySelectionDialog(
				eventLabelTableViewer.getTable().getShell(), null, eventLabels,
				itemToEdit);
		// Cancel leaves the list untouched.
		if (dialog.open() == Window.CANCEL)
			return;

		// User clicked OK.
		EventLabelItem existingItem = findMatchingEventLabelItem(
				dialog.getEventClass(), dialog.getEventCode());
		if (existingItem != null) {
			// We have a preexisting entry so update it
			existingItem.eventKeys = dialog.getEventKeys();
			existingItem.eventDisplayPattern = dialog
					.getEventDisplayPattern();
			// refresh is enough here because only fields of an object already in the list changed.
			eventLabelTableViewer.refresh();
		} else {
			// add new entry
			EventLabelItem item = new EventLabelItem(dialog.getEventClass(),
					dialog.getEventCode(), dialog.getEventKeys(), dialog
							.getEventDisplayPattern());
			eventLabels.add(item);
			// A new object was added to the list, so the input is reset to show the new row.
			synchTable();
		}
	}

	/**
	 * A linear scan returns the first item whose class and code both match, or null if none does.
	 */
	private EventLabelItem findMatchingEventLabelItem(int eventClass,
			int eventCode) {
		for (Iterator i = eventLabels.iterator(); i.hasNext();) {
			EventLabelItem existingItem = (EventLabelItem) i.next();
			if (existingItem.eventClass == eventClass
					&& existingItem.eventCode == eventCode)
				return existingItem;
		}
		return null;
	}

	private void synchTable() {
		eventLabelTableViewer.setInput(eventLabels);
	}

}
