/*
 * SAX handler that builds the remote package tree by keeping a cursor, current, on the node of the
 * innermost open element. startElement creates a node, attaches categories, packages, projects and
 * sources to the enclosing node, and moves the cursor down. endElement stores collected text on
 * the enclosing package or source, then moves the cursor back up.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class RemotePackageTreeHandler extends DefaultHandler {
	
	private IRemotePackageModel current ;
	private StringBuffer cache ;

	public RemotePackageTreeHandler(IRemotePackageModel base) {
		current = base ;
		cache = new StringBuffer() ;
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException {

		cache.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		
		// current is the element now closing, so its parent owns this property; for example,
		// closing version inside a package sets that package's version.
		Object parentModel = current.getParent() ;
		if (parentModel instanceof IRemotePackage) {
			RemotePackage parent = (RemotePackage) parentModel ;
			if (qName.equals("version")) {
				parent.setVersion(cache.toString().trim()) ;
			} else if (qName.equals("processor")) {
				parent.setProcessor(cache.toString().trim()) ;
			} else if (qName.equals("date")) {
				parent.setDate(cache.toString().trim()) ;
			} else if (qName.equals("license")) {
				parent.setLicenseType(cache.toString().trim()) ;
			} else if (qName.equals("support")) {
				parent.setSupport(cache.toString().trim()) ;
			} else if (qName.equals("prerequisites")) {
				parent.setPrerequisites(cache.toString().trim()) ;
			} else if (qName.equals("targetOS")) {
				parent.setTargetOS(cache.toString().trim()) ;
			} else if (qName.equals("maturity")) {
				parent.setMaturity(cache.toString().trim()) ;
			} else if (qName.equals("provider")) {
				parent.setProvider(cache.toString().trim()) ;
			} else if (qName.equals("description")) {
				parent.setDescription(cache.toString().trim()) ;
			} else if (qName.equals("repository")) {
				parent.setRepository(cache.toString().trim()) ;
			} else if (qName.equals("type")) {
				parent.setType(cache.toString().trim()) ;
			} else if (qName.equals("prefix")) {
				parent.setPrefix(cache.toString().trim()) ;
			}
		} else if (parentModel instanceof IRemoteSource) {
			RemoteSource parent = (RemoteSource) parentModel ;
			if (qName.equals("depth")) {
				parent.setDepth(cache.toString().trim()) ;
			} else if (qName.equals("location")) {
				parent.setSourceLocation(cache.toString().trim()) ;
			}
		}
		// Cleared after every closing tag, so each property gets only the text read since the
		// previous close, and trim strips whitespace carried over from between tags.
		cache.delete(0, cache.length()) ;

		current = (IRemotePackageModel) current.getParent() ;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
				
		RemotePackageModel element ;
		if (qName.equals("category")) {
			element = new RemoteCategory() ;
			element.setName(attributes.getValue("name")) ;
			if (current != null)
				((RemoteCategory)current).addCategory((RemoteCategory)element) ;
		} else if (qName.equals("package")) {
			element = new RemotePackage() ;
			element.setName(attributes.getValue("name")) ;
			((RemoteCategory)current).addPackage((RemotePackage)element) ;
		} else if (qName.equals("project")) {
			element = new RemoteProject() ;
			element.setName(attributes.getValue("name")) ;
			((RemotePackage)current).addProject((RemoteProject)element) ;
		} else if (qName.equals("source")) {
			element = new RemoteSource() ;
			String isMain = attributes.getValue("main");
			// The flag is set before addSource below, because addSource records the main source
			// only if isMain is already true; a value such as TRUE also qualifies.
			if (isMain != null && isMain.toLowerCase().equals("true")) {
				((RemoteSource)element).setMain(Boolean.valueOf(isMain)) ;
			}			
			((IRemoteProject)current).addSource((RemoteSource)element) ;
		} else {
			// Other tags, such as version or location, become unattached leaves named after the
			// tag, so endElement can climb back through their parent.
			element = new RemoteElement() ;
			element.setName(qName) ;
		}
		
		element.setParent(current) ;
		current = element ;
	}
}
