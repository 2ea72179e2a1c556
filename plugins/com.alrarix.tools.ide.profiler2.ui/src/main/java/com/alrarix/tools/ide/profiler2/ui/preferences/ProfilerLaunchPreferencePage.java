/*
 * Builds a grid preference page for profiler launch defaults: a profiling method radio group, a
 * scope radio group, an Options group and a Control group, all bound to the plug-in's store.
 * Whenever an editor reports a change, propertyChange re-reads the current radio buttons and
 * toggles which choices are enabled, which options are visible and whether hook signal fields can
 * be edited. After the stored values are loaded, initialize calls enableWidgets so the first
 * display follows the same rules. Both paths depend on the fields that createFieldEditors assigns,
 * so createFieldEditors must run first. A workbench activity flag read once at construction limits
 * sampling and system-wide profiling.
 */
package com.alrarix.tools.ide.profiler2.ui.preferences;

import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.utils.ui.preferences.BooleanIndentedFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.IntegerIndentedFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By
 * subclassing <samp>FieldEditorPreferencePage</samp>, we can use the field support built into JFace
 * that allows us to create a page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs
 * to the main plug-in class. That way, preferences can be accessed directly via the preference
 * store.
 */

public class ProfilerLaunchPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {
    
    private GroupFieldEditor optionsGroup; 
       
    private RadioGroupFieldEditor methodGroup;
    
    private GroupFieldEditor controlGroup;
    
    private RadioGroupFieldEditor scopeGroup;
    
    /**
     * When false, the sampling choice and the System Wide choice are disabled and cleared.
     * Instrumentation is forced, as setSamplingEnabled and setSystemWideEnabled show.
     */
    private boolean isSystemUserEnabled;

    public ProfilerLaunchPreferencePage() {
        super(GRID);
        isSystemUserEnabled = PlatformUI.getWorkbench().getActivitySupport().getActivityManager()
        .getIdentifier("com.alrarix.tools.ide.systemUser").isEnabled(); //$NON-NLS-1$
    }

    @SuppressWarnings("nls")
	protected void createFieldEditors() {
        // The final argument true draws the radios inside a group box. Values are the strings
        // "true" and "false", which propertyChange compares against, and row order fixes the
        // button indexes used with getRadioButton.
        methodGroup = new RadioGroupFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_INSTR, "Profiling Method", 1, new String[][] {
                { "&Functions Instrumentation", "true" }, // 
                { "&Sampling and Call Count Instrumentation", "false" } // 
                }, getFieldEditorParent(), true);
        addField(methodGroup);
        String tt = "Provides precise information about function behavior in the runtime. \n"
                + "The binary  executable and the shared libraries must be compiled with option -finstrument-functions or 'Build for Profiling (Function Instrumentation)' to be  considered instrumented.";
        // Index 0 is the first row (instrumentation). Reordering the rows would attach these
        // tooltips, and the selection logic, to the wrong buttons.
        getRadioButton(methodGroup, 0).setToolTipText(tt);
        String tt2 = "Sampling method provides statistical information based on probes driven by timer interrupt;\n for this method no binary recompilation is required, however application has to run for a long time for statistics to be sound and backtrace information (i.e. call stack) may not be available.\n"
                + "If binary instrumented with option -p or 'Build for Profiling (Call Count Instrumentation)' additional information such as call count would be available.";
        getRadioButton(methodGroup, 1).setToolTipText(tt2);
        
        // Here row 0 stores "false" (single application) and row 1 stores "true" (system wide),
        // the reverse of the method group's order.
        scopeGroup = new RadioGroupFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_KERNEL_TRACE, "Profiling Scope", 1, new String[][] {
                { "Single &Application", "false" }, // 
                { "System &Wide", "true" } // 
                }, getFieldEditorParent(), true);
        addField(scopeGroup);
        
        String t3 = "Single Application scope allow to profile specific process for extended period of time, but information about context switches would not be available.";
        String t4 = "System scope generates profiling events as kernel log events, so you can use System Profiler tool to navigate data.\n"+
        "Note that this method only captures a few seconds of data due to the large amount generated.\nTo capture kernel log events, you have to run System Profiling logging in parallel.";
        getRadioButton(scopeGroup,0).setToolTipText(t3);
        getRadioButton(scopeGroup,1).setToolTipText(t4);
        // The group has an empty preference name and only hosts nested editors. Each nested editor
        // is handed the outer page as ProfilerLaunchPreferencePage.this, and setVisibleOptions
        // shows or hides the whole group.
        optionsGroup = new GroupFieldEditor("", "Options", getFieldEditorParent()) {
			@SuppressWarnings("nls")
			public void createFieldEditors() {
            	 // The final argument false lays the radios out without a group box, since the
            	 // enclosing Options group already frames them.
            	 RadioGroupFieldEditor streaming = new RadioGroupFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_STREAMING, "Data transfer method:", 1, new String[][] {
                         { "Save on the target, then upload", "false" }, // 
                         { "Upload while running", "true" } // 
                         }, getFieldEditorParent(), false);
            	addField(streaming,ProfilerLaunchPreferencePage.this);    
                addField(new StringFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_TARGET_FILE, "Path on target for profiler trace",getFieldEditorParent()), ProfilerLaunchPreferencePage.this);
                BooleanIndentedFieldEditor b5=new BooleanIndentedFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_REMOVE_TARGET_FILE, "Remove on exit", getFieldEditorParent());
                addField(b5, ProfilerLaunchPreferencePage.this);
                String t5="Remove profiler trace file, if file name has a random component it will be removed unconditionally";
				// The tooltip goes on the change control fetched with the same parent the editor
				// was built on.
				b5.getChangeControl(getFieldEditorParent()).setToolTipText(t5);
                BooleanIndentedFieldEditor b6=new BooleanIndentedFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_USE_PIPE, "Use pipe", getFieldEditorParent());
				addField(b6, ProfilerLaunchPreferencePage.this);
                String t6="Create a pipe file on target, instead of regular file. This allows to store collected data with smaller memory/disk footprint."+
                	"To use this option pipe daemon has to be running on the target and parent directory cannot be /dev/shmem";
                b6.getChangeControl(getFieldEditorParent()).setToolTipText(t6);
                // The stored value is the second string of the chosen row, so picking "Time: Clock
                // Cycles" saves "1".
                ComboFieldEditor comboMethod=new ComboFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_PROF_METHOD, "Profiling Counter", 
                		new String[][]{
                		{"Time: Default","0"},
                		{"Time: Clock Cycles","1"},
                		{"Time: Clock Monotonic","2"},
                		{"Time: Clock Process","3"},
                		{"Time: Clock Thread","4"},
                		{"Memory: Allocated Heap","5"}
                },getFieldEditorParent());
                addField(comboMethod, ProfilerLaunchPreferencePage.this);
            }
        };
        addField(optionsGroup);
        
        controlGroup=new GroupFieldEditor("", "Control",  getFieldEditorParent()){
        	@SuppressWarnings("nls")
			public void createFieldEditors() {
        	// These two boolean editors must stay first in the group. setHooksControlsEnabled
        	// skips the first two children and toggles everything after them.
        	addField(new BooleanFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_PROF_AUTO_START, "Automatically start profiling",getFieldEditorParent()),ProfilerLaunchPreferencePage.this);    
        	addField(new BooleanFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_PROF_STOP_HOOKS, "Install start/stop hooks",getFieldEditorParent()),ProfilerLaunchPreferencePage.this);    
        	addField(new IntegerIndentedFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_PROF_STOP_SIG, "Pause signal number", getFieldEditorParent(),5),ProfilerLaunchPreferencePage.this);    
        	addField(new IntegerIndentedFieldEditor(PreferenceConstants.P_LAUNCH_ATTR_PROF_CONT_SIG, "Resume signal number", getFieldEditorParent(),5),ProfilerLaunchPreferencePage.this);    
        	}
        };
        addField(controlGroup);
    
       
    }

    /**
     * Returns the i-th radio button of the given group, or null if that child is not a button.
     */
    protected Button getRadioButton(RadioGroupFieldEditor radioGroup, int i) {
        // The buttons are children of the radio box composite, in row order. An index past the
        // last child throws rather than returning null.
        Composite control = radioGroup.getRadioBoxControl(getFieldEditorParent());
        Control[] children = control.getChildren();
        if (children[i] instanceof Button)
            return (Button) children[i];
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        // The event source is the field editor whose value changed. Its preference name selects
        // which rule below applies.
        String property = ((FieldEditor) event.getSource()).getPreferenceName();
        // The buttons hold the current, possibly unsaved, choices. Only the property
        // that changed is taken from the event.
        boolean instr = getRadioButton(methodGroup, 0).getSelection();
        boolean system = getRadioButton(scopeGroup, 1).getSelection();
		// For example, picking Sampling sets instr to false. System Wide is then forced off and
		// disabled, the Options group hides because false && anything is false, and the Control
		// group hides.
		if (property.equals(PreferenceConstants.P_LAUNCH_ATTR_INSTR)) {
			String on = (String) event.getNewValue();
            instr = on.equals("true");//$NON-NLS-1$
            setSystemWideEnabled(instr);
            // Options are shown only for instrumentation in single-application scope.
            setVisibleOptions(instr&&!system);
            setHooksControlsVisible(instr);
        } else if (property.equals(PreferenceConstants.P_LAUNCH_ATTR_KERNEL_TRACE)) {
            String on = (String) event.getNewValue();
            system = on.equals("true");//$NON-NLS-1$
            setVisibleOptions(instr&&!system);
            // Choosing System Wide passes false, which clears and disables Sampling and selects
            // instrumentation.
            setSamplingEnabled(!system);
        } else if (property.equals(PreferenceConstants.P_LAUNCH_ATTR_PROF_STOP_HOOKS)) {
            Boolean on = (Boolean) event.getNewValue();
            boolean hooks = on == Boolean.TRUE;
            // The pause and resume signal fields are editable only while hooks are checked.
            setHooksControlsEnabled(hooks);
        }
    }

    private void setSystemWideEnabled(boolean instr) {
        // System Wide stays selectable only when instrumentation is chosen and the system-user
        // activity is enabled.
        if (instr && isSystemUserEnabled) {
            getRadioButton(scopeGroup, 1).setEnabled(true);
        } else {
            // The System Wide button is deselected by hand, because selecting its sibling
            // programmatically does not clear it.
            getRadioButton(scopeGroup, 1).setSelection(false);
            // selectRadio is used instead of plain setSelection so the scope editor also records
            // "false".
            selectRadio(getRadioButton(scopeGroup, 0));
            getRadioButton(scopeGroup, 1).setEnabled(false);
        }
    }

    /**
     * Selects the button and lets its editor record the choice.
     */
    private void selectRadio(Button button) {
        // Already selected means nothing changed. Skipping avoids a redundant selection event and
        // the value change it would trigger.
        if (!button.getSelection()) {
            button.setSelection(true);
            // SWT setSelection sends no Selection event, so one is sent by hand. The radio
            // editor's listener then takes the new value as if the user had clicked.
            button.notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * Enables or disables the signal controls that follow the first two entries of the control group.
     */
    @SuppressWarnings("unchecked")
	private void setHooksControlsEnabled(boolean hooks) {
        Composite groupControl = controlGroup.getGroupControl(getFieldEditorParent());
        Control[] children = groupControl.getChildren();
        // Starting at 2 skips the auto-start and hooks checkboxes. Only the signal editors'
        // controls are enabled or disabled.
        for (int i=2;i<children.length;i++) {
            Control control = children[i];
            control.setEnabled(hooks);
        }
    }
    
    @SuppressWarnings("unchecked")
	private void setHooksControlsVisible(boolean hooks) {
        // The whole Control group is shown only for instrumentation, since hooks apply only to
        // that method.
        controlGroup.setVisible(hooks,getFieldEditorParent());
    }
    

    @SuppressWarnings("unchecked")
	public void setVisibleOptions(boolean enabled) {
        Composite parent = getFieldEditorParent();
        Composite gcontrol = optionsGroup.getGroupControl(parent);
        ((GridData)gcontrol.getLayoutData()).exclude=!enabled;
        gcontrol.setVisible(enabled);
        parent.layout(true, true);
    }

    public void setSamplingEnabled(boolean enabled) {
        // Without the system-user activity, Sampling is always cleared and instrumentation
        // selected, even when enabled is true.
        if (!enabled||!isSystemUserEnabled) {
            getRadioButton(methodGroup,1).setSelection(false);
            selectRadio(getRadioButton(methodGroup,0));
        }
        getRadioButton(methodGroup,1).setEnabled(enabled&&isSystemUserEnabled);
    }

    /**
     * Overriding with public access lets code outside the class hierarchy remove the Defaults and
     * Apply buttons.
     */
    public void noDefaultAndApplyButton() {
        super.noDefaultAndApplyButton();
    }

    @SuppressWarnings("nls")
	public void init(IWorkbench workbench) {
        // The same store backs the other profiler pages, so their values are read from it.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Set Application Profiler default launch options");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#initialize()
     */
    @Override
    public void initialize() {
        // super.initialize loads every editor from the store. enableWidgets must come after it so
        // the buttons it reads and adjusts hold the loaded values.
        super.initialize();
        enableWidgets();
    }

    /**
     * Initialize fields 
     */
    public void enableWidgets() {
        // At this point the editors match the store, so reading the store gives the same starting
        // choices as the buttons.
        boolean instr = getPreferenceStore().getBoolean(PreferenceConstants.P_LAUNCH_ATTR_INSTR);
        boolean system = getPreferenceStore().getBoolean(PreferenceConstants.P_LAUNCH_ATTR_KERNEL_TRACE);

		// These adjust only the local copies. The setters below push the forced instrumentation
		// and single-application choices into the buttons and editors.
		if (!isSystemUserEnabled && !instr)
			instr = true;
		if (!isSystemUserEnabled && system)
			system = false;
		// The order mirrors propertyChange: options visibility, then sampling, then scope, then
		// hook controls. The hooks checkbox state comes straight from the store.
		setVisibleOptions(instr&&!system);
        setSamplingEnabled(!system);
        setSystemWideEnabled(instr);
        setHooksControlsVisible(instr);
        setHooksControlsEnabled(getPreferenceStore().getBoolean(PreferenceConstants.P_LAUNCH_ATTR_PROF_STOP_HOOKS));
    }

}
