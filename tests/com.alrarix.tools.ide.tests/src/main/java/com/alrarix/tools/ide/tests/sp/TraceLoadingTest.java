package com.alrarix.tools.ide.tests.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.trace.statistics.GeneralStatisticsGatherer;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * A kernel trace in the workspace loads through the provider its
 * plug-in registers; the System Profiler perspective opens, and the trace opens in the System
 * Profiler editor, which shows its licence notice instead of the panes (the licence stand-in
 * refuses).
 */
public class TraceLoadingTest {

	/** The kernel trace of the neutrino plug-in's tests: a header and 20 event blocks. */
	private static File sample() {
		return new File(Platform.getInstallLocation().getURL().getPath(),
				"../../../plugins/com.alrarix.tools.ide.SystemProfiler.neutrino/src/test/resources/sample.kev"); //$NON-NLS-1$
	}

	/** The sample, copied into the project as sample.kev, as its trace event provider. */
	private static ITraceEventProvider load(IProject project) throws Exception {
		IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
		try (InputStream in = new FileInputStream(sample())) {
			kev.create(in, true, null);
		}
		return TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
	}

	@Test
	public void kernelTraceLoadsAndOpensBehindTheLicenceCheck() throws Exception {
		IProject project = UiSupport.project("traces"); //$NON-NLS-1$
		try {
			ITraceEventProvider provider = load(project);
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			assertNotNull(provider);
			assertEquals(kev, provider.getTraceFile());
			assertTrue(provider.getEventCount() > 0);
			assertNotNull(provider.getEventByIndex(0));
			List<String> dialogs = UiSupport.closingDialogs(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(
						"com.alrarix.tools.ide.SystemProfiler.ui.perspective.traceperspective", //$NON-NLS-1$
						PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				IEditorPart editor = IDE.openEditor(page, kev);
				assertEquals("com.alrarix.tools.ide.SystemProfiler.ui.editor", editor.getSite().getId()); //$NON-NLS-1$
				page.closeEditor(editor, false);
				return null;
			});
			assertTrue(dialogs.toString(), dialogs.size() <= 1);
		} finally {
			project.delete(true, true, null);
		}
	}

	/** A summary of an event an element never recorded adds no zero-count entry to its statistics. */
	@Test
	public void summaryOfAnUnrecordedEventLeavesTheElementStatistics() throws Exception {
		IProject project = UiSupport.project("traces"); //$NON-NLS-1$
		try {
			ITraceEventProvider provider = load(project);
			GeneralStatisticsGatherer gatherer = new GeneralStatisticsGatherer();
			gatherer.gatherStatistics(provider, new NullProgressMonitor());
			ITraceElement element = gatherer.getCoveredElements()[0];
			GeneralStatisticsGatherer.EventStatistics[] recorded = gatherer.getElementStatistics(element, null);
			int eventClass = TraceCodes.getEventClass(recorded[0].header);
			int eventCode = 0;
			for (int i = 0; i < recorded.length; i++)
				if (recorded[i].header == TraceCodes.makeEventHeader(eventClass, eventCode)) {
					eventCode++;
					i = -1;
				}
			gatherer.getStatisticSummary(eventClass, eventCode, element, false);
			assertEquals(recorded.length, gatherer.getElementStatistics(element, null).length);
		} finally {
			project.delete(true, true, null);
		}
	}
}
