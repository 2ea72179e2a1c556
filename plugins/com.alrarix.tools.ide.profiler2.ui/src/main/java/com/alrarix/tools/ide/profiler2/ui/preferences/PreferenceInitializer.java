/*
 * Registers the default values for the profiler UI preferences: call-tree display switches, auto
 * refresh, time units, history size, which call-tree columns are enabled, and profiling launch
 * options. The framework calls initializeDefaultPreferences, which takes the plugin's own store
 * and hands it to intializeDefaultPreferences. The second method can also be called directly with
 * any other store. The values set here are defaults, so a value the user has stored explicitly
 * still takes precedence.
 */
package com.alrarix.tools.ide.profiler2.ui.preferences;

import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.ct.CallTreeViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.ProfField;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        intializeDefaultPreferences(store);
    }

    /**
     * Fills the given store; the same keys are read elsewhere by name, such as "units", "showBar"
     * and "showPerInTime" in TimeField.
     */
    public void intializeDefaultPreferences(final IPreferenceStore store) {
        store.setDefault("showFrom", true); //$NON-NLS-1$
        store.setDefault("showPer", true); //$NON-NLS-1$
        store.setDefault("showOwnNode", true); //$NON-NLS-1$
        store.setDefault("stringPreference", 2); //$NON-NLS-1$
        store.setDefault("refresh.auto", true); //$NON-NLS-1$
        store.setDefault("showPerInTime", true); //$NON-NLS-1$
        store.setDefault("showBar", true); //$NON-NLS-1$
        store.setDefault("refresh.int", 5); //$NON-NLS-1$
        // time display units
        store.setDefault("units", "adaptive"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("navigation.history.size", 10); //$NON-NLS-1$
        // columns
        CallTreeViewer ctViewer = new CallTreeViewer(null);
        List activeColumns = ctViewer.getColumns();
        StringBuffer buf = new StringBuffer();
        // Builds a comma-joined list of "name=enabled" pairs, e.g. "Deep Time=true,A=false"; the
        // comma is added only between entries, so there is no trailing separator.
        for (Iterator iter = activeColumns.iterator(); iter.hasNext();) {
            ProfField element = (ProfField) iter.next();
            buf.append(element.getColumnName()).append("=").append(element.getDefaultEnabled());
            if (iter.hasNext()) {
                buf.append(",");
            }
        }
        store.setDefault("columns", buf.toString()); //$NON-NLS-1$
        // //////////////// launch related//////////
        store.setDefault("launch.methodInstr", true); //$NON-NLS-1$
        store.setDefault("launch.kernelTrace", false); //$NON-NLS-1$
        store.setDefault("launch.streaming", true); //$NON-NLS-1$
        // The target file default depends on the running product. If its id equals the fixed id,
        // ignoring case, the /tmp path containing ${random} is used; otherwise the fixed /var/tmp
        // path is used.
        try {
            final IProduct product = Platform.getProduct();
            if (product != null && product.getId().compareToIgnoreCase("com.alrarix.tools.ide.momentics.ide") == 0) { //$NON-NLS-1$
                store.setDefault("launch.targetFile", "/tmp/prof${random}.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                store.setDefault("launch.targetFile", "/var/tmp/prof.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (final Exception e) {
            // Any exception while querying the product falls back to the same /tmp path as the
            // matching product.
            store.setDefault("launch.targetFile", "/tmp/prof${random}.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        store.setDefault("launch.removeTargetFile", true); //$NON-NLS-1$
        store.setDefault("launch.usePipe", false); //$NON-NLS-1$
        store.setDefault("prof.autoStart", true); //$NON-NLS-1$
        store.setDefault("prof.hooks", false); //$NON-NLS-1$
        store.setDefault("prof.sigStop", 15); //$NON-NLS-1$
        store.setDefault("prof.sigCont", 16); //$NON-NLS-1$
        // Unlike the neighbouring keys, this default is stored as a string, so readers must fetch
        // it as a string.
        store.setDefault("prof.qprofMethod", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
