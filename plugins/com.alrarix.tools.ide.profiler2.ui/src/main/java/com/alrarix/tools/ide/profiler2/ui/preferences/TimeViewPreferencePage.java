/*
 * Builds a flat preference page for the execution time view's display settings, backed by the
 * plug-in's preference store. It holds a history size field, several boolean display toggles, a
 * time-unit combo, and a Visible Columns group. That group hosts a column selector registered
 * against this page. Field editors save, restore and apply their values through the
 * FieldEditorPreferencePage machinery once init has set the store.
 */
package com.alrarix.tools.ide.profiler2.ui.preferences;

import com.alrarix.tools.ide.profiler2.ui.Activator;
import org.eclipse.jface.preference.ComboFieldEditor;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.ItemSelectorEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TimeViewPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    public TimeViewPreferencePage() {
        super(FLAT);
    }

    @SuppressWarnings("nls")
	public void createFieldEditors() {
        // The trailing 10 is JFace's text limit for the integer entry field.
        addField(new IntegerFieldEditor(PreferenceConstants.P_NAVIGATION_HISTORY,
                "Navigation &history size:", getFieldEditorParent(), 10));
        addField(new BooleanFieldEditor(PreferenceConstants.P_SHOW_FROM,
                "Show '&from' in the Name column", getFieldEditorParent()));
        addField(new BooleanFieldEditor(PreferenceConstants.P_SHOW_PER,
                "Show '&percent' in the Name column", getFieldEditorParent()));
        addField(new BooleanFieldEditor(PreferenceConstants.P_SHOW_OWN_NODE,
                "Show Shallo&w Time as a Node", getFieldEditorParent()));
		// Each row pairs a display label with the stored value, so picking "Milliseconds (ms)"
		// saves "ms" under the units key.
		String[][] unitsArray=new String[][]{
				{"Adaptive (*)","adaptive"},
				{"Nanoseconds (ns)", "ns"},
				{"Microseconds (us)", "us"},
				{"Milliseconds (ms)", "ms"},
				{"Seconds (s)", "s"},
				{"Minutes (min)","min"},
				{"Raw", "raw"}};
		final ComboFieldEditor unitsCombo = new ComboFieldEditor(PreferenceConstants.P_UNITS,
                "Time &units:", unitsArray, getFieldEditorParent());
        addField(unitsCombo);
        addField(new BooleanFieldEditor(PreferenceConstants.P_SHOW_BAR,
                "Show percent bar in time columns and editor", getFieldEditorParent()));
        addField(new BooleanFieldEditor(PreferenceConstants.P_SHOW_PERCENT_TEXT,
                "Show percent text in time columns", getFieldEditorParent()));
        // The group's empty preference name means it stores nothing itself. The nested column
        // selector is passed this page explicitly so it is registered with it.
        addField(new GroupFieldEditor("", "Visible &Columns", getFieldEditorParent()) {
            
            public void createFieldEditors() {
                addField(new ItemSelectorEditor(PreferenceConstants.P_COLUMNS, "",getFieldEditorParent()), TimeViewPreferencePage.this);
            }
        });
    }

    @SuppressWarnings("nls")
	public void init(IWorkbench workbench) {
        // The store must be set here, before the editors load, or they would have nothing to read
        // from.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Set Execution Time View preferences");
    }
}
