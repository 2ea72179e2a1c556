/*
 * Exercises the System Profiler views against one sample trace, which is loaded once per class and
 * shared through static fields. Views opened in the workbench must show a placeholder label. The
 * other tests build UI pieces directly and hand them the provider: each contributed filter UI,
 * whose trees are expanded and read; a trace search, whose first finding is clicked so the Raw
 * Event Data view's key table and hex text can be compared with the event; the state colours
 * editor, whose edits on a clone reach the original only through okPressed; and the two label
 * providers. Tests that change shared state or open views undo this in finally blocks.
 */
package com.alrarix.tools.ide.tests.spui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline.TimelineStateColourView;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.StatesColorsInterface;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventHighLightLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.FiltersUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI;
import com.alrarix.tools.ide.SystemProfiler.ui.search.RunTraceSearchAction;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchResult;
import com.alrarix.tools.ide.SystemProfiler.ui.views.FilterView;
import com.alrarix.tools.ide.SystemProfiler.ui.views.RawEventDataView;
import com.alrarix.tools.ide.SystemProfiler.ui.views.VirtualLogView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trace views open from the running IDE and wait for a System Profiler
 * editor (its licence check refuses, so none comes); behind it, the filter pages the Filters view
 * holds list the trace's owners and event classes, the Raw Event Data view shows the data of the
 * event selected in the Search view, and the state colours edited in the Timeline State Colors
 * view are applied to the trace's properties.
 */
public class SpViewsTest {

	/**
	 * Created once in loadTrace and deleted in dropTrace; it also holds realtime.kev, which a
	 * later test writes.
	 */
	private static IProject project;
	/**
	 * Every test reads this provider; editedStateColourIsApplied changes one of its properties and
	 * restores it.
	 */
	private static ITraceEventProvider provider;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("spuiviews"); //$NON-NLS-1$
		provider = SpUi.sample(project.getFile("sample.kev")); //$NON-NLS-1$
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	private static IWorkbenchPage page() {
		return SpUi.window().getActivePage();
	}

	/** The texts of the labels of the view that are shown. */
	private static List<String> shownLabels(IViewPart view) {
		List<String> texts = new ArrayList<>();
		// The view's controls are searched from the widget of its model part.
		for (Label label : UiSupport.find((Control) view.getSite().getService(MPart.class).getWidget(), Label.class))
			if (label.isVisible())
				texts.add(label.getText());
		return texts;
	}

	@Test
	public void viewsWaitForATraceEditor() throws Exception {
		UiSupport.sync(() -> {
			// Each row pairs a view id with the class it must create, so an id bound to the wrong
			// view fails the class check.
			Object[][] views = { { "com.alrarix.tools.ide.SystemProfiler.ui.views.filters", FilterView.class }, //$NON-NLS-1$
					{ "com.alrarix.tools.ide.SystemProfiler.ui.views.logview", VirtualLogView.class }, //$NON-NLS-1$
					{ "com.alrarix.tools.ide.SystemProfiler.ui.views.raweventdata", RawEventDataView.class } }; //$NON-NLS-1$
			for (Object[] v : views) {
				IViewPart view = page().showView((String) v[0]);
				try {
					assertEquals(v[1], view.getClass());
					UiSupport.processEvents();
					// The list of shown labels is the failure message, showing what the view
					// displayed instead.
					assertTrue(shownLabels(view).toString(), shownLabels(view).contains("This view does not support the trace you are analysing")); //$NON-NLS-1$
				} finally {
					page().hideView(view);
				}
			}
			IViewPart colours = page().showView("com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline.TimelineStateColourView"); //$NON-NLS-1$
			try {
				assertEquals(TimelineStateColourView.class, colours.getClass());
				assertTrue(shownLabels(colours).toString(), shownLabels(colours).contains("No state colour information available")); //$NON-NLS-1$
			} finally {
				page().hideView(colours);
			}
			return null;
		});
	}

	/** The texts of the items of the tree, depth first. */
	private static List<String> texts(TreeItem[] items, List<String> into) {
		// Pre-order: a parent comes before its children, so items A(B, C) and D give [A, B, C, D].
		for (TreeItem item : items) {
			into.add(item.getText());
			texts(item.getItems(), into);
		}
		return into;
	}

	// The pages of the Filters view, given the trace of the editor
	@Test
	public void filterPagesListTheOwnersAndEventClasses() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell(Display.getCurrent());
			// FillLayout makes each composite fill the shell.
			shell.setLayout(new FillLayout());
			try {
				List<String> names = new ArrayList<>();
				List<Tree> trees = new ArrayList<>();
				// Names and trees are added in the same order, so a name's index in names finds
				// its tree.
				for (FiltersUIManager.FilterUIDefinition definition : FiltersUIManager.getInstance().getContributedFilterUIs()) {
					IFilterUI ui = definition.createFilterUI();
					Composite composite = ui.createComposite(shell, SpUi.window());
					shell.setSize(400, 600);
					shell.open();
					ui.setTraceEventProvider(provider);
					names.add(definition.getName());
					// A composite without a Tree adds null, which keeps the two lists aligned;
					// null trees are skipped below.
					trees.add(UiSupport.find(composite, Tree.class).stream().findFirst().orElse(null));
				}
				assertTrue(names.toString(), names.containsAll(Arrays.asList("Owners", "Events"))); //$NON-NLS-1$ //$NON-NLS-2$
				for (Tree tree : trees)
					for (TreeItem item : tree == null ? new TreeItem[0] : tree.getItems())
						item.setExpanded(true);
				// indexOf fails with an exception if no "Owners" page was contributed, but the
				// assertion above has already required one.
				List<String> owners = texts(trees.get(names.indexOf("Owners")).getItems(), new ArrayList<>()); //$NON-NLS-1$
				List<String> events = texts(trees.get(names.indexOf("Events")).getItems(), new ArrayList<>()); //$NON-NLS-1$
				assertTrue(owners.toString(), owners.stream().anyMatch(s -> s.contains("app"))); //$NON-NLS-1$
				assertTrue(owners.toString(), owners.stream().anyMatch(s -> s.contains("main"))); //$NON-NLS-1$
				// The sample trace must yield more than three event texts once the top-level items
				// are expanded.
				assertTrue(events.toString(), events.size() > 3);
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	// The data keys come from the trace's DataExtractionManager (xp EventDataExtractor)
	@Test
	public void rawEventDataShowsTheEventSelectedInTheSearchView() throws Exception {
		// This is the event at the last index; the search matches every event with its class and
		// event id.
		TraceEvent first = provider.getEventByIndex(provider.getEventCount() - 1);
		TraceEventCondition condition = new TraceEventCondition("last kind", first.getClassId(), first.getEventId()); //$NON-NLS-1$
		// Queries already present are kept, so the new query is found by difference and only new
		// ones are removed in finally.
		List<ISearchQuery> before = Arrays.asList(NewSearchUI.getQueries());
		try {
			UiSupport.sync(() -> {
				new RunTraceSearchAction(condition, provider).run();
				return null;
			});
			ISearchQuery query = Arrays.stream(NewSearchUI.getQueries()).filter(q -> !before.contains(q)).findFirst().get();
			TraceEventSearchResult result = (TraceEventSearchResult) query.getSearchResult();
			// The query must finish and have at least one finding within 20000; since the searched
			// event exists, a finding is expected.
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> !NewSearchUI.isQueryRunning(query) && !result.getSearchFindingList().isEmpty(), 20000)));
			UiSupport.sync(() -> {
				IViewPart raw = page().showView("com.alrarix.tools.ide.SystemProfiler.ui.views.raweventdata"); //$NON-NLS-1$
				try {
					ISearchResultViewPart search = NewSearchUI.getSearchResultView();
					page().activate(search);
					// a click on the first finding
					Tree findings = UiSupport.find((Control) search.getActivePage().getControl(), Tree.class).get(0);
					// the page's content provider refreshes the tree in a runnable it posts to the display thread
					assertTrue(UiSupport.waitFor(() -> findings.getItemCount() == result.getSearchFindingList().size(), 20000));
					findings.setSelection(findings.getItem(0));
					// SWT does not fire Selection for a programmatic setSelection, so the event is
					// sent by hand to reach the page's listeners.
					findings.notifyListeners(SWT.Selection, new Event());
					UiSupport.processEvents();
					IStructuredSelection selection = (IStructuredSelection) search.getActivePage().getSite().getSelectionProvider().getSelection();
					TraceEvent event = ((IAdaptable) selection.getFirstElement()).getAdapter(TraceEvent.class);
					// Only the class id is compared, because any finding of that kind matches, not
					// necessarily the searched event itself.
					assertEquals(first.getClassId(), event.getClassId());
					Control control = (Control) raw.getSite().getService(MPart.class).getWidget();
					Table keys = UiSupport.find(control, Table.class).get(0);
					assertTrue(keys.getItemCount() > 0);
					List<String> rows = new ArrayList<>();
					for (TableItem item : keys.getItems())
						rows.add(item.getText(0));
					String[] expected = event.getEventProvider().getDataExtractionManager().getDataExtractor(event).getAllKeys(event);
					// Count plus containment makes the check order-independent.
					assertEquals(expected.length, rows.size());
					assertTrue(rows.containsAll(Arrays.asList(expected)));
					// the bytes in hex, four to a line
					String bytes = UiSupport.find(control, Text.class).get(0).getText();
					// Each whitespace-separated token is one data byte.
					assertEquals(event.getDataArray().length, bytes.trim().split("\\s+").length); //$NON-NLS-1$
					// The & 0xff stops sign extension, so byte -1 is expected as "0xff", not a
					// negative value.
					assertTrue(bytes, bytes.startsWith(String.format("0x%02x", event.getDataArray()[0] & 0xff))); //$NON-NLS-1$
				} finally {
					page().hideView(raw);
				}
				return null;
			});
		} finally {
			UiSupport.sync(() -> {
				// Only queries added by this test are removed.
				for (ISearchQuery q : NewSearchUI.getQueries())
					if (!before.contains(q))
						NewSearchUI.removeQuery(q);
				IViewPart view = page().findView(NewSearchUI.SEARCH_VIEW_ID);
				if (view != null)
					page().hideView(view);
				return null;
			});
		}
	}

	// What Apply Changes of the Timeline State Colors view does with the trace's state colours
	@Test
	public void editedStateColourIsApplied() throws Exception {
		EventPropertiesContainer original = provider.getEventPropertiesContainer();
		// This test works on the properties at class 4, event 1, which hold a "State Line Color"
		// value.
		EventProperties running = original.getEventClassProperties(4).getEventProperties(1);
		RGB before = (RGB) running.getPropertyData("State Line Color"); //$NON-NLS-1$
		// XOR with 0xff changes any red value from 0 to 255, e.g. 0 to 255 or 200 to 55, so
		// changed always differs from before.
		RGB changed = new RGB(before.red ^ 0xff, 17, 34);
		try {
			UiSupport.sync(() -> {
				Shell shell = new Shell(Display.getCurrent());
				try {
					// Edits go to a clone; the next assertions show the original is untouched
					// until okPressed.
					EventPropertiesContainer clone = (EventPropertiesContainer) original.clone();
					StatesColorsInterface ui = new StatesColorsInterface();
					ui.createControls(shell, clone, 2);
					// one row per thread state
					assertTrue(UiSupport.find(shell, Table.class).get(0).getItemCount() > 10);
					clone.getEventClassProperties(4).getEventProperties(1).setPropertyData("State Line Color", changed); //$NON-NLS-1$
					assertEquals(before, running.getPropertyData("State Line Color")); //$NON-NLS-1$
					// okPressed copies the edits into the original, which the assertion after the
					// block confirms.
					ui.okPressed(original);
				} finally {
					shell.dispose();
				}
				return null;
			});
			assertEquals(changed, running.getPropertyData("State Line Color")); //$NON-NLS-1$
			assertNotEquals(before, changed);
		} finally {
			// Restores the colour and saves, so the shared provider keeps its original properties
			// for other tests.
			running.setPropertyData("State Line Color", before); //$NON-NLS-1$
			original.save(false);
		}
	}

	// the log view's labels: disposing the highlighting label provider lets go of its filter and colour
	@Test
	public void disposedHighlightLabelsNoLongerHighlight() throws Exception {
		UiSupport.sync(() -> {
			TraceEventHighLightLabelProvider labels = new TraceEventHighLightLabelProvider();
			Color colour = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			labels.setEnableHighLight(true);
			labels.setTraceFilter(new TraceFilter());
			labels.setHilightColor(colour);
			TraceEvent event = provider.getEventByIndex(0);
			// With highlighting enabled and an empty TraceFilter, the first event gets the
			// highlight colour as its background.
			assertEquals(colour, labels.getBackground(event, 0));
			labels.dispose();
			// After dispose the provider returns no background at all.
			assertNull(labels.getBackground(event, 0));
			return null;
		});
	}

	// the Real Time column: an event 5 ms into the trace shows its milliseconds as three digits
	@Test
	public void realTimeShowsThreeDigitMilliseconds() throws Exception {
		// Each array gives class, code, time and data words; the events sit at cycles 1000 and
		// 6000. In the 1 MHz trace that SpUi.load writes, they are 5000 cycles, or 5 ms, apart.
		ITraceEventProvider timed = SpUi.load(project.getFile("realtime.kev"), new int[] { 1, 1, 1000, 0, 0 }, new int[] { 1, 1, 6000, 0, 0 }); //$NON-NLS-1$
		String label = UiSupport.sync(() -> {
			TraceEventLabelProvider labels = new TraceEventLabelProvider();
			try {
				// Looked up by cycle, this is the second event.
				return labels.getEventLabel(timed.getEventByCycle(6000), TraceEventLabelProvider.EVENT_REAL_TIME);
			} finally {
				labels.dispose();
			}
		});
		// The milliseconds field is three digits, so 5 ms appears as "005"; microseconds follow as
		// three digits, a dot, three digits and "us".
		assertTrue(label, label.matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2}:00\\d \\d{3}\\.\\d{3}us")); //$NON-NLS-1$
	}
}
