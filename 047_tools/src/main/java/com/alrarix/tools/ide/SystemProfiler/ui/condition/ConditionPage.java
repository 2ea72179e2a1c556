/*
 * A wizard page for defining a trace condition: a name, an event class and code, optional per-key
 * event property values, and a set of trace elements. When the controls are first built,
 * fillEventCombo fetches unique event headers through the provider's UniqueEventProcessor under a
 * progress dialog and groups their codes by class in fEventClasses. In both combos index 0 means
 * "all", and a higher index maps into the key or list order of fEventClasses. Picking a class
 * refills the code combo, and picking a code rebuilds the details area, whose combos write into
 * fEventProperties. The getters read the widgets, so createControl must have run before they are
 * called.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventDataInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class ConditionPage extends WizardPage {
	
	/**
	 * Supplies the trace elements, the processor manager, the data interpreter and the event name
	 * properties used throughout the page.
	 */
	ITraceEventProvider fEventProvider;
	/**
	 * Names of other conditions; checkNameValidity rejects any case-insensitive match except the
	 * name stored in fCurrentConditionName.
	 */
	String[] fExistingNames;
	
	/**
	 * Null for a new condition, which makes createControl generate a default name and turns off
	 * the self-exclusion in checkNameValidity.
	 */
	String fCurrentConditionName;
	Text fTextConditionName;
	
	/**
	 * Values of the condition being edited, used only to prefill detail combos while the selected
	 * class and code equal fCurrentEventClass and fCurrentEventCode.
	 */
	Properties fCurrentEventProperties;
	/**
	 * Reset to null on every details rebuild, and left null when no interpreter accepts the
	 * selected event, so getEventProperties can return null.
	 */
	Properties fEventProperties;
	
	/**
	 * Event class mapped to an ArrayList of its codes in header order; every lookup re-reads
	 * keySet, relying on the unchanged map giving the same order that filled the class combo.
	 */
	HashMap fEventClasses;
	
	Combo fComboEventClass;
	Combo fComboEventCode;
	/**
	 * -1 means no class or code was given, as the new-condition constructor sets.
	 */
	int fCurrentEventClass;
	int fCurrentEventCode;

	Button fButAllElements;

	CheckboxTreeViewer fTreeViewer;
	
	Group detailsGroup;
	
	/**
	 * Elements to pre-check in the tree; null means all elements are selected.
	 */
	ITraceElement[] fCurrentElements;
	/**
	 * Kept so that the progress dialog in fillEventCombo only runs while this is still null.
	 */
	int[] fEventHeaders;
	
	/**
	 * Shared by all instances and resolved on the first fillEventCombo call.
	 */
	static Class uniqueEventProcessorClass;	// lazily resolved UniqueEventProcessor class

	/**
	 * Root composite that sets the page title and message when built and caps its preferred size
	 * at half the screen in each dimension, e.g. 1200x400 on a 1920x1080 display becomes 960x400.
	 */
	static class RestrictedComposite extends Composite {
		
		final ConditionPage conditionPage;
		
		public RestrictedComposite (ConditionPage page, Composite parent, int flags) {
			super (parent, flags);
			conditionPage = page;
			page.setMessage("Select event and elements for condition");
			page.setTitle("Trace Condition Definition");
		}
		public Point computeSize (int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize (wHint, hHint, changed);
			Rectangle screen = Display.getCurrent().getBounds();
			if (pt.x > screen.width/2) pt.x = screen.width/2;
			if (pt.y > screen.height/2) pt.y = screen.height/2;
			return pt;
		}
	}
	
	public ConditionPage(String[] existingConditionNames, ITraceEventProvider provider, String pageName) {
		super(pageName);
		fEventProvider = provider;
		fCurrentConditionName = null;
		fExistingNames = existingConditionNames;
		fCurrentEventCode = -1;
		fCurrentEventClass = -1;
		fCurrentElements = null;
	}
	
	/**
	 * Editing constructor; fEventProvider is assigned before extractElementsFromIDs because that
	 * method reads the provider's element manager.
	 */
	public ConditionPage(String conditionName, 
			String[] existingConditionNames, 
			int eventClass,
			int eventCode,
			String[] elementIDs,
			Properties currentProperties,
			ITraceEventProvider provider,
			String pageName) {
		super(pageName);
		fEventProvider = provider;
		fCurrentEventProperties = currentProperties;
		fCurrentConditionName = conditionName;
		fExistingNames = existingConditionNames;
		fCurrentEventClass = eventClass;
		fCurrentEventCode = eventCode;
		extractElementsFromIDs(elementIDs);
	}
	
	/**
	 * Keeps, in element-manager order and at most once each, every element whose equals returns
	 * true for one of the ids; null ids give null, which createControl treats as "all elements".
	 */
	protected void extractElementsFromIDs (String[] ids) {
		if (ids != null) {
			ArrayList selectedElements = new ArrayList();
			ITraceElement[] allElements = fEventProvider.getTraceElementManager().getAllElements();
			for (int j = 0; j < allElements.length; j++) {
				for (int i = 0; i < ids.length; i++) {
					if (allElements[j].equals(ids[i])) {
						selectedElements.add(allElements[j]);
						break;
					}
				}
			}
			fCurrentElements = (ITraceElement[])selectedElements.toArray(new ITraceElement[0]);
		} else {
			fCurrentElements = null;
		}
	}

	/**
	 * Builds the condition name field, the event class/code selection,
	 * the event details area and the element selection tree.
	 */
	public void createControl(Composite parent) {
		
		Composite group = new RestrictedComposite (this, parent, SWT.NONE);
		group.setLayout (new GridLayout(1, false));
		group.setLayoutData (new GridData(GridData.FILL_BOTH));
		
		// Tries Condition0, Condition1 and so on until checkNameValidity passes, e.g. existing
		// names condition0 and CONDITION1 give Condition2; failed attempts leave an error message
		// that the next isPageComplete clears.
		String newName = fCurrentConditionName;
		if (newName == null) {
			int i = 0;
			for (;;) {
				newName = new StringBuffer("Condition").append(i).toString();
				if (checkNameValidity(newName)) {
					break;
				}
				i++;
			}
			
		}
		Composite nameGroup = new Composite (group, SWT.NONE);
		nameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameGroup.setLayout(new GridLayout(2, false));
		Label lbl = new Label(nameGroup, SWT.NONE);
		lbl.setText("Name:");
		fTextConditionName = new Text(nameGroup, SWT.BORDER);
		fTextConditionName.setText(newName);
		fTextConditionName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Every keystroke makes the container re-run isPageComplete and refresh its message and
		// buttons.
		fTextConditionName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageMessage();
			}});

		Group eventGroup = new Group(group, SWT.NONE);
		eventGroup.setLayout(new GridLayout(4, false));
		eventGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		eventGroup.setText("Event Selection");
		
		lbl = new Label(eventGroup, SWT.NONE);
		lbl.setText("Class:");
		
		fComboEventClass = new Combo(eventGroup, SWT.READ_ONLY);
		fComboEventClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The code combo is refilled before updateEventDetails because that method reads the code
		// selection, which would otherwise still index the previous class.
		fComboEventClass.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				updateEventCodeCombo();
				updateEventDetails();
				updatePageMessage();
			}
		});
		
		lbl = new Label(eventGroup, SWT.NONE);
		lbl.setText("Code:");

		fComboEventCode = new Combo(eventGroup, SWT.READ_ONLY);
		fComboEventCode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fComboEventCode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				updateEventDetails();
				updatePageMessage();
			}
		});
		
		// May block in a progress dialog while headers are gathered; it runs before detailsGroup
		// exists, and updateEventDetails returns early while detailsGroup is null.
		fillEventCombo();

		detailsGroup = new Group (group, SWT.NONE);
		detailsGroup.setLayout(new GridLayout(1, false));
		detailsGroup.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		detailsGroup.setText("Event Details");
		// Placeholder child that updateEventDetails disposes on its first rebuild.
		lbl = new Label(detailsGroup, SWT.NONE);
		lbl.setText("   ");
				
		Group elementGroup = new Group(group, SWT.NONE);
		elementGroup.setLayout(new GridLayout(1, false));
		elementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		elementGroup.setText("Element Selection");
		
		fButAllElements = new Button(elementGroup, SWT.CHECK);
		fButAllElements.setText("Select all elements");
		fButAllElements.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The first of two listeners on this button hides the tree while "all elements" is
		// checked, because the checked tree items are then ignored by isPageComplete and
		// getSelectedElements.
		fButAllElements.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				if (fButAllElements.getSelection()) {
					fTreeViewer.getTree().setVisible(false);
				} else {
					fTreeViewer.getTree().setVisible(true);
				}
			}});
		fButAllElements.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent ev) {
				updatePageMessage();
			}});
		
		Tree tree = new Tree (elementGroup, SWT.BORDER | SWT.CHECK);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent ev) {
				updatePageMessage();
			}});
		
		fTreeViewer = new CheckboxTreeViewer(tree);
		fTreeViewer.setLabelProvider(new ElementLabelProvider());
		fTreeViewer.setContentProvider(new ElementContentProvider(0));
		fTreeViewer.setInput(fEventProvider);
		
		// With stored elements the tree is shown with them checked; a null list means the
		// condition covers all elements.
		if (fCurrentElements != null) {
			for (int i = 0; i < fCurrentElements.length; i++) {
				fTreeViewer.setChecked(fCurrentElements[i], true);
			}
			fButAllElements.setSelection(false);
			fTreeViewer.getTree().setVisible(true);
		} else {
			fButAllElements.setSelection(true);
			fTreeViewer.getTree().setVisible(false);
		}
		// Must follow creation of detailsGroup because it can call updateEventDetails, which
		// builds widgets inside that group.
		setEventComboDefaults();
		
		setControl(group);
	}
	
	/**
	 * Disposes the old detail widgets and, for a concrete class and code, lists one label and
	 * editable combo per key of the first interpreter that accepts the event; otherwise it shows a
	 * hint that details need a single event.
	 */
	protected void updateEventDetails() {
		fEventProperties = null;
		if (detailsGroup == null) return;
		
		Control[] kids = detailsGroup.getChildren();
		if (kids != null) {
			for (int i = 0; i < kids.length; i++) {
				kids[i].dispose();
			}
		}

		int event_class = getSelectedEventClass();
		int event_code = getSelectedEventCode();
		if (event_class != -1 && event_code != -1 && fEventProvider != null) {
			// Only the provider's one interpreter is consulted; the labeled break below stops
			// after the first interpreter that accepts the event.
			ITraceEventDataInterpreter interpreters[] = {fEventProvider.getTraceEventDataInterpreter()};
			
			if(interpreters == null || interpreters.length == 0) {
				Label lbl = new Label (detailsGroup, SWT.NONE);
				lbl.setText("No event interpreters installed.");
				lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				detailsGroup.layout();
				detailsGroup.getParent().layout();
				return;
			}
			
			ScrolledComposite sc = new ScrolledComposite (detailsGroup, SWT.V_SCROLL);
			sc.setLayoutData(new GridData(GridData.FILL_BOTH));
			Composite listing = new Composite (sc, SWT.NONE);
			listing.setLayout(new GridLayout(2, false));
			FOR_LOOP:
			for (int i = 0; i < interpreters.length; i++) {
				if (!interpreters[i].canInterpret(event_class, event_code)) continue;
				if (fEventProperties == null) {
					fEventProperties = new Properties();
				}
				String[] keys = interpreters[i].getEventKeys (event_class, event_code);
				for (int k = 0; k < keys.length; k++) {
					Label lbl = new Label (listing, SWT.NONE);
					lbl.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
					lbl.setText(keys[k]);
					
					// Each key starts with an empty value, so the returned properties contain
					// every key even if the user never touches its combo.
					fEventProperties.setProperty(keys[k], "");	// add a default value
					
					Combo combo = new Combo (listing, SWT.NONE);
					combo.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
					// The key is stored on the widget so the shared listener code can tell which
					// property the event belongs to.
					combo.setData("property", keys[k]);
					combo.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent ev) {
							try {
								Combo combo = (Combo) ev.getSource();
								String key = (String) combo.getData("property");
								fEventProperties.setProperty(key, combo.getText());
							} catch (Exception e) {
							}
						}
					});
					// The modify listener records typed text, while the selection listener covers
					// picks from the list.
					combo.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent ev) {
							try {
								Combo combo = (Combo) ev.getSource();
								String key = (String) combo.getData("property");
								fEventProperties.setProperty(key, combo.getText());
							} catch (Exception e) {
							}
						}});
					
					// Earlier values are restored only for the event the condition was loaded
					// with; any other event starts empty.
					if (fCurrentEventClass == event_class && fCurrentEventCode == event_code) {
						if (fCurrentEventProperties != null) {
							String value = fCurrentEventProperties.getProperty(keys[k]);
							if (value != null) {
								combo.setText(value);
							}
						}
					}
				}
				break FOR_LOOP;
			}
			sc.setContent(listing);
			sc.setExpandVertical(true);
			sc.setExpandHorizontal(true);
			detailsGroup.layout();
			detailsGroup.getParent().layout();
		} else {
				Label lbl = new Label (detailsGroup, SWT.NONE);
				lbl.setText("Details only available on single events.");
				lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				detailsGroup.layout();
				detailsGroup.getParent().layout();
		}
	}

	/**
	 * Selects the stored class and code by position: with key order [3, 7], class 7 is combo index
	 * 2, and with codes [1, 4] for it, code 4 is index 2. Unknown or -1 values fall back to the
	 * "All" entries without rebuilding details.
	 */
	protected void setEventComboDefaults() {
		if (fCurrentEventClass == -1 || fEventClasses == null) {
			fComboEventClass.select(0);
			fComboEventCode.select(0);
			return;
		}
		
		Integer[] ti = (Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		int classIndex = -1;
		for (int i = 0; i < ti.length; i++) {
			if (ti[i].intValue() == fCurrentEventClass) {
				fComboEventClass.select(i+1);
				classIndex = i;
				break;
			}
		}
		if (classIndex == -1) {
			fComboEventClass.select(0);
			fComboEventCode.select(0);
			return;
		}
		
		// Refills the code combo for the chosen class before selecting in it, since it still holds
		// the entries of the previous selection.
		updateEventCodeCombo();
		
		if (fCurrentEventCode == -1) {
			fComboEventCode.select(0);
			return;
		}
		
		ArrayList al = (ArrayList) fEventClasses.get(ti[classIndex]);
		for (int i = 0; i < al.size(); i++) {
			if (((Integer) al.get(i)).intValue() == fCurrentEventCode) {
				fComboEventCode.select(i+1);
				break;
			}
		}
		updateEventDetails();
	}

	/**
	 * Updates the event code combo
	 */
	protected void updateEventCodeCombo() {
		// Index 0 ("All Classes") only disables the code combo and keeps its entries; otherwise
		// the combo gets "All <class> Events" at index 0, then one name per code in list order,
		// built from the combined event header.
		int ev_class = -1;
		Integer[] ti;
		int index = fComboEventClass.getSelectionIndex();
		if (index != 0) {
			if (!fComboEventCode.isEnabled()) {
				fComboEventCode.setEnabled(true);
			}
			fComboEventCode.removeAll();
			
			ti = (Integer[])fEventClasses.keySet().toArray(new Integer[0]);
			ev_class = ti[index - 1].intValue();
			
			TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());

			
			fComboEventCode.add(new StringBuffer("All ")
								.append(nameInterpreter.getClassString(ev_class))
								.append(" Events").toString());
			
			ArrayList al = (ArrayList) fEventClasses.get(ti[index - 1]);
			for (int i = 0; i < al.size(); i++) {
				int header = TraceCodes.makeEventHeader(ev_class, ((Integer) al.get(i)).intValue());
				String str = nameInterpreter.getEventString(header);
				fComboEventCode.add(str); 
			}
			fComboEventCode.select(0);
			
		} else {
			fComboEventCode.setEnabled(false);
		}
	}

	/**
	 * Extracts the event information from the event provider,
	 * loads it into the combo box then selects the top item.
	 */
	private void fillEventCombo() {
		// "All Classes" sits at index 0, so the i-th key of fEventClasses lands at index i+1.
		fComboEventClass.add("All Classes");
		fComboEventClass.select(0);
		
		// first, retrieve the event headers
		IRunnableWithProgress runnable = new IRunnableWithProgress () {
			public void run (IProgressMonitor monitor) {
				ITraceEventProcessorManager manager = fEventProvider.getTraceEventProcessorManager ();
				// The class is resolved by name once and then reused from the static field.
				Class processorClass = ConditionPage.uniqueEventProcessorClass;
				if (processorClass == null) {
					try {
						processorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					ConditionPage.uniqueEventProcessorClass = processorClass;
				}
				UniqueEventProcessor processor = (UniqueEventProcessor) 
						manager.getDataProcessorByClass (processorClass, monitor);
				fEventHeaders = processor.getUniqueHeaders();			
			}
		};
		
		if (fEventHeaders == null) {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog (getShell ());
			try {
				// Runs in the UI thread (fork false) and lets the user cancel.
				dialog.run (false, true, runnable);
			} catch (Exception e1) {
				// On failure or cancellation fEventHeaders stays null, so fEventClasses is never
				// built and only the "All" entries remain.
				fEventHeaders = null;
			}
		}
		if (fEventHeaders == null) {
			return;
		}
		// dump the unique event headers into a map, grouped by event class.
		fEventClasses = new HashMap();
		for (int i = 0; i < fEventHeaders.length; i++) {
			Integer eventClass = new Integer(TraceCodes.getEventClass(fEventHeaders[i]));
			Integer eventCode = new Integer(TraceCodes.getEventCode(fEventHeaders[i]));
			ArrayList codes = (ArrayList) fEventClasses.get(eventClass);
			if (codes == null) {
				codes = new ArrayList();
				fEventClasses.put(eventClass, codes);
			}
			codes.add(eventCode);
		}
		// We fill the combo boxes
		TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());

		Integer[] ti = (Integer[]) fEventClasses.keySet().toArray(new Integer[0]);
		for (int i = 0; i < ti.length; i++) {
			fComboEventClass.add(nameInterpreter.getClassString(ti[i].intValue()));
		}
		
		// While "All Classes" is selected, the code combo holds only this entry.
		fComboEventCode.add("All Events");
	}
	
	/**
	 * Checks in this order: empty name, clash with another condition, forbidden characters; each
	 * failure sets an error message, and success leaves the current message in place.
	 */
	protected boolean checkNameValidity (String currentName) {
		String forbiddenChars = "()&|! .";
		if (currentName == null || currentName.length() == 0) {
			setErrorMessage ("Must enter in a condition name");
			return false;
		}
		if (fExistingNames != null) {
			for (int i = 0; i < fExistingNames.length; i++) {
				// Skips the entry matching the condition's own stored name, so editing "Cpu" may
				// keep "cpu", but renaming it to another existing name fails.
				if ((fCurrentConditionName == null) || !fExistingNames[i].equalsIgnoreCase(fCurrentConditionName)) {

					if (fExistingNames[i].equalsIgnoreCase(currentName)) {
						setErrorMessage ("Condition name conflicts with existing condition");
						return false;
					}
				}
			}
		}
		// Characters are tested in the order of forbiddenChars, so "a b.c" is reported for the
		// space before the dot.
		for (int i = 0; i < forbiddenChars.length(); i++) {
			if (currentName.indexOf(forbiddenChars.charAt(i)) != -1) {
				setErrorMessage (new StringBuffer ("Invalid character ")
					.append(forbiddenChars.charAt(i)).append (", can't use ")
					.append (forbiddenChars).toString());
				return false;
			}
		}
		return true;
	}
	
	public boolean isPageComplete () {
		String condName = fTextConditionName.getText().trim();

		// Clears any earlier error first, so a message stays only if one of the checks below fails
		// again.
		setErrorMessage (null);
		if (!checkNameValidity (condName)) {
			return false;
		}

		if (fButAllElements.getSelection()) {
			return true;
		}
		Object[] os = fTreeViewer.getCheckedElements();
		if (os == null || os.length == 0) {
			setErrorMessage ("You must select at least one element"); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	/**
	 * Returns -1 if either combo is on its "All" entry; otherwise code index n maps to element n-1
	 * of the selected class's list.
	 */
	public int getSelectedEventCode () {
		int ev_class = -1;
		int ev_code = -1;
		int index = fComboEventClass.getSelectionIndex();
		if (index == 0) {
			return -1;
		}
		Integer[] ti = (Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		ev_class = ti[index - 1].intValue();
		
		index = fComboEventCode.getSelectionIndex();
		if (index == 0) {
			return -1;
		}
		ArrayList al = (ArrayList) fEventClasses.get(new Integer(ev_class));
		ev_code = ((Integer)al.get(index - 1)).intValue();
		return ev_code;
	}
	
	public int getSelectedEventClass() {
		int ev_class = -1;
		int index = fComboEventClass.getSelectionIndex();
		if (index == 0) {
			return -1;
		}
		// Index n of the class combo maps to key n-1 in keySet order.
		Integer[] ti = (Integer[])fEventClasses.keySet().toArray(new Integer[0]);
		ev_class = ti[index - 1].intValue();
		
		return ev_class;
	}
	
	/**
	 * Returns null for "all elements"; otherwise each checked element plus all of its descendants,
	 * depth-first and without duplicates, e.g. checked P (children A, B) and checked A give [P, A,
	 * B].
	 */
	public ITraceElement[] getSelectedElements() {
		if (fButAllElements.getSelection()) return null;
		Object[] os = fTreeViewer.getCheckedElements();
		ArrayList elements = new ArrayList();
		for (int i = 0; i < os.length; i++) {
			ITraceElement el = (ITraceElement) os[i];
			addElement (elements, el);
		}
		return (ITraceElement[])elements.toArray(new ITraceElement[elements.size()]);
	}

	/**
	 * Null until an interpreter accepts a selected event, and again after each rebuild for an
	 * event no interpreter accepts.
	 */
	public Properties getEventProperties() {
		return fEventProperties;
	}

	/**
	 * Adds el if absent, then recurses into every child; the recursion continues even when el was
	 * already present.
	 */
	private void addElement(ArrayList al, ITraceElement el) {
		if (!al.contains(el)) al.add(el);
		ITraceElement[] kids = el.getChildren();
		if (kids != null && kids.length > 0) {
			for (int i = 0; i < kids.length; i++) {
				addElement(al, kids[i]);
			}
		}
	}

	public String getConditionName() {
		return fTextConditionName.getText().trim();
	}

	/**
	 * Makes the container re-query isPageComplete, which also updates the error message shown on
	 * this page.
	 */
	protected void updatePageMessage () {
		getContainer().updateMessage();
		getContainer().updateButtons();

	}
}
