package com.alrarix.tools.ide.tests.spui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager.EventLabelItem;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.ExtendedEventDataExtractorManager;
import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.UserEventUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * Through the Preferences dialog: the System Profiler page stores its
 * settings, and its default pane choice lists the panes the pane plug-ins contribute; the Properties
 * page offers each contributed property set and says when it cannot save one; the Timeline Event Labels page adds labels for events
 * picked by their names; the user event data page takes a definition file of the workspace, whose
 * data keys then decode the user events of a trace.
 */
public class SpPreferencePagesTest {

	/** Opens the Preferences dialog on the page, without blocking. */
	private static PreferenceDialog open(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(SpUi.window().getShell(),
				pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void press(Control root, String label) {
		Button button = UiSupport.find(root, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
		button.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void systemProfilerPageStoresItsSettings() throws Exception {
		IPreferenceStore store = SystemProfilerUIPlugin.getDefault().getPreferenceStore();
		String key = "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS"; //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				PreferenceDialog dialog = open("com.alrarix.tools.ide.SystemProfiler.ui.preferences"); //$NON-NLS-1$
				Control page = ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
				// the default pane is one of the contributed panes
				List<String> panes = Arrays.asList(UiSupport.find(page, Combo.class).get(0).getItems());
				assertTrue(panes.toString(), panes.containsAll(Arrays.asList("Summary", "Timeline", "CPU Activity", "Partition Summary"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				UiSupport.find(page, Text.class).get(0).setText("1234"); //$NON-NLS-1$
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			assertEquals(1234, store.getInt(key));
		} finally {
			store.setToDefault(key);
		}
	}

	// A maximum that is no number disables OK and keeps the page open; once corrected, the page stores it
	@Test
	public void systemProfilerPageKeepsAMaximumThatIsNoNumber() throws Exception {
		IPreferenceStore store = SystemProfilerUIPlugin.getDefault().getPreferenceStore();
		String key = "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS"; //$NON-NLS-1$
		PreferenceDialog dialog = UiSupport.sync(() -> open("com.alrarix.tools.ide.SystemProfiler.ui.preferences")); //$NON-NLS-1$
		try {
			Text max = UiSupport.sync(() -> UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class).get(0));
			List<String> errors = UiSupport.closingDialogs(() -> {
				// typed: the key release has the field check its text
				max.setText("many"); //$NON-NLS-1$
				max.notifyListeners(SWT.KeyUp, new Event());
				assertFalse(UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Apply and Close")).findFirst().get().isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			assertEquals(Arrays.asList(), errors);
			UiSupport.sync(() -> {
				assertTrue(dialog.getShell() != null);
				max.setText("4321"); //$NON-NLS-1$
				max.notifyListeners(SWT.KeyUp, new Event());
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			assertEquals(4321, store.getInt(key));
		} finally {
			UiSupport.sync(() -> dialog.getShell() == null || dialog.close());
			store.setToDefault(key);
		}
	}

	// A file that loads as no trace still gets its System Profiler property page
	@Test
	public void propertyPageOpensForAFileThatLoadsAsNoTrace() throws Exception {
		IProject project = UiSupport.project("spuinotrace"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("notrace.kev"); //$NON-NLS-1$
			kev.create(new ByteArrayInputStream("no trace".getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
			List<String> texts = new ArrayList<>();
			List<String> errors = UiSupport.closingDialogs(() -> {
				PreferenceDialog d = PreferencesUtil.createPropertyDialogOn(SpUi.window().getShell(), kev,
						"com.alrarix.tools.ide.SystemProfiler.ui.propertypage", null, null); //$NON-NLS-1$
				// created, not shown: the closer would close the shown dialog itself
				d.create();
				try {
					for (Text text : UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) d.getSelectedPage()).getControl(), Text.class))
						texts.add(text.getText());
				} finally {
					d.close();
				}
				return null;
			});
			assertEquals(Arrays.asList(), errors);
			assertEquals(Arrays.asList(""), texts); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void propertiesPageOffersTheContributedPropertySets() throws Exception {
		UiSupport.sync(() -> {
			PreferenceDialog dialog = open("com.alrarix.tools.ide.SystemProfiler.ui.preferences.properties"); //$NON-NLS-1$
			try {
				Combo names = UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Combo.class).get(0);
				assertTrue(Arrays.asList(names.getItems()).toString(),
						Arrays.asList(names.getItems()).containsAll(Arrays.asList("General , CPU Colors", "Timeline , State Colors"))); //$NON-NLS-1$ //$NON-NLS-2$
				// the state colours restored and applied
				names.select(Arrays.asList(names.getItems()).indexOf("Timeline , State Colors")); //$NON-NLS-1$
				names.notifyListeners(SWT.Selection, null);
				press(dialog.getShell(), "Restore Defaults"); //$NON-NLS-1$
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				assertTrue(dialog.getShell() == null);
			} finally {
				dialog.close();
			}
			return null;
		});
	}

	// the CPU colours cannot be written, a folder standing where their file goes: Apply says so
	@Test
	public void propertiesPageReportsCPUColoursItCannotSave() throws Exception {
		File saved = SystemProfilerCorePlugin.getDefault().getStateLocation().append("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.xml").toFile(); //$NON-NLS-1$
		File aside = new File(saved.getPath() + ".aside"); //$NON-NLS-1$
		boolean moved = saved.renameTo(aside);
		assertTrue(saved.mkdir());
		PreferenceDialog dialog = UiSupport.sync(() -> open("com.alrarix.tools.ide.SystemProfiler.ui.preferences.properties")); //$NON-NLS-1$
		try {
			List<String> errors = UiSupport.closingDialogs(() -> {
				Combo names = UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Combo.class).get(0);
				names.select(Arrays.asList(names.getItems()).indexOf("General , CPU Colors")); //$NON-NLS-1$
				names.notifyListeners(SWT.Selection, null);
				press(dialog.getShell(), "Apply"); //$NON-NLS-1$
				return null;
			});
			assertEquals(Arrays.asList("Unable to save"), errors); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> dialog.getShell() == null || dialog.close());
			saved.delete();
			if (moved)
				aside.renameTo(saved);
		}
	}

	/** Selects the tree or table item as a click does; a table item is checked too. */
	private static void pick(Control control, org.eclipse.swt.widgets.Item item) {
		Event event = new Event();
		event.item = item;
		if (item instanceof TreeItem) {
			((Tree) control).setSelection((TreeItem) item);
		} else {
			((TableItem) item).setChecked(true);
			event.detail = SWT.CHECK;
		}
		control.notifyListeners(SWT.Selection, event);
	}

	/** In the open Add... dialog: picks the event of the class by their names and checks its last data key. */
	private static String labelEvent(TitleAreaDialog dialog, String eventClass, String event, List<String> notes) {
		Tree tree = UiSupport.find(dialog.getShell(), Tree.class).get(0);
		Table keys = UiSupport.find(dialog.getShell(), Table.class).get(0);
		Button ok = UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get(); //$NON-NLS-1$
		TreeItem classItem = Arrays.stream(tree.getItems()).filter(item -> item.getText().equals(eventClass)).findFirst().orElse(null);
		if (classItem == null)
			return Arrays.stream(tree.getItems()).map(TreeItem::getText).collect(java.util.stream.Collectors.toList()).toString();
		// a class alone has no data keys: it cannot be labelled
		pick(tree, classItem);
		notes.add(ok.isEnabled() + " " + dialog.getErrorMessage()); //$NON-NLS-1$
		Event expand = new Event();
		expand.item = classItem;
		tree.notifyListeners(SWT.Expand, expand);
		TreeItem eventItem = Arrays.stream(classItem.getItems()).filter(item -> item.getText().equals(event)).findFirst().get();
		pick(tree, eventItem);
		pick(keys, keys.getItem(keys.getItemCount() - 1));
		notes.add(ok.isEnabled() + " " + dialog.getErrorMessage()); //$NON-NLS-1$
		ok.notifyListeners(SWT.Selection, new Event());
		return null;
	}

	@Test
	public void eventLabelsAreAddedForEventsPickedByName() throws Exception {
		EventLabelManager labels = EventLabelManager.getEventLabelManager();
		EventLabelItem[] before = labels.getEventLabelMapping(null);
		List<String> notes = new ArrayList<>();
		try {
			UiSupport.sync(() -> {
				PreferenceDialog dialog = open("com.alrarix.tools.ide.SystemProfiler.neutrino.timeline.labels"); //$NON-NLS-1$
				Control page = ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
				String[][] events = { { "Process and Thread", "Thread Name" }, { "Process and Thread", "Create Process Name" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				for (String[] event : events) {
					UiSupport.closingDialogs(() -> {
						press(page, "Add..."); //$NON-NLS-1$
						return null;
					}, picker -> {
						try {
							String missing = labelEvent((TitleAreaDialog) picker, event[0], event[1], notes);
							if (missing != null)
								notes.add(missing);
						} catch (RuntimeException e) {
							notes.add(e.toString());
						}
					});
				}
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			// the class alone was refused, each event taken with its key
			String refused = "false You must select at least one data key if are not going to provide a custom display pattern."; //$NON-NLS-1$
			assertEquals(Arrays.asList(refused, "true null", refused, "true null"), notes); //$NON-NLS-1$ //$NON-NLS-2$
			java.util.Map<Integer, String> patterns = new java.util.HashMap<>();
			for (EventLabelItem item : labels.getEventLabelMapping(null))
				if (item.eventClass == 4)
					patterns.put(item.eventCode, item.eventDisplayPattern);
			assertTrue(patterns.toString(), patterns.get(320).startsWith("Thread Name: ")); //$NON-NLS-1$
			assertTrue(patterns.toString(), patterns.get(192).startsWith("Create Process Name: ")); //$NON-NLS-1$
		} finally {
			labels.setEventLabelMapping(null, before);
		}
	}

	@Test
	public void eventClassAloneIsRefusedWithACustomPattern() throws Exception {
		List<String> notes = new ArrayList<>();
		UiSupport.sync(() -> {
			PreferenceDialog dialog = open("com.alrarix.tools.ide.SystemProfiler.neutrino.timeline.labels"); //$NON-NLS-1$
			try {
				Control page = ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
				UiSupport.closingDialogs(() -> {
					press(page, "Add..."); //$NON-NLS-1$
					return null;
				}, picker -> {
					Tree tree = UiSupport.find(picker.getShell(), Tree.class).get(0);
					Button ok = UiSupport.find(picker.getShell(), Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get(); //$NON-NLS-1$
					pick(tree, Arrays.stream(tree.getItems()).filter(item -> item.getText().equals("Process and Thread")).findFirst().get()); //$NON-NLS-1$
					Button custom = UiSupport.find(picker.getShell(), Button.class).stream().filter(b -> b.getText().startsWith("Customize display pattern")).findFirst().get(); //$NON-NLS-1$
					custom.setSelection(true);
					custom.notifyListeners(SWT.Selection, new Event());
					UiSupport.find(picker.getShell(), Text.class).stream().filter(Text::isEnabled).reduce((a, b) -> b).get().setText("pattern"); //$NON-NLS-1$
					notes.add(ok.isEnabled() + " " + ((TitleAreaDialog) picker).getErrorMessage()); //$NON-NLS-1$
				});
			} finally {
				dialog.close();
			}
			return null;
		});
		// no event was picked, so there is nothing to label
		assertEquals(Arrays.asList("false You must select an event type."), notes); //$NON-NLS-1$
	}

	@Test
	public void userEventDefinitionsDecodeUserEvents() throws Exception {
		IProject project = UiSupport.project("spuievents"); //$NON-NLS-1$
		try {
			IFile xml = project.getFile("gearbox.xml"); //$NON-NLS-1$
			xml.create(new ByteArrayInputStream(("<userevents><datakey format=\"%4u1d speed %4u1d gear\" offset=\"0\">" //$NON-NLS-1$
					+ "<event class=\"6\" id=\"12\"/><enum name=\"gear\" value=\"2\" string=\"SECOND\"/></datakey></userevents>") //$NON-NLS-1$
					.getBytes(StandardCharsets.US_ASCII)), true, null);
			ITraceEventProvider provider = SpUi.load(project.getFile("user.kev"), //$NON-NLS-1$
					new int[] { 1, 1, 1000, 0, 0 }, new int[] { 6, 12, 1010, 88, 2 });
			PreferenceDialog dialog = UiSupport.sync(() -> open("com.alrarix.tools.ide.SystemProfiler.neutrino.preferences.userevents")); //$NON-NLS-1$
			List<String> notices = UiSupport.closingDialogs(() -> {
				UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class).get(0).setText(" /spuievents/gearbox.xml "); //$NON-NLS-1$
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			assertEquals(Arrays.asList("Next Open"), notices); //$NON-NLS-1$
			assertEquals("/spuievents/gearbox.xml", UserEventUtil.getUserDataDefinitionValue(null)); //$NON-NLS-1$
			assertTrue(ExtendedEventDataExtractorManager.INSTANCE.getExtendedEventIDs().contains(6 << 16 | 12));
			TraceEvent event = provider.getEventByCycle(1010);
			IDataResult speed = provider.getDataExtractionManager().getDataExtractor(event).getDataResult("speed", event.getDataArray(), 0, true); //$NON-NLS-1$
			assertEquals(88L, ((Number) speed.getData()).longValue());

			// a trace's own definition file, set on its property page, comes first
			project.getFile("rpm.xml").create(new ByteArrayInputStream(("<userevents><datakey format=\"%4u1d rpm\" offset=\"0\">" //$NON-NLS-1$ //$NON-NLS-2$
					+ "<event class=\"6\" id=\"12\"/></datakey></userevents>").getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
			ITraceEventProvider own = SpUi.load(project.getFile("own.kev"), new int[] { 1, 1, 1000, 0, 0 }, new int[] { 6, 12, 1010, 88, 2 }); //$NON-NLS-1$
			PreferenceDialog properties = UiSupport.sync(() -> {
				PreferenceDialog d = PreferencesUtil.createPropertyDialogOn(SpUi.window().getShell(), own.getTraceFile(),
						"com.alrarix.tools.ide.SystemProfiler.neutrino.propertypage.userevents", null, null); //$NON-NLS-1$
				d.setBlockOnOpen(false);
				d.open();
				return d;
			});
			assertEquals(Arrays.asList("Next Open"), UiSupport.closingDialogs(() -> { //$NON-NLS-1$
				Text file = UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) properties.getSelectedPage()).getControl(), Text.class).get(0);
				assertEquals("/spuievents/gearbox.xml", file.getText()); //$NON-NLS-1$
				file.setText("/spuievents/rpm.xml"); //$NON-NLS-1$
				press(properties.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			}));
			event = own.getEventByCycle(1010);
			IDataResult rpm = own.getDataExtractionManager().getDataExtractor(event).getDataResult("rpm", event.getDataArray(), 0, true); //$NON-NLS-1$
			assertEquals(88L, ((Number) rpm.getData()).longValue());
			// Restore Defaults drops the definition file
			UiSupport.sync(() -> {
				PreferenceDialog again = open("com.alrarix.tools.ide.SystemProfiler.neutrino.preferences.userevents"); //$NON-NLS-1$
				press(again.getShell(), "Restore Defaults"); //$NON-NLS-1$
				press(again.getShell(), "Cancel"); //$NON-NLS-1$
				return null;
			});
			assertNull(UserEventUtil.getUserDataDefinitionValue(null));
		} finally {
			NeutrinoPlugin.getDefault().getPreferenceStore().setToDefault(UserEventUtil.STR_INPUT_VALUE);
			NeutrinoPlugin.getDefault().getPreferenceStore().setToDefault(UserEventUtil.STR_INPUT_TYPE);
			project.delete(true, true, null);
		}
	}
}
