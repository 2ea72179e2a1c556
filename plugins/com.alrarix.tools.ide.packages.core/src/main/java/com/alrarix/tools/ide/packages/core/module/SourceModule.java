/*
 * Parses an XML document describing a source module and exposes its parts through small wrapper
 * objects. Both public constructors go through commonInit, which parses with external entities and
 * external DTD loading switched off and accepts only a driver, bsp or module root element. Each
 * section getter wraps the root's first child element of that name. Modules compare and sort by
 * the name attribute.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.utils.DOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SourceModule implements Comparable {

	/**
	 * Set once by commonInit; every getter reads from this parsed tree.
	 */
	Document document;
	
	/**
	 * Leaves the document unset, so getters would fail until it is set.
	 */
	protected SourceModule() {
	}
	
	private void commonInit( InputStream stream ) throws PackagesException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder parser=null;
	    
	    try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			parser=factory.newDocumentBuilder();
			// The caller's stream is not closed here; the filename constructor closes its own
			// stream, while the stream constructor leaves that to the caller.
			document=parser.parse(stream);
	    } catch(ParserConfigurationException pce) {
	        throw new PackagesException("Parser Configuration Error: "+pce.getMessage());
	    } catch(SAXException se) {
	        throw new PackagesException("Badly formed XML document: "+se.getMessage());
	    } catch(IOException ioe) {
	        throw new PackagesException("IOException: "+ioe.getMessage());
	    }
	    
	    String rootNodeName = document.getDocumentElement().getNodeName();
	    // The root name must match exactly; any other root, such as "package", is rejected after a
	    // successful parse.
	    if ( (rootNodeName.compareTo("driver")!=0) && (rootNodeName.compareTo("bsp")!=0) && (rootNodeName.compareTo("module")!=0) ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw new PackagesException("Given file is not a source module.");

	}
	
	public SourceModule(InputStream stream) throws PackagesException {
		commonInit(stream);
	}
	
	public SourceModule(String filename) throws PackagesException {
		File file = new File(filename);
	    // A missing file is reported with its name before any parsing is attempted.
	    if(!file.exists()) {
	        throw new PackagesException("File not found: "+filename);
	    }
	    try {
			InputStream stream = new FileInputStream( file );
			try {
				commonInit( stream );
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					// nothing more can be done for a failed close of an input stream
				}
			}
		} catch (FileNotFoundException e) {
			throw new PackagesException(e.getMessage());
		}
	}
	
	public static final int UNKNOWN_MODULE = -1;
	public static final int BSP_MODULE = 1;
	public static final int DRIVER_MODULE = 2;
	
	public int getModuleType() {
	    String moduleType;
	    // Searches the whole document and uses only the first classification element found.
	    NodeList nodes = document.getElementsByTagName("classification");
        if (nodes.getLength()<=0) {
			return UNKNOWN_MODULE;
        }
        
        moduleType=DOMUtil.getChildText(nodes.item(0)); 
		// The comparison is case sensitive, so "bsp" or "driver" give UNKNOWN_MODULE.
		if (moduleType.compareTo("BSP")==0) {
	            return BSP_MODULE;
		} else if (moduleType.compareTo("Driver")==0) {
		    return DRIVER_MODULE;
		}
		
		return UNKNOWN_MODULE;
	}

	public Description getDescription() {
        Element desc = DOMUtil.getFirstChildElement(document.getDocumentElement(), "description");
	    return new Description(desc);
	}

	public Source getSource() {
        Element desc = DOMUtil.getFirstChildElement(document.getDocumentElement(), "source");
	    return new Source(desc);
	}
	
	public Requires getRequires() {
	    Element desc = DOMUtil.getFirstChildElement(document.getDocumentElement(), "requires");
	    return new Requires(desc);
	}
	
	public Contents getContents() {
	    Element desc = DOMUtil.getFirstChildElement(document.getDocumentElement(), "contents");
	    return new Contents(desc);
	}

	public Supports getSupports() {
	    Element desc = DOMUtil.getFirstChildElement(document.getDocumentElement(), "supports");
	    return new Supports(desc);
	}
	
	public String getModuleName() {
		String name = document.getDocumentElement().getAttribute("name");
		// Never returns null, so compareTo and toString can use the result directly.
		if(name == null)
			return ""; //$NON-NLS-1$
		return name;
	}
	
	public boolean isStandardMake(){
		String stdmake = document.getDocumentElement().getAttribute("stdmake");
		// Only the exact text "true" counts; "TRUE", "yes" or a missing attribute give false.
		if(stdmake != null && stdmake.equals("true")) //$NON-NLS-1$
			return true;
		return false;
	}
	
	public int compareTo(Object other) {
		// An object of any other type compares as equal.
		if(!(other instanceof SourceModule))
			return 0;
		// Orders modules by name, so a module with name "a" sorts before one with name "b".
		return getModuleName().compareTo(((SourceModule)other).getModuleName());
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(32);
		buffer.append("{"); //$NON-NLS-1$
		buffer.append("name="); //$NON-NLS-1$
		buffer.append(getModuleName());
		buffer.append("  type="); //$NON-NLS-1$
		buffer.append(getModuleType());
		buffer.append("}"); //$NON-NLS-1$
		return buffer.toString();
	}

}
