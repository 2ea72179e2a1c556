/*
 * Writes FunctionDef entries with LibHoverXML.persist and reads the file back with the JDK DOM
 * parser to check its layout. Each function becomes one construct under a descriptions root, in
 * input order, with id "function-" plus the name. The function element inside carries the return
 * type, parameters, headers and synopsis. A function with empty parameter and include lists is
 * expected to lose its prototype and headers elements but keep its synopsis. A target in a
 * directory that does not exist must raise CoreException.
 */
package com.alrarix.tools.ide.apidocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LibHoverXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneConstructPerFunctionAndLeavesOutEmptyPrototypeAndHeaders() throws Exception {
		LibHoverXML xml = new LibHoverXML();
		// List order fixes the document order: construct item 0 is printf and item 1 is abort.
		xml.setFunctionDefinitions(Arrays.asList(
				new FunctionDef("printf", "int", Arrays.asList("const char *format", "..."), Arrays.asList("stdio.h"), "Print formatted output"),
				new FunctionDef("abort", "void", Collections.<String>emptyList(), Collections.<String>emptyList(), "Abort the process")));
		File out = new File(tmp.getRoot(), "libhover.xml");
		xml.persist(out.getPath());

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
		Element root = doc.getDocumentElement();
		assertEquals("descriptions", root.getTagName());
		assertEquals(2, root.getElementsByTagName("construct").getLength());

		Element printf = (Element) root.getElementsByTagName("construct").item(0);
		assertEquals("function-printf", printf.getAttribute("id"));
		assertEquals("function", printf.getAttribute("type"));
		Element function = (Element) printf.getElementsByTagName("function").item(0);
		assertEquals("int", function.getAttribute("returntype"));
		// Parameters are written in list order, each in a content attribute, so item 1 is the
		// second one.
		assertEquals("...", ((Element) function.getElementsByTagName("parameter").item(1)).getAttribute("content"));
		assertEquals("stdio.h", ((Element) function.getElementsByTagName("header").item(0)).getAttribute("filename"));
		assertEquals("Print formatted output", function.getElementsByTagName("synopsis").item(0).getTextContent());

		Element abort = (Element) root.getElementsByTagName("construct").item(1);
		// getElementsByTagName searches all descendants, so a count of 0 means no such element
		// anywhere under abort's construct.
		assertEquals(0, abort.getElementsByTagName("prototype").getLength());
		assertEquals(0, abort.getElementsByTagName("headers").getLength());
		assertEquals(1, abort.getElementsByTagName("synopsis").getLength());
	}

	@Test
	public void persistReportsAFileItCannotWrite() throws Exception {
		LibHoverXML xml = new LibHoverXML();
		// The missing subfolder is never created, so the file cannot be opened.
		File out = new File(tmp.getRoot(), "missing/libhover.xml");
		try {
			xml.persist(out.getPath());
			// Only reached if persist returns normally.
			fail("a file that was not written must not pass as written");
		} catch (CoreException e) {
			// expected
		}
	}
}
