/*
 * Lets the user pick one trace event type (class and code) from a filterable tree, check the data
 * keys that event carries, and either keep the generated display pattern or type a custom one.
 * Selecting a tree node fills the key list from the data extractor for that class and code. It
 * also reloads any label already defined for the same event in the list passed in. Each listener
 * ends in validateDialog, which enables OK only when a node with a valid class and code is chosen
 * and either keys are checked or a non-empty custom pattern is given. Callers read the chosen
 * class, code, keys and pattern through the getters once the dialog has closed.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.NeutrinoTraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager.EventLabelItem;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeTreeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.IHighlightLabelProviderExtension;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.UserFilteredViewerSorter;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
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
	 * Placeholder put in the filter box; the filter listener treats this exact text as an empty
	 * filter, so the tree starts unfiltered.
	 */
	String FILTER_ME_TEXT = "type text"; //$NON-NLS-1$
	TreeViewer fEventFilterViewer;
	CheckboxTableViewer fEventKeyList;
	Text displayPatternText;
	Label displayPatternLabel;
	Button customizeDisplayPatternButton;
	ClassCodeLabelProvider classCodeLabelProvider;
	/**
	 * When the provider is null there is no open trace, so the global extraction manager and the
	 * core event properties are used instead.
	 */
	ITraceEventProvider fEventProvider;
	IDataExtractionManager fDataExtractionManager;
	/**
	 * Class and code are set only when a node with both a valid class and a valid code is
	 * selected; a class-only node leaves the previous values in place.
	 */
	int fEventClass;
	int fEventCode;
	/**
	 * Checked keys in table order; reset to empty when an event with no label is chosen, and
	 * replaced by the stored keys when an existing label's event is chosen.
	 */
	String[] fEventKeys;
	/**
	 * Mirrors the pattern text field on every modification, including setText calls made by code
	 * such as updateDisplayPatternString.
	 */
	String fEventDisplayPattern;
	/**
	 * Raw list of EventLabelItem, scanned to find an event that already has a label.
	 */
	List currentEventLabelList;
	/**
	 * May be null; if set, its class and code are selected in the tree once all contents are
	 * built.
	 */
	EventLabelManager.EventLabelItem initialSelection;
   
	private static final String DIALOG_DISPLAY_MESSAGE = "Select the event for which you want labels to be displayed."; //$NON-NLS-1$

	public EventDataKeySelectionDialog(Shell shell, ITraceEventProvider provider, List currentEventLabelList, EventLabelManager.EventLabelItem item){
		super(shell);
	    // RESIZE lets both list panels grow; the size and position are kept through
	    // getDialogBoundsSettings.
	    setShellStyle(getShellStyle() | SWT.RESIZE);
		fEventProvider = provider;
		if(fEventProvider == null){
			fDataExtractionManager = DataExtractionManager.getGlobalDataExtractionManager();
		} else {
			fDataExtractionManager = fEventProvider.getDataExtractionManager();
		}		
		this.currentEventLabelList = currentEventLabelList;
		this.initialSelection = item;
	}

	/**
	 * Builds a placeholder event with zero numeric fields and an empty payload, used only as a
	 * lookup key so the extraction manager returns the extractor for this class and code.
	 */
	private TraceEvent makeNullTraceEvent(int eventClass, int eventCode){
		return new TraceEvent(eventClass,eventCode,0,0,0,new byte[0],false,null,fEventProvider);
	}
	
	/**
	 * Builds the event tree and key list side by side, then wires the listeners, which need both
	 * viewers to exist. After that it sets the tree input and adds the pattern checkbox and text
	 * field.
	 */
	protected Control createDialogArea(Composite parent){
		setTitle("Set Event Label Details"); //$NON-NLS-1$
		setMessage(DIALOG_DISPLAY_MESSAGE);
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		
		Composite eventSelectionComposite = new Composite(composite, SWT.NONE);
		eventSelectionComposite.setLayout(new GridLayout(2, true));
		eventSelectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		
		createEventFilterPanel(eventSelectionComposite);
		createEventDataPanel(eventSelectionComposite);
		
		
		fEventFilterViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)fEventFilterViewer.getSelection();
				// An empty selection returns before OK is touched, so the current keys, pattern
				// and OK state stay as they are.
				if(selection.isEmpty())
				{
					return;
				}
				ClassCodeContainer cc = (ClassCodeContainer)selection.getFirstElement();
				String[] keySet = new String[0];
				// OK is disabled first and validateDialog at the end re-enables it if allowed;
				// getButton returns null until the button bar has been created.
				if(getButton(IDialogConstants.OK_ID) != null){
					getButton(IDialogConstants.OK_ID).setEnabled(false);		
				}
				// Only a node with both a valid class and code yields keys; a class-only node
				// shows an empty key list. Example: selecting class 2, code 5 asks the extractor
				// for class 2 / code 5 and lists its keys.
				if(cc.isClassValid() && cc.isCodeValid()){
					fEventClass = cc.getClassID();
					fEventCode = cc.getCodeID();
					IDataExtractor extractor = fDataExtractionManager.getDataExtractor(makeNullTraceEvent(fEventClass,fEventCode));
					keySet = extractor.getAllKeys(null);
				}
				fEventKeyList.setInput(keySet);
				// Highlighting the first key only selects that row and does not check it, so
				// fEventKeys still changes only through check events or stored labels.
				if(keySet.length > 0){
					fEventKeyList.setSelection(new StructuredSelection(keySet[0]));
				}
				// Check to see if the user has already defined this event...
				EventLabelItem item = getPreviouslyDefinedEventLabel(cc);
				// A stored label's pattern and keys are restored. fEventKeys is assigned before
				// the comparison because the default pattern is built from it. The custom box is
				// ticked only when the stored pattern differs from the default for those keys.
				if(item != null){ 
					setMessage("You have already defined the properties of the event label you have selected. Setting the data for this event label will overwrite the data that you previously defined.", DialogPage.WARNING); //$NON-NLS-1$
					displayPatternText.setText(item.eventDisplayPattern);
					fEventKeyList.setCheckedElements(item.eventKeys);
					fEventKeys = item.eventKeys;
					setDisplayPatternEnablement(!item.eventDisplayPattern.equals(getDefaultDisplayPatternString(cc)));
				} else {
					// A new event starts with no keys and the generated pattern; the box is
					// unticked first because updateDisplayPatternString writes the default only
					// while it is unticked.
					fEventKeys = new String[0];
					setMessage(DIALOG_DISPLAY_MESSAGE);
					setDisplayPatternEnablement(false);
					updateDisplayPatternString();
				}
				validateDialog();
			}
		});
		fEventKeyList.addCheckStateListener(new ICheckStateListener(){
			// Rebuilds fEventKeys from all checked rows on every toggle, so its order follows the
			// table, not the click order. It then regenerates the default pattern unless the user
			// has customized it.
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object[] checkedElements = fEventKeyList.getCheckedElements();
				fEventKeys = new String[checkedElements.length];
				for(int i=0;i<checkedElements.length; i++){
					fEventKeys[i] = (String)checkedElements[i];
				}
				updateDisplayPatternString();
				validateDialog();
			}
		});
		// Without a provider, the tree is fed from the core event properties container, and the
		// label provider gets a name interpreter built on that container. With a provider, the
		// provider itself becomes the tree input.
		if(fEventProvider == null){
			EventPropertiesContainer eventContainer = (EventPropertiesContainer)SystemProfilerCorePlugin.getDefault().getPropertiesProvider().getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events"); //$NON-NLS-1$
			classCodeLabelProvider.setInterpreter(new NeutrinoTraceEventNameInterpreter(eventContainer));
			fEventFilterViewer.setInput(eventContainer);
		} else {
			fEventFilterViewer.setInput(fEventProvider);
		}
		Composite displayPatternComposite = new Composite(composite,SWT.NONE);
		displayPatternComposite.setLayout(new GridLayout(2,false));
		displayPatternComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		customizeDisplayPatternButton = new Button(displayPatternComposite,SWT.CHECK);
		customizeDisplayPatternButton.setText("Customize display pattern (use \\n to break label into multiple lines)"); //$NON-NLS-1$
		customizeDisplayPatternButton.addSelectionListener(new SelectionAdapter(){
			// Unticking writes the generated pattern back, which also revalidates through the text
			// modify listener. Ticking keeps the current text as a starting point for editing.
			public void widgetSelected(SelectionEvent e) {
				boolean checked = customizeDisplayPatternButton.getSelection();
				setDisplayPatternEnablement(checked);
				validateDialog();
				if(!checked){
					updateDisplayPatternString();
				}
			}	
		});
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		customizeDisplayPatternButton.setLayoutData(gd);
		displayPatternLabel = new Label(displayPatternComposite, SWT.NONE);
		displayPatternLabel.setText("Display pattern:"); //$NON-NLS-1$
		displayPatternText = new Text(displayPatternComposite,SWT.BORDER |SWT.SINGLE);
		displayPatternText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Every change, whether typed or set by code, is copied and revalidated, so
				// getEventDisplayPattern reflects the field's text.
				fEventDisplayPattern = ((Text)e.getSource()).getText();
				validateDialog();
			}			
		});
		displayPatternText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// A new check button starts unticked, so the pattern label and field start disabled until
		// an event selection or the user changes the box.
		boolean checked = customizeDisplayPatternButton.getSelection();
		displayPatternLabel.setEnabled(checked);
		displayPatternText.setEnabled(checked);
		
		return composite;
	}

	/**
	 * Preselects the given item's event only after super.createContents, because only then do the
	 * tree, key list, pattern controls and OK button all exist. The selection listener then loads
	 * that event's keys and stored pattern.
	 */
	protected Control createContents(Composite parent) {
		Control result = super.createContents(parent);
		if(initialSelection != null){
			fEventFilterViewer.setSelection(new StructuredSelection(new ClassCodeContainer(initialSelection.eventClass,initialSelection.eventCode)),true);
		}
		return result;
	}

	/**
	 * Keeps the checkbox state and the enabled state of the label and text in step. Callers that
	 * untick it must also call updateDisplayPatternString if they want the default shown.
	 */
	private void setDisplayPatternEnablement(boolean enabled){
		customizeDisplayPatternButton.setSelection(enabled);
		displayPatternLabel.setEnabled(enabled);
		displayPatternText.setEnabled(enabled);
	}
	/**
	 * Linear search by class and code that returns the first match, or null if none; every element
	 * is cast to EventLabelItem.
	 */
	private EventLabelItem getPreviouslyDefinedEventLabel(ClassCodeContainer cc){
		for (Iterator it = currentEventLabelList.iterator(); it.hasNext();) {
			EventLabelItem item = (EventLabelItem) it.next();
			if(cc.getClassID() == item.eventClass&& cc.getCodeID() == item.eventCode){
				return item;
			}
		}
		return null;
	}
	protected Control createButtonBar(Composite parent){
		Control control = super.createButtonBar(parent);
		// OK starts disabled because nothing is selected yet; within this class, validateDialog is
		// the only place that enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return control;
	}
	
	/**
	 * Writes the generated pattern only while the custom box is unticked and an event is selected,
	 * so a typed custom pattern is never overwritten here.
	 */
	private void updateDisplayPatternString(){
		if(!customizeDisplayPatternButton.getSelection() && !fEventFilterViewer.getSelection().isEmpty()){
			IStructuredSelection selection = (IStructuredSelection)fEventFilterViewer.getSelection();
			ClassCodeContainer classCodeContainer = (ClassCodeContainer)selection.getFirstElement();
			displayPatternText.setText(getDefaultDisplayPatternString(classCodeContainer));
		}
	}
	/**
	 * The result depends on the current fEventKeys, so callers must update fEventKeys before
	 * asking for the default.
	 */
	private String getDefaultDisplayPatternString(ClassCodeContainer classCodeContainer){
		return EventLabelManager.getEventLabelManager().getDefaultDisplayPattern(classCodeContainer.getClassID(),classCodeContainer.getCodeID(),fEventKeys);
	}
	/**
	 * Checks run in order and the first failure wins: no selection, no keys without a custom
	 * pattern, an empty custom pattern, then a class-only node. Example: a class-only node with
	 * custom pattern "x" passes the first three checks and fails the last.
	 */
	private void validateDialog(){
		
		String errorString = null;
		ISelection eventSelection = fEventFilterViewer.getSelection();
		if(eventSelection.isEmpty()){
			errorString = "You must select an event type."; //$NON-NLS-1$
		} else if(!customizeDisplayPatternButton.getSelection() && fEventKeyList.getCheckedElements().length == 0){
			errorString = "You must select at least one data key if are not going to provide a custom display pattern."; //$NON-NLS-1$
		} else if(customizeDisplayPatternButton.getSelection() && displayPatternText.getText().length() == 0){
			errorString = "You must provide a display pattern."; //$NON-NLS-1$
		} else if(!((ClassCodeContainer)((IStructuredSelection)eventSelection).getFirstElement()).isClassValid()
				|| !((ClassCodeContainer)((IStructuredSelection)eventSelection).getFirstElement()).isCodeValid()){
			// A class node alone names no event, even with a custom pattern.
			errorString = "You must select an event type."; //$NON-NLS-1$
		}
		getButton(IDialogConstants.OK_ID).setEnabled(errorString == null);
		// A null error message clears the error banner, so the normal or warning message shows
		// again.
		setErrorMessage(errorString);

	}
	/**
	 * Right-hand panel: a check-box table whose input is a String array of keys, each shown as its
	 * toString text.
	 */
	protected Composite createEventDataPanel(Composite parent){
		Composite group = new Composite(parent,SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		Label label = new Label(group,SWT.NONE);
		label.setText("Select event data keys:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fEventKeyList = CheckboxTableViewer.newCheckList(group, SWT.MULTI|SWT.CHECK| SWT.BORDER);
	  	fEventKeyList.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
	  	fEventKeyList.setLabelProvider(new LabelProvider());
	  	fEventKeyList.setContentProvider(new ArrayContentProvider());
	  	return group;
	}
	/**
	 * Left-hand panel: a filter text above the event tree. The sorter also holds the filter
	 * pattern, and hookupFilterUpdate does nothing unless the sorter is a
	 * UserFilteredViewerSorter.
	 */
	protected Composite createEventFilterPanel(Composite parent) {
		Composite group = new Composite(parent,SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, true);
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		Label label = new Label(group,SWT.NONE);
		label.setText("Select an event type:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text text = new Text(group,SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(FILTER_ME_TEXT);
		// The placeholder is preselected, so the first keystroke replaces it.
		text.selectAll();
		fEventFilterViewer = new TreeViewer(group,SWT.BORDER);
		fEventFilterViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Hash lookup matches tree items by the elements' equals and hashCode, which
		// createContents relies on when it selects a newly built ClassCodeContainer.
		fEventFilterViewer.setUseHashlookup(true);
		classCodeLabelProvider = new ClassCodeLabelProvider(fEventProvider);
		UserFilteredViewerSorter viewerSorter = new UserFilteredViewerSorter();
		fEventFilterViewer.setLabelProvider(classCodeLabelProvider);
		fEventFilterViewer.setSorter(viewerSorter);
		fEventFilterViewer.setContentProvider(new ClassCodeTreeContentProvider(1));
		fEventFilterViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		hookupFilterUpdate(text, fEventFilterViewer);
		
		return group;
	}
	

	/**
	 * On each filter edit, the text is trimmed, and empty or placeholder text counts as no filter.
	 * The pattern goes to the sorter and the highlight filter goes to the label provider. The
	 * viewer is then refreshed with redraw off and the tree is scrolled to the top.
	 */
	protected void hookupFilterUpdate(final Text text, final StructuredViewer viewer) {

		text.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				
				String string = text.getText().trim();
				boolean isEmpty = (string == null) || (string.length() == 0) || string.equals(FILTER_ME_TEXT);

				ViewerSorter sorter = viewer.getSorter();
				if (!(sorter instanceof UserFilteredViewerSorter))
					return;
				UserFilteredViewerSorter filteredSorter = (UserFilteredViewerSorter) sorter;

				filteredSorter.setPattern(isEmpty ? null : string);

				IBaseLabelProvider blp = viewer.getLabelProvider();
				if (blp instanceof IHighlightLabelProviderExtension) {
					IHighlightLabelProviderExtension hlp = (IHighlightLabelProviderExtension) blp; 
					if (isEmpty)
						hlp.setHighlightFilter(null, null);
					else
						hlp.setHighlightFilter(viewer, filteredSorter.getViewerFilter());
				}
					
				// Redraw is suspended around the refresh and the scroll reset so the tree repaints
				// only once.
				viewer.getControl().setRedraw(false);
				viewer.refresh(true);

				if (viewer instanceof TreeViewer) {
					ScrollBar bar = ((TreeViewer)viewer).getTree().getVerticalBar();
					if (bar != null) {
						bar.setSelection(0);
					}
				}
					
				viewer.getControl().setRedraw(true);

			}

		});

	}
	/**
	 * Size and position are stored in the UI plugin's dialog settings.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		return SystemProfilerUIPlugin.getDefault().getDialogSettings();
	}
	
	/**
	 * Class and code of the last node with both a valid class and code; 0 if no such node was ever
	 * selected.
	 */
	public int getEventClass() {
		return fEventClass;
	}

	public int getEventCode() {
		return fEventCode;
	}

	/**
	 * Null if no event was ever selected; otherwise the checked or restored keys.
	 */
	public String[] getEventKeys() {
		return fEventKeys;
	}
	
	/**
	 * Text of the pattern field at its last change; null if it never changed.
	 */
	public String getEventDisplayPattern(){
		return fEventDisplayPattern;
	}
}
