/*
 * Parses a package definition document from a URI into a category tree. A synthetic ROOT category
 * receives the top-level element, and parse returns that root's first child, cast to a category.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class RemotePackagePaser {

	RemoteCategory root ;
	
	public RemotePackagePaser() {
		
	}

	public RemoteCategory parse(String xmlURI) throws IOException, SAXException {
		root = new RemoteCategory("ROOT") ;
		XMLReader reader = XMLReaderFactory.createXMLReader() ;
		// Do not resolve external entities from the downloaded definition file
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		ContentHandler treeHandler = new RemotePackageTreeHandler(root) ;
		reader.setContentHandler(treeHandler);
		InputSource inputSource = new InputSource(xmlURI) ;
		reader.parse(inputSource);
		
		// The top element must be a category for this cast and for a non-null result.
		return (RemoteCategory) root.getFirstChild() ;
	}
}
