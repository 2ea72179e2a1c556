/*
 * Each test builds its dialog on the UI thread inside UiSupport.sync and presses buttons by
 * sending them Selection events rather than real clicks. It then checks the model the dialog
 * changed: the condition the wizard returns, the filters TraceFilterManager holds and which one is
 * active, or the values inside a QProperties. Tests that create a project or change the active
 * filter undo this in finally blocks, so the workspace and filter state are the same for the tests
 * that run after them.
 */
package com.alrarix.tools.ide.tests.spui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QLong;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.ConditionLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.condition.NewConditionWizard;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.FiltersConfigurationDialog;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The condition wizard (of the trace search page) names a condition and picks
 * its event class and code from those of the trace, refusing a name in use; the filters dialog
 * (of the Filters view's menu) makes a filter, sets it active and deletes it; the properties editor
 * puts the old values back on Cancel.
 */
public class SpConditionFilterDialogsTest {

	/**
	 * Matches the text exactly, mnemonic ampersand included, so callers pass "&Finish" rather than
	 * "Finish"; get() throws NoSuchElementException when no button matches, which fails the test.
	 */
	private static Button button(Control root, String label) {
		return UiSupport.find(root, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get();
	}

	/**
	 * Combo.select sends no Selection event, so the listeners are notified by hand to make the
	 * wizard react as it would to a user's choice.
	 */
	private static void select(Combo combo, int index) {
		combo.select(index);
		combo.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void wizardDefinesAConditionOnTheTraceEvents() throws Exception {
		IProject project = UiSupport.project("spuicond"); //$NON-NLS-1$
		try {
			ITraceEventProvider provider = SpUi.sample(project.getFile("sample.kev")); //$NON-NLS-1$
			// "Busy" is given as a name already in use, which the loop below tries in lower case.
			NewConditionWizard wizard = new NewConditionWizard(provider, new String[] { "Busy" }); //$NON-NLS-1$
			UiSupport.sync(() -> {
				WizardDialog dialog = new WizardDialog(SpUi.window().getShell(), wizard);
				// Without this, open would run the event loop until the dialog closed and the rest
				// of this block would never run.
				dialog.setBlockOnOpen(false);
				dialog.open();
				Text name = UiSupport.find(dialog.getShell(), Text.class).get(0);
				assertEquals("Condition0", name.getText()); //$NON-NLS-1$
				Button finish = button(dialog.getShell(), "&Finish"); //$NON-NLS-1$
				// Finish must be disabled for each of these names: one that differs from the taken
				// "Busy" only in case, one containing a space, and the empty one.
				for (String refused : new String[] { "busy", "my cond", "" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					name.setText(refused);
					assertFalse(refused, finish.isEnabled());
				}
				name.setText("Picked"); //$NON-NLS-1$
				assertTrue(finish.isEnabled());
				List<Combo> combos = UiSupport.find(dialog.getShell(), Combo.class);
				// More than two entries means index 1 exists and picks an entry, not the first
				// one.
				assertTrue(combos.get(0).getItemCount() > 2);
				select(combos.get(0), 1);
				select(combos.get(1), 1);
				finish.notifyListeners(SWT.Selection, null);
				// A null shell means the dialog has closed after Finish.
				assertNull(dialog.getShell());
				return null;
			});
			TraceEventCondition condition = wizard.getCondition();
			assertEquals("Picked", condition.getConditionName()); //$NON-NLS-1$
			// -1 is the class and code that the label provider shows as "All Events", so these
			// asserts check that the wizard picked a specific event.
			assertNotEquals(-1, condition.getTraceEventClass());
			assertNotEquals(-1, condition.getTraceEventCode());
			// Counts by hand the events whose class and code match the condition, and separately
			// the events select accepts; the two counts must agree.
			int selected = 0, expected = 0;
			for (long i = 0; i < provider.getEventCount(); i++) {
				TraceEvent event = provider.getEventByIndex(i);
				if (event.getClassId() == condition.getTraceEventClass() && event.getEventId() == condition.getTraceEventCode())
					expected++;
				if (condition.select(provider, event, new HashMap()))
					selected++;
			}
			// Without this check, a trace with no matching event would pass as 0 equals 0.
			assertTrue(expected > 0);
			assertEquals(expected, selected);
		} finally {
			// Deletes the project's contents on disk too, forced, with no progress monitor.
			project.delete(true, true, null);
		}
	}

	/** Selects the row of the filter in the dialog's table, as a click does. */
	private static void selectRow(Table table, String filter) {
		// The active filter's row carries " (Active)" after its name, so it is stripped before
		// comparing; setSelection sends no event, so one is sent as a click would.
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText().replace(" (Active)", "").equals(filter)) { //$NON-NLS-1$ //$NON-NLS-2$
				table.setSelection(i);
				table.notifyListeners(SWT.Selection, null);
				return;
			}
		// Reached only when no row matches.
		throw new AssertionError(filter + " not listed"); //$NON-NLS-1$
	}

	@Test
	public void filtersDialogMakesActivatesAndDeletesAFilter() throws Exception {
		IWorkbenchWindow window = SpUi.window();
		// Recorded both to restore afterwards and to try as a name already in use.
		String active = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getName();
		// the Filters view's menu opens the dialog
		List<String> opened = UiSupport.closingDialogs(() -> {
			IWorkbenchPage page = window.getActivePage();
			// The view is hidden in the finally block, so it does not stay open after its menu has
			// been tried.
			IViewPart view = page.showView("com.alrarix.tools.ide.SystemProfiler.ui.views.filters"); //$NON-NLS-1$
			try {
				// Runs each menu action whose text is "Configure Filters...".
				for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
					if (item instanceof ActionContributionItem && "Configure Filters...".equals(((ActionContributionItem) item).getAction().getText())) //$NON-NLS-1$
						((ActionContributionItem) item).getAction().run();
			} finally {
				page.hideView(view);
			}
			return null;
		});
		assertEquals(Arrays.asList("Configure System Profiler Filters"), opened); //$NON-NLS-1$
		// A one-element array, because lambdas can only read effectively final locals; it lets the
		// sync block store the dialog and the finally block close it.
		FiltersConfigurationDialog[] dialog = new FiltersConfigurationDialog[1];
		try {
			UiSupport.sync(() -> {
				dialog[0] = new FiltersConfigurationDialog(window.getShell(), window);
				dialog[0].setBlockOnOpen(false);
				dialog[0].open();
				return null;
			});
			Table table = UiSupport.sync(() -> UiSupport.find(dialog[0].getShell(), Table.class).get(0));
			// New, with a name in use refused first
			UiSupport.closingDialogs(() -> {
				button(dialog[0].getShell(), "&New").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
				return null;
			}, input -> {
				Text text = UiSupport.find(input.getShell(), Text.class).get(0);
				text.setText(active);
				assertFalse(button(input.getShell(), "OK").isEnabled()); //$NON-NLS-1$
				text.setText("spui filter"); //$NON-NLS-1$
				button(input.getShell(), "OK").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			});
			assertNotNull(TraceFilterManager.getInstance().getTraceFilter("spui filter")); //$NON-NLS-1$
			UiSupport.sync(() -> {
				selectRow(table, "spui filter"); //$NON-NLS-1$
				button(dialog[0].getShell(), "Set &Active").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
				// Setting the filter active marks its row with the " (Active)" suffix.
				assertTrue(Arrays.stream(table.getItems()).anyMatch(i -> i.getText().equals("spui filter (Active)"))); //$NON-NLS-1$
				return null;
			});
			assertEquals("spui filter", ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getName()); //$NON-NLS-1$
			// The original filter is made active again before the new one is deleted, so the
			// filter being deleted is no longer the active one.
			UiSupport.sync(() -> {
				selectRow(table, active);
				button(dialog[0].getShell(), "Set &Active").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
				selectRow(table, "spui filter"); //$NON-NLS-1$
				return null;
			});
			// Delete opens a confirmation titled "Delete Filter", answered with OK.
			List<String> confirmed = UiSupport.closingDialogs(() -> {
				button(dialog[0].getShell(), "&Delete").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
				return null;
			}, confirm -> button(confirm.getShell(), "OK").notifyListeners(SWT.Selection, null)); //$NON-NLS-1$
			assertEquals(Arrays.asList("Delete Filter"), confirmed); //$NON-NLS-1$
			assertNull(TraceFilterManager.getInstance().getTraceFilter("spui filter")); //$NON-NLS-1$
			assertEquals(active, ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getName());
		} finally {
			// Closes the dialog only if it was created; the || gives the lambda a value in both
			// cases.
			UiSupport.sync(() -> dialog[0] == null || dialog[0].close());
			// Restores the active filter and removes any filter left behind when a failure stopped
			// the test before Delete.
			ITraceFilterUIManager.INSTANCE.setActive(active, window);
			if (TraceFilterManager.getInstance().getTraceFilter("spui filter") != null) //$NON-NLS-1$
				TraceFilterManager.getInstance().removeFilter("spui filter"); //$NON-NLS-1$
		}
	}

	// the properties editor: Cancel puts back a value edited inside its data object
	@Test
	public void propertiesEditorCancelPutsBackAnEditedValue() throws Exception {
		QProperties properties = new QProperties();
		properties.addProperty("Stride", new QLong(5, 1, 100), true); //$NON-NLS-1$
		// Clears the modified flag, so the final assert sees only what the editor left.
		properties.setModified(false);
		List<String> opened = UiSupport.closingDialogs(() -> properties.editProperties(null), editor -> {
			// Types a new value, then cancels; afterwards the value must be 5 again and the flag
			// still clear.
			UiSupport.find(editor.getShell(), Text.class).get(0).setText("7"); //$NON-NLS-1$
			button(editor.getShell(), "Cancel").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		assertEquals(Arrays.asList("Properties Editor"), opened); //$NON-NLS-1$
		assertEquals(5L, properties.getPropertyData("Stride", 1)); //$NON-NLS-1$
		assertFalse(properties.isModified());
	}

	// the condition table: each column shows what its header names, in the order the columns were given
	@Test
	public void conditionColumnsFollowTheirHeaders() {
		// The columns are given as event first, then name, and the headers and column indexes
		// follow that order.
		ConditionLabelProvider labels = new ConditionLabelProvider(new int[] { ConditionLabelProvider.CONDITION_EVENT, ConditionLabelProvider.CONDITION_NAME });
		// Class and code -1 are shown as "All Events" in the event column.
		TraceEventCondition condition = new TraceEventCondition("Any", -1, -1); //$NON-NLS-1$
		assertEquals(Arrays.asList("Event", "Name"), Arrays.asList(labels.getColumnHeaders())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("All Events", labels.getColumnText(condition, 0)); //$NON-NLS-1$
		assertEquals("Any", labels.getColumnText(condition, 1)); //$NON-NLS-1$
	}
}
