/*
 * Checks the System Profiler's trace properties in two ways. The first test opens a sample trace
 * in its editor and shows the Properties view. It then selects four tabs by id and expects each to
 * show a visible label asking for a loaded trace. The second test builds the sections directly: it
 * reads the header content provider's rows into a map and compares them with the provider's
 * attributes, then stores address translation settings on the file, loads them into a block, turns
 * translation off, persists the block and reads the settings back. Both tests use the project name
 * "spuitabs" and delete it in their finally blocks, since IFile.create fails if sample.kev already
 * exists.
 */
package com.alrarix.tools.ide.tests.spui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationBlock;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties.TraceHeaderSection;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.Test;

/**
 * The Properties view of a trace opened in the System Profiler editor shows its tabs,
 * each asking for a loaded trace (the editor's licence check refuses, so it loads none); behind
 * it, the header section lists the trace's header attributes and the address translation section
 * shows and stores the trace file's settings.
 */
public class SpTabbedPropertiesTest {

	@Test
	public void propertiesViewShowsTheTraceTabs() throws Exception {
		IProject project = UiSupport.project("spuitabs"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			SpUi.sample(kev);
			IWorkbenchPage page = SpUi.window().getActivePage();
			// A one-element array lets the lambda assign the editor, since a lambda may only
			// capture effectively final locals.
			IEditorPart[] editor = new IEditorPart[1];
			UiSupport.closingDialogs(() -> editor[0] = IDE.openEditor(page, kev));
			UiSupport.sync(() -> {
				// VIEW_VISIBLE shows the sheet without activating it, so the editor activated next
				// stays the part the sheet follows.
				PropertySheet sheet = (PropertySheet) page.showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
				try {
					page.activate(editor[0]);
					// The sheet's page becomes a TabbedPropertySheetPage only once the editor is
					// active, so this polls for it, bounded by 5000.
					UiSupport.waitFor(() -> sheet.getCurrentPage() instanceof TabbedPropertySheetPage, 5000);
					TabbedPropertySheetPage tabs = (TabbedPropertySheetPage) sheet.getCurrentPage();
					for (String tab : new String[] { "header", "startdate", "addresstranslation", "eventlabels" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						// Each short name gets the common id prefix, so "header" selects the id
						// ending in ".ui.tab.header".
						tabs.setSelectedTab("com.alrarix.tools.ide.SystemProfiler.ui.tab." + tab); //$NON-NLS-1$
						UiSupport.processEvents();
						assertEquals("com.alrarix.tools.ide.SystemProfiler.ui.tab." + tab, tabs.getSelectedTab().getId()); //$NON-NLS-1$
						// The tab name is the failure message, naming which tab lacked the visible
						// prompt label.
						assertTrue(tab, UiSupport.find(tabs.getControl(), Label.class).stream()
								.anyMatch(l -> l.isVisible() && l.getText().equals("Please select a loaded trace file."))); //$NON-NLS-1$
					}
				} finally {
					page.hideView(sheet);
					// Passing false closes the editor without saving.
					page.closeEditor(editor[0], false);
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void sectionsShowTheLoadedTrace() throws Exception {
		IProject project = UiSupport.project("spuitabs"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			ITraceEventProvider provider = SpUi.sample(kev);
			// the header rows of the header section
			Map<String, String> rows = new HashMap<>();
			// TraceHeaderContentProvider is an inner class, so it needs an enclosing
			// TraceHeaderSection instance.
			for (Object row : new TraceHeaderSection().new TraceHeaderContentProvider().getElements(provider))
				rows.put(((TraceHeaderSection.TraceHeaderAttribute) row).key, ((TraceHeaderSection.TraceHeaderAttribute) row).value);
			// Map equality means the section lists exactly the provider's attributes, with none
			// missing or added.
			assertEquals(provider.getAttributes(), rows);
			assertTrue(rows.toString(), rows.containsValue("7.1.0")); //$NON-NLS-1$

			// the address translation section's block, filled from the trace file and stored back
			IFolder bin = project.getFolder("bin"); //$NON-NLS-1$
			bin.create(true, true, null);
			// The settings go on the file first, so the block read from it below starts enabled
			// with one location.
			AddressTranslationUtil.setAddressTranslationEnabled(kev, true);
			AddressTranslationUtil.storeBinaryContainerLocations(kev, new IContainer[] { bin });
			UiSupport.sync(() -> {
				Shell shell = new Shell(Display.getCurrent());
				try {
					AddressTranslationBlock block = new AddressTranslationBlock();
					// The block gets its controls under the shell before it is filled from the
					// file's settings.
					block.fillComposite(shell);
					AddressTranslationUtil.initializeAddressTranslationBlockFromResource(block, kev);
					assertTrue(block.isAddressTranslationEnabled());
					assertEquals(1, block.getBinaryLookupLocations().size());
					// Only the enabled flag changes; the check below confirms the stored location
					// survives the persist unchanged.
					block.setAddressTranslationEnabled(false);
					AddressTranslationUtil.persistAddressTranslationBlockContentsToResource(block, kev);
				} finally {
					// Disposing the shell also disposes the block's controls, even if an assertion
					// fails.
					shell.dispose();
				}
				return null;
			});
			assertFalse(AddressTranslationUtil.getAddressTranslationEnabled(kev));
			assertEquals(bin, AddressTranslationUtil.getBinaryContainerLocations(kev)[0]);
		} finally {
			project.delete(true, true, null);
		}
	}
}
