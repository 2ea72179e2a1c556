package com.alrarix.tools.ide.tests.dbgmalloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.TraceView;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

/**
 * A session folder put into a C project is read by the session file manager into
 * the model (its events parsed, the one line that is no event skipped), matched, adapted to its
 * project and properties, shown in the sessions view and its trace events in the trace view opened
 * after it was read (as at start-up), renamed into its session file and deleted with its folder.
 * SessionFileManager reads, writes and deletes the session. AnalysisSessionView lists it.
 * TraceView lists the trace events. ElementAdapterFactory and AnalysisModelPresentation.
 */
public class DbgmallocSessionTest {

	private static final String SESSION = "name=try session\nstartTime=1000\nduration=0\nexe=bin/try\nincluded=\n"; //$NON-NLS-1$

	private static final String EVENTS = "= Start:1.1\r\n" //$NON-NLS-1$
			+ "@:[0x8048a10]\r\n" //$NON-NLS-1$
			+ "+:0x804c000:32\r\n" //$NON-NLS-1$
			+ "+:0x804c040:64\r\n" //$NON-NLS-1$
			+ "-:0x804c000:32\r\n" //$NON-NLS-1$
			+ "this line is no event\r\n" //$NON-NLS-1$
			+ "ERROR:free:0x8048b20:0x804c000:?:0:0:0:0:0:@ [0x8048a10:0x8048a00]:f:pointer freed twice\r\n" //$NON-NLS-1$
			+ "BT:@ libc.so.3:(free+0x10)[0x8048b20]\r\n" //$NON-NLS-1$
			+ "BT:@ [0x8048a30]\r\n" //$NON-NLS-1$
			+ "FINI:\r\n" //$NON-NLS-1$
			+ "= End\r\n"; //$NON-NLS-1$

	@Test
	public void sessionFolderIsReadShownAndDeleted() throws Exception {
		IProject project = UiSupport.project("dbgmalloc_sessions"); //$NON-NLS-1$
		IViewPart[] view = new IViewPart[2];
		try {
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" }); //$NON-NLS-1$
			project.setDescription(description, null);
			IFolder folder = project.getFolder(".memory_analysis").getFolder("qma1"); //$NON-NLS-1$ //$NON-NLS-2$
			ResourcesPlugin.getWorkspace().run(monitor -> {
				((IFolder) folder.getParent()).create(true, true, null);
				folder.create(true, true, null);
				folder.getFile("session.qma").create(new ByteArrayInputStream(SESSION.getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
				folder.getFile("events.qma").create(new ByteArrayInputStream(EVENTS.getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
			}, null);
			assertTrue(UiSupport.waitFor(() -> session("qma1") != null, 10000)); //$NON-NLS-1$
			IAnalysisSession session = session("qma1"); //$NON-NLS-1$
			assertEquals("try session", session.getName()); //$NON-NLS-1$

			IMemoryEvent[] events = session.getEvents();
			assertEquals(4, events.length);
			IMemoryTraceEvent first = (IMemoryTraceEvent) events[0];
			IMemoryTraceEvent free = (IMemoryTraceEvent) events[2];
			assertEquals(free, first.getAllocationMatch());
			assertEquals(first, free.getAllocationMatch());
			assertNull(((IMemoryTraceEvent) events[1]).getAllocationMatch());
			IMemoryErrorEvent error = (IMemoryErrorEvent) events[3];
			assertEquals("pointer freed twice", error.getMessage()); //$NON-NLS-1$
			assertEquals(2, error.getEventBacktrace().length);
			assertEquals(0x8048a30L, error.getEventBacktrace()[0].getAddress().getValue().longValue());
			assertEquals("libc.so.3", error.getEventBacktrace()[1].getBinary().getName()); //$NON-NLS-1$
			assertEquals(2, error.getAllocationBacktrace().length);

			assertEquals(project, session.getAdapter(IResource.class));
			IPropertySource properties = session.getAdapter(IPropertySource.class);
			assertEquals("4", properties.getPropertyValue("events")); //$NON-NLS-1$ //$NON-NLS-2$

			List<String> labels = UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				view[0] = page.showView("com.alrarix.tools.ide.dbgmalloc.ui.SessionView"); //$NON-NLS-1$
				List<String> texts = new ArrayList<>();
				for (TreeItem item : ((AnalysisSessionView) view[0]).getViewer().getTree().getItems())
					texts.add(item.getText());
				return texts;
			});
			assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.startsWith("try session ("))); //$NON-NLS-1$

			// the trace view, opened after the session was read, lists the trace events read
			view[1] = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.alrarix.tools.ide.dbgmalloc.ui.TraceView")); //$NON-NLS-1$
			Table table = ((TraceView) view[1]).getViewer().getTable();
			for (long end = System.currentTimeMillis() + 10000; UiSupport.sync(() -> table.getItemCount()) != 3 && System.currentTimeMillis() < end;)
				Thread.sleep(100);
			assertEquals("2 allocations, 1 frees", UiSupport.sync(() -> ((TraceView) view[1]).getContentDescription())); //$NON-NLS-1$

			// the session file is written back on rename
			session.rename("renamed session", null); //$NON-NLS-1$
			java.util.Properties stored = new java.util.Properties();
			try (java.io.InputStream in = folder.getFile("session.qma").getContents(true)) { //$NON-NLS-1$
				stored.load(in);
			}
			assertEquals("renamed session", stored.getProperty("name")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("1000", stored.getProperty("startTime")); //$NON-NLS-1$ //$NON-NLS-2$

			session.delete(null);
			assertNull(session("qma1")); //$NON-NLS-1$
			assertTrue(!folder.exists());
		} finally {
			for (IViewPart part : view)
				if (part != null)
					UiSupport.sync(() -> {
						part.getSite().getPage().hideView(part);
						return null;
					});
			project.delete(true, true, null);
		}
	}

	private static IAnalysisSession session(String id) {
		for (IAnalysisSession session : MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel().getAnalysisSessions())
			if (session.getID().equals(id))
				return session;
		return null;
	}
}
