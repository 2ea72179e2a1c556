/*
 * Checks the bug report plug-in from the test bundle's side: the adapter registry's choice of
 * default and active adapter, its error-message filter, and a report built for the running
 * product. That report is saved, read back, sent and then remembered in the error cache. The
 * nested Adapter records each report it is sent in a static list, which the second test reads to
 * confirm BugReportSender went through the low adapter. The first test restores the stored active
 * adapter in finally, and the second purges the cache it filled.
 */
package com.alrarix.tools.ide.tests.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bugreport.Attachment;
import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.Property;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.AbstractBugReportAdapter;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.bugreport.util.BugReportSender;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ErrorCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.Test;

/**
 * Bug reports built for the running product, the adapters of the
 * bugReportAdapters extension point (this bundle contributes three) chosen by priority and
 * enablement, sending through the active adapter, and the cache of errors already reported.
 */
public class BugReportTest {

	/**
	 * Prefix of the adapter ids these tests use, with the suffixes high, low and off.
	 */
	private static final String PREFIX = "com.alrarix.tools.ide.tests.adapter."; //$NON-NLS-1$

	/** The adapter this bundle contributes: keeps what it is given. */
	public static class Adapter extends AbstractBugReportAdapter {
		/**
		 * Static and never cleared, so entries accumulate across tests; assertions look only at
		 * the last one.
		 */
		static final List<Report> SENT = new ArrayList<>();

		public void send(Report report, IProgressMonitor monitor) {
			SENT.add(report);
		}
	}

	@Test
	public void adaptersByPriorityWithFallback() throws Exception {
		BugReportAdapterRegistry registry = BugReportAdapterRegistry.getInstance();
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(BugReportUtil.PREF_QNAME);
		// The stored active-adapter preference is read first so that finally can put it back,
		// passing null when none was stored.
		String saved = node.get(BugReportUtil.BUGREPORT_PREFERENCE_PROPERTY, null);
		try {
			assertFalse(registry.getAdapterDescriptor(PREFIX + "off").isEnabled()); //$NON-NLS-1$
			assertEquals("the default of highest priority among the enabled", PREFIX + "high", registry.getDefaultAdapterDescriptor().getId()); //$NON-NLS-1$ //$NON-NLS-2$
			registry.setActiveAdapter(PREFIX + "low"); //$NON-NLS-1$
			assertEquals(PREFIX + "low", registry.getActiveAdapterDescriptor().getId()); //$NON-NLS-1$
			// Choosing the disabled off adapter does not stick: the active adapter falls back to
			// high, the default.
			registry.setActiveAdapter(PREFIX + "off"); //$NON-NLS-1$
			assertEquals(PREFIX + "high", registry.getActiveAdapterDescriptor().getId()); //$NON-NLS-1$
			// the plug-in's error filters: messages from the platform's own restore are not reported
			assertFalse(registry.accept("Problems occurred restoring workbench")); //$NON-NLS-1$
			assertTrue(registry.accept("java.lang.NullPointerException")); //$NON-NLS-1$
		} finally {
			registry.setActiveAdapter(saved);
		}
	}

	@Test
	public void reportOfTheRunningProductIsSentAndCached() throws Exception {
		assertSame(BugReportPackage.eINSTANCE, EPackage.Registry.INSTANCE.getEPackage(BugReportPackage.eNS_URI));
		Report report = BugReportUtil.createReport();
		assertEquals(Platform.getProduct().getName(), report.getProduct().getName());
		assertEquals(Platform.getProduct().getDefiningBundle().getVersion().toString(), report.getProduct().getVersion());
		assertEquals(System.getProperty("os.arch"), report.getOs().getArchitecture()); //$NON-NLS-1$
		Attachment log = report.getAttachments().get(0);
		assertEquals(Platform.getLogFileLocation().toOSString(), log.getSourcePath());
		// No report property may have a name containing "password", in any letter case.
		for (Property property : report.getProperties())
			assertFalse(property.getName(), property.getName().toLowerCase().contains("password")); //$NON-NLS-1$

		// saved and read back through the resource factory the plug-in registers
		File file = File.createTempFile("report", ".bugreport"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Two separate resource sets are used, so the report read back comes from the saved
			// file, not from the first set's memory.
			Resource resource = new ResourceSetImpl().createResource(URI.createFileURI(file.getPath()));
			resource.getContents().add(report);
			resource.save(null);
			Report read = (Report) new ResourceSetImpl().getResource(URI.createFileURI(file.getPath()), true).getContents().get(0);
			assertEquals(report.getProduct().getVersion(), read.getProduct().getVersion());
		} finally {
			file.delete();
		}

		// System.nanoTime makes the error text differ on every run, so a cache entry from an
		// earlier run cannot already match it.
		report.setError("java.lang.IllegalStateException: at com.alrarix.tools.ide.tests " + System.nanoTime()); //$NON-NLS-1$
		assertFalse(ErrorCache.INSTANCE.match(report));
		IBugReportAdapter.Descriptor low = BugReportAdapterRegistry.getInstance().getAdapterDescriptor(PREFIX + "low"); //$NON-NLS-1$
		BugReportSender.INSTANCE.send(low, report, new NullProgressMonitor());
		assertSame(report, Adapter.SENT.get(Adapter.SENT.size() - 1));
		assertTrue("an error reported once is known", ErrorCache.INSTANCE.match(report)); //$NON-NLS-1$
		// The errors folder in the bug report bundle's state location must hold at least one entry
		// once an error has been sent.
		File errors = Platform.getStateLocation(Platform.getBundle("com.alrarix.tools.ide.bugreport")).append("errors").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(errors.list().length > 0);
		// Purging must clear the in-memory match and also empty the errors folder on disk.
		ErrorCache.INSTANCE.purge();
		assertFalse(ErrorCache.INSTANCE.match(report));
		assertEquals("purged from disk too", 0, errors.list().length); //$NON-NLS-1$
	}
}
