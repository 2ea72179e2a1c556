/*
 * Builds a Mudflap launch preference page from JFace field editors: an enable checkbox, an
 * output-file browse field and a grouped set of options (checkboxes, an action radio group, a
 * backtrace depth and free-form extra options). The output field and the options group are
 * switched on or off together. When initialize runs, the stored enable flag drives them.
 * Afterwards, the new value of each property change from the enable checkbox drives them. The
 * nested group passes each of its fields, together with this page, to its own two-argument
 * addField.
 */
package com.alrarix.tools.ide.mudflap.ui.launch;

import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MudflapLaunchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Assigned only in createFieldEditors, so enableWidgets and propertyChange need that method to
	 * have run first.
	 */
	private GroupFieldEditor optionsGroup;
	private MultiBrowseFieldEditor multiBrowseFieldEditor;
	
	/**
	 * GRID style lays the field editors out in columns, so labels and inputs line up across the
	 * page and inside the group.
	 */
	public MudflapLaunchPreferencePage () {
		super(GRID);
	}
	
	/**
	 * Reads the flag from whichever store is currently set: the plugin store after init, or
	 * another store set by a host such as the launch tab.
	 */
	public void enableWidgets(){
		boolean enable = getPreferenceStore().getBoolean("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable");
		optionsGroup.setEnabled(enable, getFieldEditorParent());
		multiBrowseFieldEditor.setEnabled(enable, getFieldEditorParent());
	}
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Set Mudflap default launch options");
	}
	
	/**
	 * super.initialize loads every field editor from the store first, so the enable state applied
	 * afterwards matches the loaded checkbox value.
	 */
	public void initialize(){
		super.initialize();
		enableWidgets();
	}
	
	/**
	 * Made public so an outside host can drop the Restore Defaults and Apply buttons, which must
	 * happen before createControl builds them.
	 */
	public void noDefaultAndApplyButton() {
		super.noDefaultAndApplyButton();
	}
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Every event reaching here comes from a field editor, so the cast holds and only the
		// enable key is acted on.
		String property = ((FieldEditor) event.getSource()).getPreferenceName();
		if (property.equals("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable")) {
			// A BooleanFieldEditor reports a Boolean; for example, unchecking the box yields FALSE
			// and greys out both the output field and the group.
			Boolean enable = (Boolean) event.getNewValue();
			optionsGroup.setEnabled(enable, getFieldEditorParent());
			multiBrowseFieldEditor.setEnabled(enable, getFieldEditorParent());
		}
	}
	
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", "Enable Mudflapping", getFieldEditorParent()));
		multiBrowseFieldEditor = new MultiBrowseFieldEditor("com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file", "Output File:", false, getFieldEditorParent());
		addField(multiBrowseFieldEditor);
		// The group itself stores nothing under its empty preference name; it only frames the
		// nested editors under the label Options.
		optionsGroup = new GroupFieldEditor("", "Options", getFieldEditorParent()) {
			// Routes nested fields through the outer page, so the group's editors take part in the
			// page's own field handling.
			public void addField(FieldEditor field) {
				super.addField(field, MudflapLaunchPreferencePage.this);
			}
			public void createFieldEditors() {
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_ignore_reads", "Do not print read access violations");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_mem_leaks", "Print memory leaks at program exit");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_check", "Enabled memory violation detection");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_internal_checking", "Perform more expensive internal checking");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_check_uninit", "Detect uninitialized object reads");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_siusr1_report", "Print report upon SIGUSR1");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_stack", "Wipe stack objects at unwind");
				addBooleanField("com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_heap", "Wipe heap objects at free");

				// One column of choices; each choice stores its second string, so the key receives
				// 1, 2 or 3.
				RadioGroupFieldEditor action = new RadioGroupFieldEditor("com.alrarix.tools.ide.mudflap.ui.launch.int_action", "Action when violation is found:", 1,
						new String[][] { { "violations do not change program execution", "1" },{ "violations cause a call to abort()", "2" },
								{ "violations are promoted to SIGSEGV signals", "3" } }, getFieldEditorParent(), false);
				addField(action);
				
				// The last argument is the text limit, so at most four characters can be typed.
				addField(new IntegerFieldEditor("com.alrarix.tools.ide.mudflap.ui.launch.int_backtrace", "Keep an N-level stack trace of each call context", getFieldEditorParent(), 4));
				addField(new StringFieldEditor("com.alrarix.tools.ide.mudflap.ui.launch.string_other", "Other Mudflap options (space separated)", getFieldEditorParent()));
			}
			private void addBooleanField(String prop, String label) {
				addField(new BooleanFieldEditor(prop, label, getFieldEditorParent()));
			}
		};
		
		addField(optionsGroup);
	}

	/**
	 * Returns the i-th child of the radio box if it is a Button, else null; an i outside the
	 * children array throws ArrayIndexOutOfBoundsException.
	 */
	protected Button getRadioButton(RadioGroupFieldEditor radioGroup, int i) {
		Composite control = radioGroup.getRadioBoxControl (getFieldEditorParent() );
		Control[] children = control.getChildren();
		if (children[i] instanceof Button) return (Button)children[i];
		return null;
	}

}
