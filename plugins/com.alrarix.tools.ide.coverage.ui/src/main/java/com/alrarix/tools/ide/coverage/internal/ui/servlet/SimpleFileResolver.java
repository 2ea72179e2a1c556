/*
 * Resolves stylesheet imports and includes through the servlet context: each href is read as a
 * context resource path, and the base URI is ignored.
 */
package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import javax.servlet.ServletContext;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class SimpleFileResolver implements URIResolver {

	private ServletContext fContext;
	
	public SimpleFileResolver(ServletContext context) {
		fContext = context;
	}
	
	/**
	 * A resource that cannot be found gives a StreamSource with a null stream.
	 */
	public Source resolve(String href, String base) throws TransformerException {
		return new StreamSource(fContext.getResourceAsStream(href));
	}

}
