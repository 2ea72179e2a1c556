/*
 * Tests the memory analysis launch tab, the options tab and the collection-options objects behind
 * them. Each UI test builds its tab on a new Shell inside UiSupport.sync, returns one value from
 * the lambda and disposes the shell in finally, so the assertions run on the test thread after the
 * controls are gone. The tab tests drive the usual sequence of setDefaults, createControl,
 * initializeFrom and performApply on a fresh working copy of the launch type. The options tests
 * change a working copy over a configuration, the preferences or the defaults, save or copy it,
 * and read the values back from a new object rather than from the copy itself.
 */
package com.alrarix.tools.ide.tests.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mat.core.MATPreferencesDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.collection.impl.IOptionsConstants;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.model.SearchFolder;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODefaultDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOLaunchDataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOLaunchDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.ui.neutrino.QDEMATLaunchTab;
import com.alrarix.tools.ide.mat.ui.launch.LaunchMATOptionsTab;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The memory analysis launch tab fills a new launch configuration with the collection
 * options of the preferences, shows them, and writes them back valid.
 */
public class MatLaunchTabTest {

	/**
	 * The configuration is new and empty, so every collection option checked afterwards was
	 * written by setDefaults and carried through performApply; a new
	 * NTOLaunchDataCollectionOptions reads them from the configuration's attributes.
	 */
	@Test
	public void tabWritesTheDefaultCollectionOptions() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.mat.ui.launchConfigurationType").newInstance(null, "matTab"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean valid = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				QDEMATLaunchTab tab = new QDEMATLaunchTab();
				// setDefaults works on the configuration alone, so it can run before any control
				// exists; initializeFrom then fills the controls from the values it has just
				// written.
				tab.setDefaults(wc);
				tab.createControl(shell);
				tab.initializeFrom(wc);
				tab.performApply(wc);
				// Validity is computed inside the lambda, before the finally block disposes the
				// shell and with it the tab's controls.
				return tab.isValid(wc);
			} finally {
				shell.dispose();
			}
		});
		assertTrue(valid);
		NTOLaunchDataCollectionOptions options = new NTOLaunchDataCollectionOptions(wc);
		assertEquals("com.alrarix.tools.ide.mat.core.NTODerbyDataCollection", options.getDataCollectionId()); //$NON-NLS-1$
		assertTrue(options.isErrorDetectionEnabled());
	}

	// the options tab lays out the block inside its own composite
	@Test
	public void optionsTabLaysOutItsBlock() throws Exception {
		// With a FillLayout the tab's control fills the whole 800x600 shell once layout(true,
		// true) lays out every descendant, so a first child of width zero means the tab gave its
		// block no room.
		int width = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				shell.setLayout(new FillLayout());
				LaunchMATOptionsTab tab = new LaunchMATOptionsTab();
				tab.createControl(shell);
				shell.setSize(800, 600);
				shell.layout(true, true);
				return ((Composite) tab.getControl()).getChildren()[0].getSize().x;
			} finally {
				shell.dispose();
			}
		});
		assertTrue(width > 0);
	}

	// a changed realloc/free check alone is saved to the preferences and read back
	@Test
	public void preferencesCopySavesTheAllocCheck() throws Exception {
		// The current value is read first so the test can store its opposite and, in finally,
		// store the original again, leaving the preferences as they were for later tests.
		boolean enabled = new MATPreferencesDataCollectionOptions().isVerifyAllocParamEnabled();
		IDataCollectionOptionsWorkingCopy copy = new MATPreferencesDataCollectionOptions().getWorkingCopy();
		try {
			copy.enableVerifyAllocParam(!enabled);
			copy.doSave(false);
			// A new MATPreferencesDataCollectionOptions reads the stored preferences, so this sees
			// what doSave wrote and not the working copy's own field.
			assertEquals(!enabled, new MATPreferencesDataCollectionOptions().isVerifyAllocParamEnabled());
		} finally {
			copy.enableVerifyAllocParam(enabled);
			copy.doSave(false);
		}
	}

	// A configuration without bins shown after one with bins keeps none
	@Test
	public void nextConfigurationKeepsItsOwnBins() throws Exception {
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.mat.ui.launchConfigurationType"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy withBins = type.newInstance(null, "matBins"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy noBins = type.newInstance(null, "matNoBins"); //$NON-NLS-1$
		boolean shown = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				QDEMATLaunchTab tab = new QDEMATLaunchTab();
				// Both configurations get defaults; then only withBins gets the counters 8 and 16,
				// and noBins loses the attribute entirely, so any counters seen for noBins can
				// only be left over from the tab showing withBins.
				tab.setDefaults(withBins);
				tab.setDefaults(noBins);
				withBins.setAttribute(IOptionsConstants.ATTR_SNAPSHOT_BINS_COUNTERS, Arrays.asList("8", "16")); //$NON-NLS-1$ //$NON-NLS-2$
				noBins.removeAttribute(IOptionsConstants.ATTR_SNAPSHOT_BINS_COUNTERS);
				tab.createControl(shell);
				tab.initializeFrom(withBins);
				// initializeFrom(noBins) has to clear the counters loaded from withBins;
				// performApply afterwards would otherwise write them into noBins.
				tab.initializeFrom(noBins);
				tab.performApply(noBins);
				// Searches every Text in the shell for the two counters joined by a comma, the
				// form in which the tab would show them.
				return UiSupport.find(shell, Text.class).stream().anyMatch(t -> "8,16".equals(t.getText())); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
		});
		assertFalse(shown);
		int[] bins = new NTOLaunchDataCollectionOptions(noBins).getBinsCounters();
		// An absent attribute may read back as null or as an empty array, and either means no
		// counters were applied.
		assertTrue(bins == null || bins.length == 0);
	}

	// search paths set on the options are saved into the configuration and read back
	@Test
	public void searchPathsAreSaved() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.mat.ui.launchConfigurationType").newInstance(null, "matPaths"); //$NON-NLS-1$ //$NON-NLS-2$
		// The working copy wraps the configuration and its current options, so doSave writes the
		// search folders into wc, where a new options object then finds them.
		IDataCollectionOptionsWorkingCopy copy = new NTOLaunchDataCollectionOptionsWorkingCopy(wc, new NTOLaunchDataCollectionOptions(wc));
		copy.setBinarySearchPaths(new ISearchFolder[] { new SearchFolder(new Path("/tmp/libs"), false) }); //$NON-NLS-1$
		copy.doSave(false);
		ISearchFolder[] paths = new NTOLaunchDataCollectionOptions(wc).getBinarySearchPaths();
		assertEquals(1, paths.length);
		assertEquals("/tmp/libs", paths[0].getPathName().toString()); //$NON-NLS-1$
	}

	// a working copy of options changed from the defaults keeps the changed values
	@Test
	public void defaultOptionsCopyKeepsItsValues() throws Exception {
		// The defaults are changed before getWorkingCopy is called, so the assertions check that
		// the copy takes the changed library and disabled tracing rather than fresh defaults.
		NTODefaultDataCollectionOptionsWorkingCopy options = new NTODefaultDataCollectionOptionsWorkingCopy();
		options.setMemoryLibrary("libmalloc_g.so"); //$NON-NLS-1$
		options.enableTracing(false);
		INTODataCollectionOptions copy = (INTODataCollectionOptions) options.getWorkingCopy();
		assertEquals("libmalloc_g.so", copy.getMemoryLibrary()); //$NON-NLS-1$
		assertFalse(copy.isTracingEnabled());
	}
}
