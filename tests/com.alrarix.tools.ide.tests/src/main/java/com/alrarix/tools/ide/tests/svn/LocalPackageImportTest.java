/*
 * Builds package zips in temporary files and drives the local package import wizard in code. The
 * path goes into the first Text control of page one, the dialog jumps to the third page, and the
 * wizard is finished directly. The first test zips a source.xml description, a Makefile, a C file
 * and a build file. It expects no dialog, a finished wizard, and a project demo whose first nature
 * is the System Builder one. The second test types the path of a zip that holds only another zip,
 * then the plain package zip, and checks that the chosen zip still exists after finishing.
 */
package com.alrarix.tools.ide.tests.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.remotepackage.ui.zip.LocalPackageImportWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * A board support package zip is unpacked into a project named by its package
 * id, which is set up as a C make project and, for its build file, as a System Builder project.
 */
public class LocalPackageImportTest {

	/**
	 * Temp zip of the current test, kept in a field so tearDown can delete it; null if the test
	 * failed before creating it.
	 */
	private File zip;

	@After
	public void tearDown() throws Exception {
		// demo is the package id in both tests' source.xml, and the wizard names the project after
		// it.
		ResourcesPlugin.getWorkspace().getRoot().getProject("demo").delete(true, true, null); //$NON-NLS-1$
		if (zip != null)
			zip.delete();
	}

	@Test
	public void packageZipIsUnpackedIntoBoardProject() throws Exception {
		zip = File.createTempFile("package", ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
		// Entries alternate name and content: source.xml with package id demo, then a Makefile, a
		// C file and a build file under images.
		String[] entries = { "source.xml", "<package id='demo' type='source'><title>Demo</title><release>1.0</release>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<description>Demo board</description><vendor>Acme</vendor><target version='6.5' cpu='arm' variant='le'/></package>", //$NON-NLS-1$
				"Makefile", "all:\n", "src/a.c", "int a;\n", "images/board.build", "[virtual=armle,raw] .bootstrap = {\n}\n" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// try-with-resources closes the stream, which writes the zip's central directory before
		// the wizard reads the file.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Steps by two over the pairs, so the array must have even length or entries[i + 1]
			// throws.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		boolean[] finished = new boolean[1];
		List<String> texts = new ArrayList<>();
		// Each dialog the run opens has its label texts collected before it is closed; titles and
		// texts together must come out empty, so any error dialog fails the test.
		List<String> closed = UiSupport.closingDialogs(() -> {
			LocalPackageImportWizard wizard = new LocalPackageImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			UiSupport.find((Composite) wizard.getPages()[0].getControl(), Text.class).get(0).setText(zip.getPath());
			// showPage jumps straight to the third page; canFinish is asked from there.
			dialog.showPage(wizard.getPages()[2]);
			// performFinish runs only when canFinish is true, so finished stays false for an
			// incomplete wizard.
			finished[0] = wizard.canFinish() && wizard.performFinish();
			dialog.close();
			return null;
		}, dialog -> UiSupport.find(dialog.getShell(), Label.class).forEach(label -> texts.add(label.getText())));
		closed.addAll(texts);
		assertEquals(List.of(), closed);
		assertTrue(finished[0]);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo"); //$NON-NLS-1$
		assertTrue(project.getFile("src/a.c").exists()); //$NON-NLS-1$
		assertTrue(project.hasNature("org.eclipse.cdt.core.cnature")); //$NON-NLS-1$
		// The System Builder nature must be first in the nature list, with the C nature checked
		// above present as well.
		assertEquals("com.alrarix.tools.ide.systembuilder.core.nature", project.getDescription().getNatureIds()[0]); //$NON-NLS-1$
	}

	@Test
	public void ordinaryArchiveChosenAfterDoubleZipIsKept() throws Exception {
		zip = File.createTempFile("package", ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
		// doubleZip holds the package zip as its only entry, inner.zip.
		File doubleZip = File.createTempFile("double", ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("source.xml")); //$NON-NLS-1$
			out.write(("<package id='demo' type='source'><title>Demo</title><release>1.0</release><description>Demo board</description>" //$NON-NLS-1$
					+ "<vendor>Acme</vendor><target version='6.5' cpu='arm' variant='le'/></package>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(doubleZip))) {
			out.putNextEntry(new ZipEntry("inner.zip")); //$NON-NLS-1$
			// Copies the bytes of the package zip, which the try block above has already closed.
			out.write(Files.readAllBytes(zip.toPath()));
		}
		UiSupport.closingDialogs(() -> {
			LocalPackageImportWizard wizard = new LocalPackageImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			Text path = UiSupport.find((Composite) wizard.getPages()[0].getControl(), Text.class).get(0);
			// The double zip is typed first and then replaced by the plain zip, so whatever page
			// one does for the double zip has run before the final choice.
			path.setText(doubleZip.getPath());
			path.setText(zip.getPath());
			dialog.showPage(wizard.getPages()[2]);
			wizard.performFinish();
			dialog.close();
			return null;
		});
		// The double zip is removed here because tearDown only knows the zip field.
		doubleZip.delete();
		// Importing must leave the chosen archive on disk.
		assertTrue(zip.exists());
	}
}
