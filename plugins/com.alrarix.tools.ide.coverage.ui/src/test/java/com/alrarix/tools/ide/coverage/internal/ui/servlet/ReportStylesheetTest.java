/*
 * Loads the stylesheet from a path relative to the working directory and checks the content type
 * the servlet derives from it. It then transforms a progress document and an exception document
 * and looks for the expected text in the HTML of each.
 */
package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilder;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * The report web app's stylesheet (webapp/cov-html.xsl) on the documents DOMBuilder makes, as the
 * report servlet applies it.
 */
public class ReportStylesheetTest {

	@Test
	public void progressPageRefreshesItsOwnUrlAsHtml() throws Exception {
		Templates stylesheet = TransformerFactory.newInstance().newTemplates(new StreamSource(new File("webapp/cov-html.xsl"))); //$NON-NLS-1$
		// The content type comes from the stylesheet's output settings, so this pins the HTML
		// output method and the UTF-8 encoding.
		assertEquals("text/html; charset=UTF-8", new CoverageReportServlet().getContentType(stylesheet)); //$NON-NLS-1$

		StringWriter html = new StringWriter();
		stylesheet.newTransformer().transform(new DOMSource(DOMBuilder.produceProgressDOM("http://127.0.0.1:1/c?session=s", "Analysing", "prog.c", 0.5f)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new StreamResult(html));
		// The progress page must refresh to the URL it was given, and a fraction of 0.5f must
		// appear as 50%.
		assertTrue(html.toString(), html.toString().contains("url=http://127.0.0.1:1/c?session=s")); //$NON-NLS-1$
		assertTrue(html.toString().contains("50%")); //$NON-NLS-1$

		html = new StringWriter();
		stylesheet.newTransformer().transform(new DOMSource(DOMBuilder.produceExceptionDOM(new Exception("no session"))), new StreamResult(html)); //$NON-NLS-1$
		// The exception page shows the exception message after the prefix "Error: ".
		assertTrue(html.toString().contains("Error: no session")); //$NON-NLS-1$
	}
}
