/*
 * Exercises the report utilities: zipReport writes the attachments and a rewritten copy of the
 * report into one archive, reportToString renders the report as sectioned text, and the two error
 * filters accept or reject log lines. Reading the zipped report back relies on the resource
 * factory registered once before the tests run.
 */
package com.alrarix.tools.ide.bugreport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bugreport.BugReportFactory;
import com.alrarix.tools.ide.bugreport.BugReportModelTest;
import com.alrarix.tools.ide.bugreport.Property;
import com.alrarix.tools.ide.bugreport.PropertyType;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.QNXMessageErrorFilter;
import com.alrarix.tools.ide.bugreport.adapters.QNXNamespaceErrorFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BugReportUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Maps the "bugreport" extension to its factory, so ResourceSetImpl.getResource can load the
	 * saved copy at 338 outside the IDE.
	 */
	@BeforeClass
	public static void registerResourceFactory() {
		// what the plug-in's extension_parser contribution does in the IDE
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("bugreport", new BugReportResourceFactoryImpl());
	}

	@Test
	public void zipHoldsAttachmentsAndAReportPointingAtThem() throws Exception {
		Report report = BugReportModelTest.newReport();
		File log = tmp.newFile("ide.log");
		Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
		File dir = tmp.newFolder("logs");
		Files.write(new File(dir, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		// One plain file with an explicit target name and one folder with a null target, so both
		// archive naming paths are covered.
		report.getAttachments().add(BugReportModelTest.attachment(log.getPath(), "workspace.log"));
		report.getAttachments().add(BugReportModelTest.attachment(dir.getPath(), null));

		File zip = new File(tmp.getRoot(), "report.zip");
		// The third argument is the entry name under which the report itself is stored.
		BugReportUtil.zipReport(report, zip, "report.bugreport", new NullProgressMonitor());

		List<String> names = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(zip)) {
			names.addAll(Collections.list(zf.entries()).stream().map(e -> e.getName()).toList());
			assertEquals("log line", new String(zf.getInputStream(zf.getEntry("workspace.log")).readAllBytes(), StandardCharsets.UTF_8));
			File saved = tmp.newFile("saved.bugreport");
			// The entry is copied to a file with the .bugreport extension so that the registered
			// factory parses it.
			Files.write(saved.toPath(), zf.getInputStream(zf.getEntry("report.bugreport")).readAllBytes());
			Resource r = new ResourceSetImpl().getResource(URI.createFileURI(saved.getPath()), true);
			Report read = (Report) r.getContents().get(0);
			assertEquals("Crash", read.getSummary());
			// Inside the archive the attachment's source path points at its entry name, not at the
			// original file.
			assertEquals("workspace.log", read.getAttachments().get(0).getSourcePath());
		}
		// The folder with a null target is expected under a doubled "logs/logs/" prefix.
		assertTrue(names.toString(), names.contains("logs/logs/a.txt"));
		// the caller's report is left as it was
		assertEquals(log.getPath(), report.getAttachments().get(0).getSourcePath());
	}

	@Test
	public void reportTextGroupsPropertiesByTypeAndSkipsBlankSections() {
		Report report = BugReportModelTest.newReport();
		report.setDescription("Description: it broke");
		report.getProperties().add(property("b", "2", PropertyType.ENVIRONMENT));
		report.getProperties().add(property("z", "1", PropertyType.SYSTEM));
		report.getProperties().add(property("a", "1", PropertyType.SYSTEM));

		String text = BugReportUtil.reportToString(report);
		assertTrue(text, text.contains("Operating System: Linux, x86_64 - 6.1\n\n"));
		assertTrue(text, text.contains("Product: IDE - 7.0.0, 123\n\n"));
		assertTrue(text, text.contains("Description:\nit broke\n\n"));
		// No error text was set, so the Error section is left out entirely.
		assertFalse(text, text.contains("Error:"));
		// Expected order: System before Environment, and names sorted within a group, so "a" comes
		// before "z".
		assertTrue(text, text.contains("System Properties:\na = 1\nz = 1\n\nEnvironment Properties:\nb = 2\n"));
		// reportToString sorts the report's own property list, so "a", added last, is now first.
		assertEquals("a", report.getProperties().get(0).getName());
	}

	@Test
	public void reportTextListsEachAttachmentOnItsOwnLine() {
		Report report = BugReportModelTest.newReport();
		report.getAttachments().add(BugReportModelTest.attachment("a.log", "x.log"));
		report.getAttachments().add(BugReportModelTest.attachment("b.log", "y.log"));

		String text = BugReportUtil.reportToString(report);
		// Each attachment is printed as its source path followed by its target in parentheses.
		assertTrue(text, text.contains("Attachments: 2\na.log (x.log)\nb.log (y.log)\n"));
	}

	@Test
	public void errorFilters() {
		QNXMessageErrorFilter message = new QNXMessageErrorFilter();
		// The message filter rejects blank text and the two listed messages; the namespace filter
		// accepts lines naming com.alrarix, rejects other packages and rejects null.
		assertTrue(message.accept("NullPointerException"));
		assertFalse(message.accept("  "));
		assertFalse(message.accept("Problems occurred restoring workbench"));
		assertFalse(message.accept("bugreport.test.exception thrown"));
		QNXNamespaceErrorFilter namespace = new QNXNamespaceErrorFilter();
		assertTrue(namespace.accept("at com.alrarix.tools.Foo"));
		assertFalse(namespace.accept("at org.eclipse.ui.Foo"));
		assertFalse(namespace.accept(null));
	}

	private static Property property(String name, String value, PropertyType type) {
		Property p = BugReportFactory.eINSTANCE.createProperty();
		p.setName(name);
		p.setValue(value);
		p.setType(type);
		return p;
	}
}
