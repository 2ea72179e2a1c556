/*
 * Adds to the generic property set a second QProperties of descriptive attributes and a bound
 * workspace resource, and keeps the whole set in an XML file. save and load both build the file
 * name from the bound resource and the "id" attribute, so set that attribute (for example with
 * forceAttribute) and call bindToResource before either. Saving builds a DOM with a QProperties
 * root and fills it through the inherited XML writer; loading parses the file and hands each
 * top-level Property element to the inherited per-node loader. clone makes a fresh instance of the
 * runtime class and fills it through duplicate.
 */
package com.alrarix.tools.ide.SystemProfiler.core.properties;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.PropertiesProvider;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class SystemProfilerProperties extends QProperties
{
	/* -------- Store Description -------- */
	protected QProperties attributes 	= null;
		
	/* ---------- Binded Resource ------------- */
	protected IResource resource		= null;	

	public SystemProfilerProperties()
	{
		super();
		// Attributes start as an empty set, so getAttribute and forceAttribute work on a new
		// instance without a null check.
		attributes = new QProperties();
	}

	public QProperties getAttributes(){  return attributes;}
	
	public String getAttribute(String name)
	{
		return (String)attributes.getPropertyData(name);
	}
	
	public void forceAttribute(String name, String value)
	{
		try{
			// The existing attribute is overwritten first; setPropertyData reports a missing name
			// with NoSuchElementException, and that case falls through to adding the attribute.
			attributes.setPropertyData(name, value);
		}catch(NoSuchElementException e){
			attributes.addProperty(name, value, false);						
		}
	}
	
	public abstract void initialize();
	public abstract void loadDefaults();
	
	public void bindToResource(IResource res)
	{
		resource = res;
	}
	
	public IResource getBindedResource()
	{
		return resource;
	}

	protected String getPropertyStorageFilename(IResource resource)
	{
		IPath container = PropertiesProvider.getPropertyStorageFolder(resource);		
		container = container.addTrailingSeparator();
		// Example: storage folder a/b and id "cpu" give a/b/cpu.xml, written with the platform's
		// separators by toOSString.
		container = container.append(getAttribute("id"));
		container = container.addFileExtension("xml");		
		return container.toOSString();
	}
	
	public void save(boolean saveAll) throws UnsupportedEncodingException, IOException, ParserConfigurationException, FactoryConfigurationError{
		String filename = getPropertyStorageFilename(resource);
		saveToXMLFile(filename, saveAll);
	}
	
	public void load() throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError{
		String filename = getPropertyStorageFilename(resource);
		loadFromXMLFile(filename);
	}	
	
	
	protected void saveToXMLFile(String filename, boolean saveAll) throws UnsupportedEncodingException, IOException, ParserConfigurationException, FactoryConfigurationError	
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rootElement = doc.createElement("QProperties");
		
		doc.appendChild(rootElement);
		saveToXML(doc,rootElement,saveAll);
		QProperties.XMLDocumentToFile(doc,filename);
	}
	
	protected void loadFromXMLFile(String filename)
	throws
		SAXException, IOException, ParserConfigurationException,
		FactoryConfigurationError
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		/* Do not resolve external entities or DTDs */
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new File(filename));
		Element root = doc.getDocumentElement();
		NodeList nodeList;
		int size;
		Node node;
		// A file whose root is not QProperties, or has no children, loads nothing and leaves the
		// current values as they were, without an error.
		if ( ! root.getNodeName().equals("QProperties") || ! root.hasChildNodes())
		{
			return;
		}
		
		nodeList = root.getChildNodes();
		size = nodeList.getLength();		
		for (int i = 0 ; i < size ; i++)
		{
			node = nodeList.item(i);			
			if (node.getNodeName().equals("Property"))
			{
				loadFromXML(node);				
			}				
		}
	}

	public void duplicateAttributes(QProperties att)
	{		
		// A null source leaves the current attributes in place instead of clearing them.
		if(att!= null)
		{
			// A new container is built rather than refilled, so this object never shares the
			// source's attribute container.
			attributes = new QProperties();
			attributes.duplicate(att);
		}
	}
	
	public void duplicate(SystemProfilerProperties prop)
	{
		// The cast selects the QProperties overload, so the main property set is copied first; the
		// bound resource is then shared by reference, not copied.
		duplicate((QProperties)prop);
		
		/* Description */
		duplicateAttributes(prop.attributes);

		/* Binded Resource */
		resource = prop.resource;
	}
	
	/**
	 * getClass().newInstance() needs a public no-argument constructor on the concrete subclass; if
	 * that call fails, the stack trace is printed and null is returned, so callers must handle a
	 * null clone.
	 */
	public Object clone() 
	{		            	
		try
		{
			/* Build new instance of the same class */
			SystemProfilerProperties new_prop = (SystemProfilerProperties) getClass().newInstance(); 			
			/* Duplicate current instance into the new instance */
			new_prop.duplicate(this);

			return new_prop; 
		}
		catch (InstantiationException e) 
		{ e.printStackTrace();}
		catch (IllegalAccessException e) 
		{ e.printStackTrace();}
		
		return null;
	}

	/**
	 * Transfert another object into this one, doing overlay of
	 * properties and then more specialized duplication of objects
	 * @param source
	 */
	public void transfert( SystemProfilerProperties source ) {
		// first duplicate top-level attributes
		attributes.transfert(source.attributes);
		// then run QProperties variant to transfer other properties
		transfert( source.getProperties() );
	}


	public static SystemProfilerProperties getProperties( String propertiesId ) {
		return SystemProfilerProperties.getProperties( propertiesId, null );
	}

	public static SystemProfilerProperties getProperties( String propertiesId, IResource res ) {
		return SystemProfilerCorePlugin.getDefault()
			.getPropertiesProvider().getProperties( propertiesId, res );
	}

}
