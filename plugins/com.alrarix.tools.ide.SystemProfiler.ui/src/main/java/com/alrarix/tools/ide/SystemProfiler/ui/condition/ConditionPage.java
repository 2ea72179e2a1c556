/*
 * A wizard page for defining a trace condition: the user gives it a name, picks an event class and
 * code, fills in per-key detail values and chooses trace elements. The constructor stores the
 * starting values. When editing, it turns element IDs into elements. createControl builds the
 * widgets, and fillEventCombo loads the unique event headers into name-sorted class and code
 * tables. setEventComboDefaults then maps the stored class and code onto combo entries, and
 * updateEventDetails rebuilds the key/value editor for the chosen event. In both combos entry 0
 * means "all" and maps to -1, while entry i+1 maps to table row i.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
	 * Caps the preferred size at half the screen in each direction; for example, a wanted 1200x400
	 * on a 1920x1080 display becomes 960x400. Its constructor also sets the enclosing page's title
	 * and message.
	 */
	class RestrictedComposite extends Composite {
		public RestrictedComposite(Composite parent, int style) {
			super(parent, style);
			setMessage("Select event and elements for condition");
			setTitle("Trace Condition Definition");
		}
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize(wHint,hHint,changed);
			Rectangle screen = Display.getCurrent().getBounds();
			if (pt.x > (screen.width / 2)) {
				pt.x = (screen.width / 2);
			}
			if (pt.y > (screen.height / 2)) {
				pt.y = (screen.height / 2);
			}
			return pt;
		}
	}
	
	ITraceEventProvider fEventProvider;

	/**
	 * Names already in use; checkNameValidity rejects a match to any of these, ignoring case,
	 * except the name of the condition being edited.
	 */
	String[] fExistingNames;
	String fCurrentConditionName;

	Text fTextConditionName;

	/**
	 * Values supplied by the caller; they prefill the detail fields only while the selected class
	 * and code equal the starting ones.
	 */
	Properties fCurrentEventProperties;
	/**
	 * Rebuilt on every call to updateEventDetails; it stays null when "all" is selected in either
	 * combo or no data extractor exists.
	 */
	Properties fEventProperties;
	/**
	 * Sorted by class name; row i is shown at class combo index i+1.
	 */
	NameMapping[] fClassMapping;
	/**
	 * Row i holds the codes of fClassMapping[i], sorted by name; code j is shown at code combo
	 * index j+1.
	 */
	NameMapping[][] fEventMapping;
	Combo fComboEventClass;
	Combo fComboEventCode;
	int fCurrentEventClass;
	int fCurrentEventCode;
	Button fButAllElements;
	CheckboxTreeViewer fTreeViewer;
	Group detailsGroup;
	
	/**
	 * Null means "all elements", which checks the "Select all elements" box.
	 */
	ITraceElement[] fCurrentElements;
	
	/**
	 * Raw event headers; TraceCodes splits each one into a class and a code.
	 */
	int[] fEventHeaders;
	
	
	class NameMapping {
		public int fId;
		public String fName;
		public NameMapping(int id, String name) {
			fId = id;
			fName = name;
		}
	}
	
	/**
	 * Orders by display name; a cast failure or null name throws inside the try and yields -1.
	 */
	class NameMappingComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			try {
				NameMapping m0 = (NameMapping) o1;
				NameMapping m1 = (NameMapping) o2;
				return m0.fName.compareTo(m1.fName);
			} catch(Exception ex) {
				return -1;
			}
		}
	}

	/**
	 * Starting values are all -1 or null, so createControl generates a fresh name, selects "All
	 * Classes" and checks "Select all elements".
	 */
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
	 * Converts the element IDs straight away, so the provider must be non-null whenever elementIDs
	 * is non-null.
	 */
	public ConditionPage(String conditionName, String[] existingConditionNames, int eventClass, int eventCode, String[] elementIDs, Properties currentProperties, ITraceEventProvider provider, String pageName) {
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
	 * Keeps elements in the provider's order, and each element is added at most once because of
	 * the break. Each element is compared to each ID with the element's own equals against a
	 * String. A non-null list with no matches gives an empty array, which still turns off "select
	 * all".
	 */
	protected void extractElementsFromIDs(String[] ids) {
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
			fCurrentElements = (ITraceElement[]) selectedElements.toArray(new ITraceElement[0]);
		} else {
			fCurrentElements = null;
		}
	}
	
	public void createControl(Composite parent) {
		
		Composite group = new RestrictedComposite(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Tries "Condition0", "Condition1", and so on until checkNameValidity accepts one; with
		// existing names {"Condition0", "condition1"} it settles on "Condition2", since the check
		// ignores case.
		String newName = fCurrentConditionName;
		if (newName == null) {
			for (int i = 0;; i++) {
				newName = "Condition" + i;
				if (checkNameValidity(newName)) {
					break;
				}
			}
		}
		
		Composite nameGroup = new Composite(group, SWT.NONE);
		nameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameGroup.setLayout(new GridLayout(2, false));
		
		Label lbl = new Label(nameGroup, SWT.NONE);
		lbl.setText("Name:");
		
		fTextConditionName = new Text(nameGroup, SWT.BORDER);
		fTextConditionName.setText(newName);
		fTextConditionName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each keystroke re-runs the page completeness check, which shows any name error at once.
		fTextConditionName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageMessage();
			}
		});
		
		Group eventGroup = new Group(group, SWT.NONE);
		eventGroup.setLayout(new GridLayout(4, false));
		eventGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		eventGroup.setText("Event Selection");
		
		lbl = new Label(eventGroup, SWT.NONE);
		lbl.setText("Class:");
				
		fComboEventClass = new Combo(eventGroup,
				SWT.READ_ONLY);
		fComboEventClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The codes must be rebuilt before the details, because updateEventDetails reads the code
		// combo through getSelectedEventCode.
		fComboEventClass.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				updateEventCodeCombo();
				updateEventDetails();
				updatePageMessage();
			}
		});
		
		lbl = new Label(eventGroup, SWT.NONE);
		lbl.setText("Code:");
		
		fComboEventCode = new Combo(eventGroup,
		SWT.READ_ONLY);
		fComboEventCode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fComboEventCode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				updateEventDetails();
				updatePageMessage();
			}
		});
		
		// Builds fClassMapping and fEventMapping, which setEventComboDefaults at the end of this
		// method depends on.
		fillEventCombo();
		
		SashForm sash = new SashForm(group, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		// choose event specifics level
		detailsGroup = new Group(sash, SWT.NONE);
		detailsGroup.setLayout(new GridLayout(1, false));
		detailsGroup.setText("Event Details");

		lbl = new Label(detailsGroup, SWT.NONE);
		lbl.setText("   ");
				
		// choose element section
		Group elementGroup = new Group(sash, SWT.NONE);
		elementGroup.setLayout(new GridLayout(1, false));
		elementGroup.setText("Element Selection");
		// Gives the element tree twice the height of the details area.
		sash.setWeights(new int[] {1, 2});
		
		// add all elements button
		fButAllElements = new Button(elementGroup, SWT.CHECK);
		fButAllElements.setText("Select all elements");
		fButAllElements.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Hides the tree while all elements are selected, since individual checks are then ignored
		// by getSelectedElements and isPageComplete.
		fButAllElements.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				if (fButAllElements.getSelection()) {
					fTreeViewer.getTree().setVisible(false);
				} else {
					fTreeViewer.getTree().setVisible(true);
				}
			}
		});
		fButAllElements.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				updatePageMessage();
			}
		});
		
		// create tree for elements
		Tree tree = new Tree(elementGroup, SWT.CHECK | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// In an SWT.CHECK tree, ticking a box also fires a selection event, so checking elements
		// re-evaluates completeness.
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				updatePageMessage();
			}
		});
		
		fTreeViewer = new CheckboxTreeViewer(tree);		
		fTreeViewer.setLabelProvider(new ElementLabelProvider());
		fTreeViewer.setContentProvider(new ElementContentProvider(0));
		fTreeViewer.setInput(fEventProvider);
		
		// When editing, restores the saved elements; otherwise the page starts with every element
		// selected.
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
		
		// Runs last because it may call updateEventDetails, which needs detailsGroup to exist.
		setEventComboDefaults();
		setControl(group);
	}
	
	/**
	 * Removes the previous detail widgets first, so repeated class or code changes never stack
	 * editors.
	 */
	protected void updateEventDetails() {
		fEventProperties = null;
		// Guards calls made before createControl has built the group.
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
			// we have class and code, do details
			TraceEvent pretendEvent = new TraceEvent(event_class, event_code, 0, 0L, 0L, new byte[0], false, null, fEventProvider);
			IDataExtractor extractor = fEventProvider.getDataExtractionManager().getDataExtractor(pretendEvent);
			if (extractor == null) {
				// no interpreters available
				Label lbl = new Label(detailsGroup, SWT.NONE);
				lbl.setText("No event interpreters installed.");
				lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				detailsGroup.layout();
				detailsGroup.getParent().layout();
				return;
			}

			ScrolledComposite sc = new ScrolledComposite (detailsGroup, SWT.V_SCROLL);
			sc.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			Composite listing = new Composite(sc, SWT.NONE);
			listing.setLayout(new GridLayout(2, false));
						
			// make a grouping with blank strings for each key, fill in from current grouping if codes are the same
			if (fEventProperties == null) {
				fEventProperties = new Properties();
			}
			// Every key starts with an empty value, so the returned properties contain all keys
			// even if the user types nothing.
			String[] keys = extractor.getAllKeys(null);
			for (int k = 0; k < keys.length; k++) {
				Label lbl = new Label(listing, SWT.NONE);
				lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				lbl.setText(keys[k]);
				fEventProperties.setProperty(keys[k], "");
				Text combo = new Text(listing, SWT.BORDER);
				combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				combo.setData("property", keys[k]);
				combo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent ev) {
						try {
							Text lCombo = (Text) ev.getSource();
							String key = (String) lCombo.getData("property");
							fEventProperties.setProperty(key, lCombo.getText());
						} catch(Exception ex) {
							// ignore
						}
					}
				});				
				// Keeps fEventProperties in step with each edit; the key comes from the "property"
				// data set on the field.
				combo.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent ev) {
						try {
							Text lCombo = (Text) ev.getSource();
							String key = (String) lCombo.getData("property");
							fEventProperties.setProperty(key, lCombo.getText());
						} catch(Exception ex) {
							// ignore
						}
					}
				});
				
				// setText fires the modify listener above, so prefilled values also reach
				// fEventProperties.
				if ((fCurrentEventClass == event_class) && (fCurrentEventCode == event_code) && (fCurrentEventProperties != null)) {
					String value = fCurrentEventProperties.getProperty(keys[k]);
					if (value != null) {
						combo.setText(value);
					}
				}
			}

			// Lays out up through the sash and the page so the new rows get space.
			detailsGroup.layout();
			detailsGroup.getParent().layout();
			detailsGroup.getParent().getParent().layout();

			sc.setContent(listing);
			sc.setExpandVertical(true);
			sc.setExpandHorizontal(true);
			sc.setAlwaysShowScrollBars(true);
			// The minimum size is the listing's preferred size, so the vertical scrollbar takes
			// over when the keys do not fit.
			sc.setMinSize(listing.computeSize(-1,-1));
		} else {
			// need class and code
			Label lbl = new Label(detailsGroup, SWT.NONE);
			lbl.setText("Details only available on single events.");
			lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			detailsGroup.layout();
			detailsGroup.getParent().layout();
		}
	}
	
	
	/**
	 * Turns the stored class and code ids into combo indices with the +1 offset for "all". For
	 * example, if the stored class is fClassMapping[2].fId, class index 3 is selected. An unknown
	 * class falls back to "All Classes". An unknown code leaves the code combo at "All" from
	 * updateEventCodeCombo.
	 */
	protected void setEventComboDefaults() {
		if (fCurrentEventClass == -1) {
			fComboEventClass.select(0);
			fComboEventCode.select(0);
			return;
		} else {
			// find class in class listing
			int classIndex = -1;
			for (int i = 0; i < fClassMapping.length; i++) {
				if (fClassMapping[i].fId == fCurrentEventClass) {
					fComboEventClass.select(i + 1);
					classIndex = i;
					break;
				}
			}
			if (classIndex == -1) {
				// class not found
				fComboEventClass.select(0);
				fComboEventCode.select(0);
				return;
			}
			updateEventCodeCombo();
			if (fCurrentEventCode == -1) {
				fComboEventCode.select(0);
				return;
			} else {
				// check to see if code exists
				for (int i = 0; i < fEventMapping[classIndex].length; i++) {
					if (fEventMapping[classIndex][i].fId == fCurrentEventCode) {
						fComboEventCode.select(i + 1);
						break;
					}
				}
			}
			updateEventDetails();
		}
	}
	
	/**
	 * At "All Classes" the code combo is only disabled, so its old entries remain. Otherwise the
	 * combo is refilled with an "All <class> Events" entry followed by that class's codes in
	 * sorted order.
	 */
	protected void updateEventCodeCombo() {
		int index = fComboEventClass.getSelectionIndex();
		if (index == 0) {
			fComboEventCode.setEnabled(false);
		} else {
			int classIndex = index - 1;
			if (!fComboEventCode.isEnabled()) {
				fComboEventCode.setEnabled(true);
			}
			fComboEventCode.removeAll();
			fComboEventCode.add("All " + fClassMapping[classIndex].fName + " Events");
			for (int i = 0; i < fEventMapping[classIndex].length; i++) {
				fComboEventCode.add(fEventMapping[classIndex][i].fName);
				
			}
			fComboEventCode.select(0);
		}
	}

	/**
	 * Shows "All Classes" first so index 0 means any class; the class names appended later line up
	 * with fClassMapping rows.
	 */
	private void fillEventCombo() {
		fComboEventClass.add("All Classes");
		fComboEventClass.select(0);
		
		// Empty tables keep later loops and lookups working when no headers can be loaded.
		fClassMapping = new NameMapping[0];
		fEventMapping = new NameMapping[0][0];
		
		// first get the listing of valid trace headers.
		
		IRunnableWithProgress runnable =
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					if (fEventProvider != null) {
						fEventProvider.getTraceEventProcessorManager();
						
						UniqueEventProcessor processor =
							ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(UniqueEventProcessor.class, fEventProvider);						
						fEventHeaders = processor.getUniqueHeaders();
					}
				}
			};

		// Runs in the UI thread with cancel allowed, and only if the headers were not fetched
		// before. A failure or cancel leaves only "All Classes" to choose.
		if (fEventHeaders == null) {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			try {
				dialog.run(false, true, runnable);
			} catch(Exception ex) {
				fEventHeaders = null;
			}			
		}
		if (fEventHeaders == null) return;
		
		// Groups the event codes by class id, naming each code through the provider's interpreter.
		HashMap classToEventMap = new HashMap();
		NameMappingComparator comparator = new NameMappingComparator();
		
		ITraceEventNameInterpreter nameInterpreter = fEventProvider.createTraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
		// fill in tables
		
		for (int i = 0; i < fEventHeaders.length; i++) {
			// extract class, event code and add entry
			Integer eventClass = new Integer(TraceCodes.getEventClass(fEventHeaders[i]));
			ArrayList codes = (ArrayList) classToEventMap.get(eventClass);
			if (codes == null) {
				codes = new ArrayList();
				classToEventMap.put(eventClass, codes);
			}
			int eventCode = TraceCodes.getEventCode(fEventHeaders[i]);
			String name = nameInterpreter.getEventString(eventClass, eventCode);
			codes.add(new NameMapping(eventCode, name));
		}
		
		// Class rows come from the map keys, are named and then sorted. The codes are looked up by
		// id after sorting, so fEventMapping rows match the sorted classes.
		fClassMapping = new NameMapping[classToEventMap.size()];
		Integer[] ti = (Integer[]) classToEventMap.keySet().toArray(new Integer[0]);
		for (int i = 0; i < ti.length; i++) {
			fClassMapping[i] = new NameMapping(ti[i].intValue(), nameInterpreter.getClassString(ti[i]));
		}
		Arrays.sort(fClassMapping, comparator);
		fEventMapping = new NameMapping[fClassMapping.length][];
		for (int i = 0; i < fClassMapping.length; i++) {
			Integer eventClass = new Integer(fClassMapping[i].fId);
			ArrayList codes = (ArrayList) classToEventMap.get(eventClass);
			fEventMapping[i] = (NameMapping[]) codes.toArray( new NameMapping[ codes.size() ]);
			Arrays.sort(fEventMapping[i], comparator);
		}
		classToEventMap.clear();
		
		for (int i = 0; i < fClassMapping.length; i++) {
			fComboEventClass.add(fClassMapping[i].fName);
		}
		
		// Matches the initial "All Classes" selection before any class is chosen.
		fComboEventCode.add("All Events");
	}
	
	/**
	 * Sets an error message as a side effect. The rules are: the name must be non-empty; it must
	 * not match, ignoring case, an existing name other than the edited one; and it must contain no
	 * character from "()&|! .". For example, when editing "Foo" with {"Foo", "Bar"}, "foo" passes,
	 * "bar" conflicts and "a b" fails on the space.
	 */
	protected boolean checkNameValidity(String currentName) {
		String forbiddenChars = "()&|! .";
		if (currentName == null || currentName.length() == 0) {
			setErrorMessage("Must enter in a condition name");
			return false;
		}
		if (fExistingNames != null) {
			for (int i = 0; i < fExistingNames.length; i++) {
				if ((fCurrentConditionName == null) || !fExistingNames[i].equalsIgnoreCase(fCurrentConditionName)) {
					if (fExistingNames[i].equalsIgnoreCase(currentName)) {
						setErrorMessage("Condition name conflicts with existing condition");
						return false;
					}
				}
			}
		}
		for (int i = 0; i < forbiddenChars.length(); i++) {
			if (currentName.indexOf(forbiddenChars.charAt(i)) != -1) {
				setErrorMessage("Invalid character " + forbiddenChars.charAt(i) + ", can't use " + forbiddenChars);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears the error first, so a message left by an earlier failed check does not linger once
	 * the input becomes valid.
	 */
	public boolean isPageComplete() {
		String condName = fTextConditionName.getText().trim();
		setErrorMessage(null);
		if (!checkNameValidity(condName)) {
			return false;
		}
		if (fButAllElements.getSelection()) {
			return true;
		}
		Object[] os = fTreeViewer.getCheckedElements();
		if (os == null || os.length == 0) {
			setErrorMessage("You must select at least one element");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns -1 when either combo is at its "all" entry; otherwise both indices are reduced by
	 * one. For example, class index 2 and code index 3 give fEventMapping[1][2].fId.
	 */
	public int getSelectedEventCode() {
		int ev_code = -1;
		int index = fComboEventClass.getSelectionIndex();
		if (index == 0) {
			return -1;
		}
		int classIndex = index - 1;
		index = fComboEventCode.getSelectionIndex();
		if (index == 0) {
			return -1;
		}
		index--;
		ev_code = fEventMapping[classIndex][index].fId;
		return ev_code;
	}

	/**
	 * Returns -1 for "All Classes"; otherwise the id of row index-1 in the sorted class table.
	 */
	public int getSelectedEventClass() {
		int ev_class = -1;
		int index = fComboEventClass.getSelectionIndex();
		if (index == 0) {
			return -1;
		}
		int classIndex = index - 1;
		ev_class = fClassMapping[classIndex].fId;
		return ev_class;
	}


	/**
	 * Null stands for all elements. Otherwise the checked elements are returned together with all
	 * their descendants, with duplicates removed.
	 */
	public ITraceElement[] getSelectedElements() {
		if (fButAllElements.getSelection()) {
			return null;
		} else {
			Object[] os = fTreeViewer.getCheckedElements();
			
			ArrayList elements = new ArrayList();
			
			for (int i = 0; i < os.length; i++) {
				ITraceElement el = (ITraceElement) os[i];
				addElement(elements, el);
			}
			return (ITraceElement[]) elements.toArray(new ITraceElement[elements.size()]);
		}
	}
	
	/**
	 * Null until details have been built for one specific class and code.
	 */
	public Properties getEventProperties() {
		return fEventProperties;
	}
	/**
	 * Walks the tree depth-first, parent before children; contains uses equals, so an element
	 * reached twice is kept once.
	 */
	private void addElement(ArrayList al, ITraceElement el) {
		if (!al.contains(el)) {
			al.add(el);
		}
		ITraceElement[] kids = el.getChildren();
		if (kids == null || kids.length <=0) {
			return;
		}
		for (int i = 0; i < kids.length; i++) {
			addElement(al, kids[i]);
		}
	}
	
	public String getConditionName() {
		return fTextConditionName.getText().trim();
	}

	/**
	 * updateButtons makes the wizard container call isPageComplete again, which refreshes both the
	 * error message and the buttons.
	 */
	protected void updatePageMessage() {
		getContainer().updateMessage();
		getContainer().updateButtons();
	}
}
