/*
 * Builds zip archives in a temporary folder, each holding a template.xml descriptor and one
 * content file, then builds a TemplatesCollection over that folder. The constructor reads the
 * folder, so each test writes its archives before constructing, and a bad descriptor fails the
 * constructor itself. The tests cover lookup by id and by category, file and wizard page
 * descriptions, rejection of an unknown category, an absent folder, and macro substitution through
 * TemplateImplementer.TemplateInputStream.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.ITemplateConstants;
import com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription;
import com.alrarix.tools.ide.qde.templates.core.TemplateImplementer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A template collection is a folder of template archives, each described by its template.xml.
 * The collection the templates repository makes of a templateCollection folder.
 */
public class TemplatesCollectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the archive under the given name with the descriptor as template.xml plus hello.c.
	 * try-with-resources closes the stream, which completes the zip before anything reads it.
	 */
	private void template(String archive, String descriptor) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), archive)))) {
			out.putNextEntry(new ZipEntry("template.xml")); //$NON-NLS-1$
			out.write(descriptor.getBytes());
			out.putNextEntry(new ZipEntry("hello.c")); //$NON-NLS-1$
			out.write("int main(void) { return 0; }\n".getBytes()); //$NON-NLS-1$
		}
	}

	@Test
	public void readsTheTemplatesOfAFolder() throws Exception {
		template("hello.zip", "<template id='hello' category='application' name='Hello' description='Hello world'>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<wizard_pages><wizard_page id='main' label='Main'><attributes>" //$NON-NLS-1$
				+ "<attribute name='greeting' label='Greeting' control='text' default='hi'/></attributes></wizard_page></wizard_pages>" //$NON-NLS-1$
				+ "<files><file name='hello.c' install_path='src' type='source'/></files></template>"); //$NON-NLS-1$
		// Archives written after this line would not be seen, since the folder is scanned here.
		TemplatesCollection collection = new TemplatesCollection("test", tmp.getRoot().getPath()); //$NON-NLS-1$

		ICodeTemplate hello = collection.getTemplate("hello"); //$NON-NLS-1$
		assertEquals("Hello", hello.getTemplateName()); //$NON-NLS-1$
		// hello.zip is the only archive in this test's folder, so the "application" category holds
		// just the hello template.
		assertEquals(1, collection.getTemplatesByCategory("application").length); //$NON-NLS-1$
		assertEquals("src", hello.getFileDescriptions()[0].getInstallationPath()); //$NON-NLS-1$
		IWizardPageDescription page = hello.getWizardPageDescriptions()[0];
		assertEquals("greeting", page.getAttributes()[0].getAttributeName()); //$NON-NLS-1$
		// An unknown id gives null rather than an exception.
		assertNull(collection.getTemplate("other")); //$NON-NLS-1$
	}

	@Test
	public void rejectsAnUnknownCategory() throws Exception {
		template("bad.zip", "<template id='bad' category='game'><files/></template>"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			new TemplatesCollection("test", tmp.getRoot().getPath()); //$NON-NLS-1$
			// Reached only if a descriptor with category 'game' were accepted.
			fail();
		} catch (CoreException e) {
			assertEquals(ITemplateConstants.ERR_WRONG_CATEGORY, e.getStatus().getCode());
		}
	}

	@Test
	public void aMissingFolderHoldsNoTemplates() throws Exception {
		// A folder that does not exist yields an empty template array, not an error.
		TemplatesCollection collection = new TemplatesCollection("test", new File(tmp.getRoot(), "missing").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0, collection.getTemplates().length);
	}

	@Test
	public void generatesTextThatHoldsNoMacroUnchanged() throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), "make.zip")))) { //$NON-NLS-1$
			out.putNextEntry(new ZipEntry("template.xml")); //$NON-NLS-1$
			out.write("<template id='make' category='file'><files/></template>".getBytes()); //$NON-NLS-1$
			out.putNextEntry(new ZipEntry("Makefile")); //$NON-NLS-1$
			// The line mixes a make-style $(QCC) reference, a $name$ macro and a non-ASCII
			// character. getBytes here and new String below both use the default charset, so the
			// text round-trips.
			out.write("CC=$(QCC) # $name$ \u20ac\n".getBytes()); //$NON-NLS-1$
		}
		ICodeTemplate make = new TemplatesCollection("test", tmp.getRoot().getPath()).getTemplate("make"); //$NON-NLS-1$ //$NON-NLS-2$
		try (InputStream in = new TemplateImplementer.TemplateInputStream(new TemplateImplementer(make), "Makefile", Map.of("name", "demo"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// $name$ becomes "demo" from the map while $(QCC) and the other characters stay as
			// written. The "\n" ending comes back as System.lineSeparator().
			assertEquals("CC=$(QCC) # demo \u20ac" + System.lineSeparator(), new String(in.readAllBytes())); //$NON-NLS-1$
		}
	}
}
