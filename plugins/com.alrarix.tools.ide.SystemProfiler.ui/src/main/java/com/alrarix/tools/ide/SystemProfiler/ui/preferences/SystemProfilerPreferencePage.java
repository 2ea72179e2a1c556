/*
 * Builds a workbench preference page that edits the profiler's UI settings through JFace field
 * editors bound to the plug-in's preference store. init attaches that store and rewrites a stored
 * repair location of "prompt" to "inplace". createContents then builds each editor in its own
 * composite and loads it through initEditor, which binds it to the store set in init. The two
 * integer editors drive page validity through a shared listener, and the repair behaviour editor
 * enables or disables the repair location editor. performDefaults reloads defaults into every
 * editor, and performOk stores them all, but refuses while either number is invalid.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.preferences;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;

import java.util.Collection;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Allows the user to perform various operations on Trace Preferences
 *
 */
public class SystemProfilerPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Kept as fields so that performDefaults and performOk can reach each editor after
	 * createContents has built it.
	 */
	IntegerFieldEditor fMaxSearchResults;
	IntegerFieldEditor fMaxTraceLogResults;
	RadioGroupFieldEditor fRepairBehaviour;
	RadioGroupFieldEditor fRepairLocation;
	RadioGroupFieldEditor fElementLabels;
	RadioGroupFieldEditor fPerspectiveSwitch;
	RadioGroupFieldEditor fOpenTracePostLogging;
	ComboFieldEditor fDefaultPane;
	BooleanFieldEditor fShowPreviouslyOpenedPane;
	
	/**
	 * Called when preference page is opened.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(SystemProfilerUIPlugin.getDefault().getPreferenceStore());

		// The repair location editor offers only the values "inplace" and "notinplace", so a
		// stored "prompt" is replaced before any editor loads; otherwise no radio button would
		// match the stored value.
		if ("prompt".equals(getPreferenceStore().getString("com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION"))) { //$NON-NLS-1$ //$NON-NLS-2$
			getPreferenceStore().setValue("com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION", "inplace"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Called when preference pane is created.
	 *  @param parent Parent object of preference pane
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Root composite with one column; each group of editors below gets its own full-width
		// child composite, so the groups stack vertically.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setLayout(new GridLayout(1,false));
		
		Composite tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,true));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fMaxSearchResults = new IntegerFieldEditor(
				"com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS", //$NON-NLS-1$
				"Maximum Search Results", //$NON-NLS-1$
				tcomp);
		initEditor(fMaxSearchResults);

		fMaxTraceLogResults = new IntegerFieldEditor(
				"com.alrarix.tools.ide.SystemProflier.ui.MAXTRACELOGRESULTS", //$NON-NLS-1$
				"Maximum Trace Log Entries", //$NON-NLS-1$
				tcomp);
		initEditor(fMaxTraceLogResults);
		// OK is enabled only while both fields hold valid numbers.
		IPropertyChangeListener validityListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (FieldEditor.IS_VALID.equals(event.getProperty()))
					setValid(fMaxSearchResults.isValid() && fMaxTraceLogResults.isValid());
			}
		};
		// A field editor holds a single property change listener, so both integer editors share
		// this one instance.
		fMaxSearchResults.setPropertyChangeListener(validityListener);
		fMaxTraceLogResults.setPropertyChangeListener(validityListener);

		tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,false));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Three columns place the three choices in one row. The final true wraps them in a group
		// box, and that box's radio control later hosts the repair location editor.
		fRepairBehaviour = new RadioGroupFieldEditor(
			"com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR", //$NON-NLS-1$
			"Log File Repair", //$NON-NLS-1$
			3,
			new String[][]{ 
			  { "Never",  //$NON-NLS-1$
			    "never" }, //$NON-NLS-1$
			  { "Always",  //$NON-NLS-1$
			    "always" }, //$NON-NLS-1$
			  { "Prompt",  //$NON-NLS-1$
			    "prompt" } }, //$NON-NLS-1$
			tcomp
		,true);
		// Selecting "never" disables the repair location editor, and any other value enables it.
		// This reacts only to changes made after creation; the starting state is set separately
		// once both editors have loaded.
		fRepairBehaviour.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue().equals("never")) { //$NON-NLS-1$
					fRepairLocation.setEnabled(false, null);
				} else {
					fRepairLocation.setEnabled(true, null);
				}
			}
		});

		// Nests the repair location editor inside the repair behaviour group. A span of 3 lets it
		// cover the whole row of that group's three-column grid.
		tcomp = new Composite(fRepairBehaviour.getRadioBoxControl(tcomp), SWT.NONE);
		tcomp.setLayout(new GridLayout(1,false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		tcomp.setLayoutData(gd);

		fRepairLocation = new RadioGroupFieldEditor(
			"com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION", //$NON-NLS-1$
			"Repaired Output File", //$NON-NLS-1$
			2,
			new String[][]{
			{ "In-place",  //$NON-NLS-1$
			  "inplace" }, //$NON-NLS-1$
			{ "New location",  //$NON-NLS-1$
			  "notinplace" } }, //$NON-NLS-1$
			tcomp
		,true);

		initEditor(fRepairBehaviour);
		initEditor(fRepairLocation);
		// The starting enabled state comes from the stored behaviour string. For example, a stored
		// "never" disables the location editor, while "always" or "prompt" enable it.
		fRepairLocation.setEnabled(!"never".equals(getPreferenceStore().getString("com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR")), null); //$NON-NLS-1$ //$NON-NLS-2$

		tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,true));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Stores one of "name", "id" or "name-id" under this key, shown as three radio buttons in
		// a group box.
		fElementLabels = new RadioGroupFieldEditor(
				"com.alrarix.tools.ide.SystemProfiler.ownerLabel", //$NON-NLS-1$
				"Event Owner Label Format", //$NON-NLS-1$
				3,
				new String[][]{ 
				  { "Name",  //$NON-NLS-1$
				    "name" }, //$NON-NLS-1$
				  { "ID",  //$NON-NLS-1$
				    "id" }, //$NON-NLS-1$
				  { "Name and ID",  //$NON-NLS-1$
				    "name-id" } }, //$NON-NLS-1$
				tcomp
			,true);

			initEditor(fElementLabels);
			
			tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,true));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fPerspectiveSwitch = new RadioGroupFieldEditor(
				"com.alrarix.tools.ide.SystemProflier.ui.PERSPECTIVESWITCH", //$NON-NLS-1$
				"Switch to the System Profiler Perspective when opening kernel traces", //$NON-NLS-1$
				3,
				new String[][]{ 
				  { "Always",  //$NON-NLS-1$
				    "always" }, //$NON-NLS-1$
				  { "Never",  //$NON-NLS-1$
				    "never" }, //$NON-NLS-1$
				  { "Prompt",  //$NON-NLS-1$
				    "prompt" } }, //$NON-NLS-1$
				tcomp
			,true);

			initEditor(fPerspectiveSwitch);

			tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,true));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fOpenTracePostLogging = new RadioGroupFieldEditor(
				"com.alrarix.tools.ide.SystemProflier.ui.OPENTRACEPOSTLOGGING", //$NON-NLS-1$
				"Open trace once logging has completed.", //$NON-NLS-1$
				3,
				new String[][]{ 
				  { "Always",  //$NON-NLS-1$
				    "always" }, //$NON-NLS-1$
				  { "Never",  //$NON-NLS-1$
				    "never" }, //$NON-NLS-1$
				  { "Prompt",  //$NON-NLS-1$
				    "prompt" } }, //$NON-NLS-1$
				tcomp
			,true);

			initEditor(fOpenTracePostLogging);
			
		
		tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,true));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Each contributed pane name serves as both the combo label and the stored value. An empty
		// registry yields a combo with no entries.
		Collection<String> paneNames = IPaneRegistry.INSTANCE.getContributedPaneNames(null);
		// The array is sized from the collection before the loop fills it, so the loop visits
		// exactly paneNames.size() rows.
		String [][] preferenceData = new String[paneNames.size()][2];
		int i = 0;
		for (String name : paneNames){ 
			preferenceData[i][0] = name;
			preferenceData[i][1] = name;
			i++;
		}
		
		fDefaultPane = new ComboFieldEditor("com.alrarix.tools.ide.SystemProflier.ui.DEFAULTPANE", //$NON-NLS-1$
				"Default pane when opening kernel traces", //$NON-NLS-1$
				preferenceData,
				tcomp
				
			);
		
		initEditor(fDefaultPane);

		tcomp = new Composite(comp, SWT.NONE);
		tcomp.setLayout(new GridLayout(1,true));
		tcomp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fShowPreviouslyOpenedPane = new BooleanFieldEditor("com.alrarix.tools.ide.SystemProflier.ui.SHOWPREVIOUSLYOPENED", //$NON-NLS-1$
				"Show previously open pane when re-opening kernel traces (overrides default pane)",  //$NON-NLS-1$
				tcomp
				
			);

		initEditor(fShowPreviouslyOpenedPane);
		
		return comp;
	}
	
	/**
	 * Connects a field editor to this page and its preference store and loads its value.
	 * 
	 *  @param editor The field editor to be initialized.
	 */
	private void initEditor(FieldEditor editor) {
		// setPage lets the editor report errors and messages to this page. load must come after
		// setPreferenceStore because it reads from that store.
		editor.setPage(this);
		editor.setPreferenceStore(getPreferenceStore());
		editor.load();
	}

	/**
	 * If the default preferences are selected this function is executed.
	 */
	@Override
	protected void performDefaults() {
		// loadDefault changes only the widgets. Each editor then presents its default, and the
		// store is written only when performOk calls store.
		fMaxSearchResults.loadDefault();
		fMaxTraceLogResults.loadDefault();
		fRepairBehaviour.loadDefault();
		fRepairLocation.loadDefault();
		// Follows the same enabling rule as createContents, but reads the default behaviour rather
		// than the current one, to match the defaults just loaded.
		fRepairLocation.setEnabled(!"never".equals(getPreferenceStore().getDefaultString("com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR")), null); //$NON-NLS-1$ //$NON-NLS-2$
		fElementLabels.loadDefault();
		fPerspectiveSwitch.loadDefault();
		fDefaultPane.loadDefault();
		fShowPreviouslyOpenedPane.loadDefault();
		fOpenTracePostLogging.loadDefault();
		
		// Lets the base page run its own default handling after every editor is reset.
		super.performDefaults();
	}

	/**
	 * When the OK button is selected, this function is run and stores all the preferences to the preference store.
	 * 
	 *  @return boolean Set to true if stored successfully.
	 */
	@Override
	public boolean performOk() {
		// Returning false keeps the dialog open and stores nothing, not even the editors that hold
		// valid values.
		if (!fMaxSearchResults.isValid() || !fMaxTraceLogResults.isValid()) {
			return false;
		}
		fMaxSearchResults.store();
		fMaxTraceLogResults.store();
		fRepairBehaviour.store();
		fRepairLocation.store();
		fElementLabels.store();
		fPerspectiveSwitch.store();
		fDefaultPane.store();
		fShowPreviouslyOpenedPane.store();
		fOpenTracePostLogging.store();
		
		// Stores are done first, then the base page completes its own OK handling and supplies the
		// return value.
		return super.performOk();
	}
}
