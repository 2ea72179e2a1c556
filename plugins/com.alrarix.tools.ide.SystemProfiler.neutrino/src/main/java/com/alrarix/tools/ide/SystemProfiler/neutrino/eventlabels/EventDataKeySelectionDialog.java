/*
 * Lets the user pick one event type (a class and code pair) from a filterable tree, check the data
 * keys whose values should appear in that event's label, and either accept a generated display
 * pattern or type a custom one. Selecting a tree node loads that event's keys from the data
 * extraction manager into the checklist. It also restores any label already defined for that event
 * in currentEventLabelList, and regenerates the default pattern from the checked keys. Every
 * change to the tree selection, key checks, customize checkbox or pattern text ends in
 * validateDialog, which enables or disables OK. Callers read the chosen class, code, keys and
 * pattern through the getters after the dialog closes.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelManager.EventLabelItem;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeTreeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.IHighlightLabelProviderExtension;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.UserFilteredViewerSorter;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class EventDataKeySelectionDialog extends TitleAreaDialog {

	/**
	 * Placeholder put into the filter box pre-selected; hookupFilterUpdate treats this exact text
	 * like an empty box, so no filter applies until the user types over it.
	 */
	String FILTER_ME_TEXT = "type text";

	TreeViewer fEventFilterViewer;

	CheckboxTableViewer fEventKeyList;

	Text displayPatternText;

	Label displayPatternLabel;

	Button customizeDisplayPatternButton;

	ClassCodeLabelProvider classCodeLabelProvider;

	/**
	 * Null means no trace provider: the tree then lists the event properties container and the
	 * global extraction manager is used.
	 */
	ITraceEventProvider fEventProvider;

	DataExtractionManager fDataExtractionManager;

	/**
	 * Updated only when the selected node has both a valid class and a valid code, so after
	 * selecting a node without them this still holds the earlier event.
	 */
	int fEventClass;

	int fEventCode;

	/**
	 * Keys currently checked, in checklist order; getDefaultDisplayPatternString builds the
	 * default pattern from them and getEventKeys returns them.
	 */
	String[] fEventKeys;

	/**
	 * Mirrors the pattern text box and is written only by its modify listener, so it stays null
	 * until that box's text first changes.
	 */
	String fEventDisplayPattern;

	/**
	 * Labels already defined, searched by class and code to detect that the user is redefining
	 * one.
	 */
	List currentEventLabelList;

	/**
	 * When not null, createContents selects this event's node once the whole dialog exists.
	 */
	EventLabelItem initialSelection;

	private static final String DIALOG_DISPLAY_MESSAGE =  "Select the event for which you want labels to be displayed.";

	public EventDataKeySelectionDialog(Shell parentShell,
			ITraceEventProvider eventProvider, List currentEventLabelList,
			EventLabelItem initialSelection) {
		super(parentShell);
		//Allows the size of the dialog to be changed
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fEventProvider = eventProvider;
		// With no provider the global manager resolves extractors; otherwise the provider's own
		// manager is used so keys match that trace.
		if (fEventProvider == null) {
			fDataExtractionManager = DataExtractionManager
					.getGlobalDataExtractionManager();
		} else {
			fDataExtractionManager = (DataExtractionManager) fEventProvider.getDataExtractionManager();
		}
		this.currentEventLabelList = currentEventLabelList;
		this.initialSelection = initialSelection;
	}

	/**
	 * Builds an event with the given class and code, zero numeric fields and an empty payload; it
	 * is used only so the extraction manager can choose the extractor for that class and code.
	 */
	private TraceEvent makeNullTraceEvent(int eventClass, int eventCode) {
		return new TraceEvent(eventClass, eventCode, 0, 0, 0, new byte[0],
				false, null, fEventProvider);
	}

	/**
	 * Builds two equal-width columns (event tree, key checklist) above the customize checkbox and
	 * pattern row, wires the listeners, then sets the tree input. Nothing is selected yet, so no
	 * listener runs before this returns.
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle("Set Event Label Details");
		setMessage(DIALOG_DISPLAY_MESSAGE);
	
		//Create parent composite with a single column layout
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		
		//Container composite for where both panels of the dialog will be created
		Composite topContainer = new Composite(composite, SWT.NONE);
	
		//Make topContainer fill the whole parent composite
		topContainer.setLayout(new GridLayout(2, true));
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		//Create the event filter panel
		createEventFilterPanel(topContainer);
		//Create the data key list panel
		createEventDataPanel(topContainer);

		fEventFilterViewer.addSelectionChangedListener(new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							IStructuredSelection selection = (IStructuredSelection)fEventFilterViewer.getSelection();
							if(selection.isEmpty()){
								return;
							}
							ClassCodeContainer container = (ClassCodeContainer)selection.getFirstElement();
							String[] keys = new String[0];
							// OK is disabled first and validateDialog re-enables it at the end if
							// the inputs pass; getButton returns null when no button bar exists
							// yet, hence the guard.
							if(getButton(IDialogConstants.OK_ID) != null)	getButton(IDialogConstants.OK_ID).setEnabled(false);
							// A node lacking a valid class or code leaves keys empty, which clears
							// the checklist.
							if(container.isClassValid() && container.isCodeValid()){
								fEventClass = container.getClassID();
								fEventCode = container.getCodeID();
								keys = fDataExtractionManager.getDataExtractor(makeNullTraceEvent(fEventClass, fEventCode)).getAllKeys(null);
							}
							fEventKeyList.setInput(keys);
							// This only highlights the first key; nothing is checked here, so
							// fEventKeys is decided by the branch below.
							if (keys.length > 0)
								fEventKeyList.setSelection(new StructuredSelection(keys[0]));
							EventLabelItem previouslyDefined = getPreviouslyDefinedEventLabel(container);
							if(previouslyDefined != null){
								setMessage("You have already defined the properties of the event label you have selected. "+
										"Setting the data for this event label will overwrite the data that you previously defined.", IMessageProvider.WARNING);
								displayPatternText.setText(previouslyDefined.eventDisplayPattern);
								fEventKeyList.setCheckedElements(previouslyDefined.eventKeys);
								// fEventKeys must be set before the default pattern is computed,
								// because getDefaultDisplayPatternString reads it; customize
								// starts checked only when the stored pattern differs from what
								// the stored keys would generate.
								fEventKeys = previouslyDefined.eventKeys;
								setDisplayPatternEnablement((!previouslyDefined.eventDisplayPattern.equals(getDefaultDisplayPatternString(container))));
							}else{
								// No earlier label: start with no keys and write the generated
								// default pattern, which updateDisplayPatternString does only
								// because customization was just turned off.
								fEventKeys = new String[0];
								setMessage(DIALOG_DISPLAY_MESSAGE);
								setDisplayPatternEnablement(false);
								updateDisplayPatternString();
							}
							
							validateDialog();
						}});
		fEventKeyList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Rebuilds fEventKeys from the checked items on every toggle, then regenerates the
				// pattern unless the user is customizing it.
				Object[] keys = fEventKeyList.getCheckedElements();
				fEventKeys = new String[keys.length];
				for(int i=0; i < keys.length; i++){
					fEventKeys[i] = (String)keys[i];
				}
				updateDisplayPatternString();
				validateDialog();
			}});
		// Without a provider the tree shows every event in the event properties container;
		// otherwise the provider itself is the input.
		if (fEventProvider == null) {
			EventPropertiesContainer events = (EventPropertiesContainer) SystemProfilerCorePlugin
					.getDefault().getPropertiesProvider().getProperties(
							"com.alrarix.tools.ide.SystemProfiler.core.properties.events");
			fEventFilterViewer.setInput(events);
		} else {
			fEventFilterViewer.setInput(fEventProvider);
		}
		
		//New container composite for where the button will be created
		Composite buttonContainer = new Composite(composite, SWT.NONE);
		//Make buttonContainer fill the whole parent composite horizontally
		buttonContainer.setLayout(new GridLayout(2, false));
		buttonContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		customizeDisplayPatternButton = new Button(buttonContainer, SWT.CHECK);
		customizeDisplayPatternButton.setText("Customize display pattern (use \\n to break label into multiple lines)");
		// Checking the box leaves the current text for the user to edit; unchecking it overwrites
		// the text with the generated default, discarding edits.
		customizeDisplayPatternButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				boolean enabled =customizeDisplayPatternButton.getSelection(); 
				setDisplayPatternEnablement(enabled);
				validateDialog();
				if(enabled)
					return;
				updateDisplayPatternString();
			}});
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		customizeDisplayPatternButton.setLayoutData(gd);
		
		displayPatternLabel = new Label(buttonContainer, SWT.NONE);
		displayPatternLabel.setText("Display pattern:");
		displayPatternText = new Text(buttonContainer, SWT.BORDER | SWT.SINGLE);
		
		displayPatternText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				fEventDisplayPattern = ((Text)e.getSource()).getText();
				validateDialog();
			}});
		displayPatternText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The checkbox starts unchecked, so the label and text box begin disabled.
		boolean displayPatternEnabled = customizeDisplayPatternButton.getSelection();
		displayPatternLabel.setEnabled(displayPatternEnabled);
		displayPatternText.setEnabled(displayPatternEnabled);
		return composite;
	}
		
	/**
	 * The initial selection is applied here, after super.createContents has built the button bar,
	 * because the selection listener ends in validateDialog, which calls getButton(OK) without a
	 * null check.
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		if(initialSelection != null){
			
			// The node becomes selected only if the viewer finds an element equal to this new
			// container; the true argument also reveals it.
			fEventFilterViewer.setSelection(new StructuredSelection(new ClassCodeContainer(initialSelection.eventClass,initialSelection.eventCode)), true);
		}
		return contents;
	}
	
	/**
	 * Keeps the checkbox and the enabled state of the label and text box in step; setting the
	 * checkbox from code fires no widgetSelected, so callers validate themselves.
	 */
	private void setDisplayPatternEnablement(boolean selected) {
		customizeDisplayPatternButton.setSelection(selected);
		displayPatternLabel.setEnabled(selected);
		displayPatternText.setEnabled(selected);
		
	}
	/**
	 * Linear scan returning the first item with the same class and code, or null when none
	 * matches.
	 */
	private EventLabelItem getPreviouslyDefinedEventLabel(ClassCodeContainer container) {
		for(Iterator iter = currentEventLabelList.iterator(); iter.hasNext();){
			EventLabelItem item = (EventLabelItem)iter.next();
			if( (container.getClassID() == item.eventClass) &&
					(container.getCodeID() == item.eventCode)){
				return item;
			}
		}
		return null;
	}
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// OK starts disabled because no event is selected yet.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return control;
	}
		
	/**
	 * Does nothing while customizing or with no tree selection; otherwise setText fires the modify
	 * listener, which updates fEventDisplayPattern and re-runs validateDialog.
	 */
	private void updateDisplayPatternString() {
		if(customizeDisplayPatternButton.getSelection()) return;
		if(fEventFilterViewer.getSelection().isEmpty()){
			return;
		}
		ClassCodeContainer container = (ClassCodeContainer)((IStructuredSelection)fEventFilterViewer.getSelection()).getFirstElement();
		displayPatternText.setText(getDefaultDisplayPatternString(container));
	}

	private String getDefaultDisplayPatternString(ClassCodeContainer container){
		return EventLabelManager.getEventLabelManager().getDefaultDisplayPattern(container.getClassID(), container.getCodeID(), fEventKeys); 
	}
	/**
	 * Checks in order and reports only the first failure. For example, a valid event with
	 * customize unchecked and no keys checked gives the data key message; with customize checked
	 * the key count is ignored and only empty pattern text fails.
	 */
	private void validateDialog() {
		String error = null;
		IStructuredSelection selection = (IStructuredSelection)fEventFilterViewer.getSelection();
		ClassCodeContainer container = selection.isEmpty() ? null : (ClassCodeContainer)selection.getFirstElement();
		if(container == null || !container.isClassValid() || !container.isCodeValid()){
			error = "You must select an event type.";
		} else if(!customizeDisplayPatternButton.getSelection() && (fEventKeyList.getCheckedElements().length == 0)){
			error = "You must select at least one data key if are not going to provide a custom display pattern.";
		} else if(customizeDisplayPatternButton.getSelection() && (displayPatternText.getText().length() == 0)){
			error = "You must provide a display pattern.";
		}
		getButton(IDialogConstants.OK_ID).setEnabled(error == null);
		setErrorMessage(error);
	}

	protected Composite createEventDataPanel(Composite topContainer) {
		Composite eventDataComposite = new Composite(topContainer, SWT.NONE);
		
		//Make eventDataComposite fill the whole parent composite (topContainer)
		eventDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true ,true));
		//Set layout and then make the eventDataComposite fill both orizontally and vertically
		eventDataComposite.setLayout(new GridLayout(1, false));
		eventDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true ,true));
		Label filterTextLabel = new Label(eventDataComposite, SWT.NONE);
		filterTextLabel.setText("Select event data keys:");
		filterTextLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Key names are plain strings shown as is; setInput replaces the list on each event
		// selection.
		fEventKeyList = CheckboxTableViewer.newCheckList(eventDataComposite, SWT.BORDER | SWT.MULTI | SWT.CHECK);
		fEventKeyList.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fEventKeyList.setLabelProvider(new LabelProvider());
		fEventKeyList.setContentProvider(new ArrayContentProvider());
		
		return eventDataComposite;
	}

	protected Composite createEventFilterPanel(Composite topContainer) {
		Composite eventFilterComposite = new Composite(topContainer, SWT.NONE);
		
		//Make eventFilterComposite fill the whole parent composite (topContainer)
		eventFilterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true ,true));
		//Set layout and then make the eventFilterComposite fill both orizontally and vertically
		GridLayout gl = new GridLayout(1, true);
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		eventFilterComposite.setLayout(gl);
		eventFilterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true ,true));
		
		//Add a label
		Label filterTextLabel = new Label(eventFilterComposite, SWT.NONE);
		filterTextLabel.setText("Select an event type:");
		filterTextLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//Create the filter text box
		Text filterText = new Text(eventFilterComposite, SWT.BORDER);
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterText.setText(FILTER_ME_TEXT);
		filterText.selectAll();

		//Now create the viewer for displaying the event classes and code, and set it to fill horizontally and vertically 
		fEventFilterViewer = new TreeViewer(eventFilterComposite, SWT.BORDER);
		fEventFilterViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Hash lookup maps elements to tree items by hashCode and equals, which also governs how
		// the selection in createContents finds its node.
		fEventFilterViewer.setUseHashlookup(true);

		//Set the labels, sorter and contents of the viewer
		classCodeLabelProvider = new ClassCodeLabelProvider();
		UserFilteredViewerSorter sorter = new UserFilteredViewerSorter();
		fEventFilterViewer.setLabelProvider(classCodeLabelProvider);
		fEventFilterViewer.setSorter(sorter);
		fEventFilterViewer.setContentProvider(new ClassCodeTreeContentProvider(1));
		fEventFilterViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//Add it all together...
		hookupFilterUpdate(filterText, fEventFilterViewer);
		return eventFilterComposite;
	}

	/**
	 * Filtering works through the viewer's sorter rather than a viewer filter: the typed text
	 * becomes the sorter's pattern, and the label provider is told to highlight matches.
	 */
	protected void hookupFilterUpdate(final Text text, final StructuredViewer viewer) {

		// Hook up the filter text.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String filterText = text.getText().trim();
				// Trimmed text that is empty or equals the placeholder clears the filter and
				// highlighting.
				boolean clearFilter = (filterText == null) || (filterText.length() == 0) || filterText.equals(FILTER_ME_TEXT);

				ViewerSorter sorter = viewer.getSorter();
				// Any sorter other than UserFilteredViewerSorter leaves the box without effect.
				if (!(sorter instanceof UserFilteredViewerSorter)) {
					return;
				}
				
				UserFilteredViewerSorter filterSorter = (UserFilteredViewerSorter)sorter;
				//If filter is clear set filtertext to null and clear filter
				filterSorter.setPattern(clearFilter ? null : filterText);
				IBaseLabelProvider labelProvider = viewer.getLabelProvider();
				if (labelProvider instanceof IHighlightLabelProviderExtension) {
					IHighlightLabelProviderExtension highlightProvider = (IHighlightLabelProviderExtension)labelProvider;
					if (clearFilter) {
						highlightProvider.setHighlightFilter(null, null);
					} else {
						highlightProvider.setHighlightFilter(viewer, filterSorter.getViewerFilter());
					}
				}

				//Refresh and redraw the viewer
				//scroll the viewer to the top
				Control c = viewer.getControl();
				
				// Redraw is suspended around the refresh so the tree repaints once, and the
				// vertical scroll is reset so the list is shown from the top.
				c.setRedraw(false);
				viewer.refresh(true);
				if(viewer instanceof TreeViewer){
					ScrollBar bar = ((TreeViewer)viewer).getTree().getVerticalBar();
					if(bar != null)
						bar.setSelection(0);
				}
				c.setRedraw(true);
			}
		});
	}
	/**
	 * JFace stores and restores the dialog's size and position in these settings, here the UI
	 * plugin's own.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		return SystemProfilerUIPlugin.getDefault().getDialogSettings();
	}

	/**
	 * Class of the last selected valid event; 0 if none was ever selected.
	 */
	public int getEventClass(){
		return fEventClass;
	}
	public int getEventCode(){
		return fEventCode;
	}

	/**
	 * @return Returns the fEventKeys.
	 */
	public String[] getEventKeys() {
		return fEventKeys;
	}
	/**
	 * @return Returns the fEventDisplayPattern.
	 */
	public String getEventDisplayPattern() {
		return fEventDisplayPattern;
	}

}
