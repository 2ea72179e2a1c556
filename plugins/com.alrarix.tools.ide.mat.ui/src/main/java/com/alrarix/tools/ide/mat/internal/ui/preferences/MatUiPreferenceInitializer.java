/*
 * Registers the default values of the memory analysis UI preference store: auto refresh, refresh
 * interval, navigation history size, row limit, and the full-path and column settings of the
 * problems, traces and back trace views. The framework calls initializeDefaultPreferences, which
 * fetches the plugin's store and passes it to intializeDefaultPreferences. The column defaults are
 * built by makeColumnsInitValue from each view's own column list. Only defaults are set, so any
 * value a user has stored keeps priority.
 */
package com.alrarix.tools.ide.mat.internal.ui.preferences;

import com.alrarix.tools.ide.mat.internal.ui.components.ErrorComposite;
import com.alrarix.tools.ide.mat.internal.ui.components.MemTracesComposite;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.controls.IQnxColumnData;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class MatUiPreferenceInitializer extends AbstractPreferenceInitializer {
    public MatUiPreferenceInitializer() {
    }

    public void initializeDefaultPreferences() {
        IPreferenceStore store= MATUIPlugin.getDefault().getPreferenceStore();
        
        intializeDefaultPreferences(store);
    }

    /**
     * Takes the store as a parameter so any store can be given these defaults. The keys must match
     * those the preference pages edit, such as problems.columns, traces.columns and max_rows.
     */
    public void intializeDefaultPreferences(IPreferenceStore store) {
        
        store.setDefault("refresh.auto", true);
        store.setDefault("refresh.int", 3);
        store.setDefault("navigation.history.size", 10);
        store.setDefault("max_rows", 1000);   

        // problems
        store.setDefault("problems.showFullPath", false); 
        store.setDefault("problems.columns", makeColumnsInitValue(ErrorComposite.makeColumns()));
        
        // events
        store.setDefault("traces.showFullPath", false);
        store.setDefault("traces.columns", makeColumnsInitValue(MemTracesComposite.makeColumns()));
        
        // back trace
        store.setDefault("backtrace.showFullPath", false);        
        store.setDefault("backtrace.showBinary", true);        
        store.setDefault("backtrace.showAddress", true);        
        store.setDefault("backtrace.showFunction", true);        
    }
    
    /**
     * Builds a "columnId=width" list separated by commas; a width prefixed
     * with "-" marks a column that is not enabled by default.
     */
    private String makeColumnsInitValue(Collection<IQnxColumnData> activeColumns) {
		// Worked example: an enabled column "name" of width 100 followed by a disabled column
		// "size" of width 50 yields "name=100,size=-50". Entries follow the collection's iteration
		// order, and an empty collection yields an empty string.
		StringBuffer buf= new StringBuffer();
		for (Iterator<IQnxColumnData> iter= activeColumns.iterator(); iter.hasNext();) {
			IQnxColumnData element= iter.next();
			buf.append(element.getColumnId());
			buf.append("="); //$NON-NLS-1$
			buf.append((element.isPreferredEnabled() ? "" : "-") + element.getPreferredWidth());  //$NON-NLS-2$ //$NON-NLS-1$
			// The comma goes only between entries, so the string never ends with a separator.
			if (iter.hasNext()) {
				buf.append(","); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}
}
