/*
 * Keeps a project's string properties in an XML file at the project root, held in memory as a
 * sorted map from dotted keys to values. The file has a root element whose id must equal the
 * project id, a data child, and an item element whose id is the property qualifier. Under the
 * item, each dot-separated segment of a key is a nested element, and the last one carries the
 * value attribute. Loading flattens that subtree into map keys, the setters change only the map
 * and mark it dirty, and saving rebuilds the item's children from the map and writes the file only
 * when dirty.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TargetStore {
	private static final String STORE_NAME = ".trgtproject"; //$NON-NLS-1$
	private static final String STORE_DATA = "data"; //$NON-NLS-1$
	private static final String STORE_DATA_ITEM = "item"; //$NON-NLS-1$
	private static final String STORE_DATA_ITEM_ATTR = "id"; //$NON-NLS-1$
	private static final String STORE_DATA_ITEM_VALUE = "value"; //$NON-NLS-1$
	private static final String PROJECT_DESCRIPTION= "trgtproject"; //$NON-NLS-1$
	private static final String PROJECT_ID = new StringBuffer(String.valueOf(TargetCorePlugin.getPluginID())).append(".target").toString(); //$NON-NLS-1$ 
	private IProject target;
	private Document store;
	/**
	 * The item element whose children mirror the map; load or createNewStore sets it, and save
	 * rewrites its children.
	 */
	private Element propertiesElement;
	/**
	 * TreeMap keeps keys sorted, so keys sharing a prefix sit next to each other, which lets save
	 * reuse the elements built for the previous key.
	 */
	private Map properties = new TreeMap();
	private boolean bIsDirty = false;
	
	public TargetStore() throws Exception
	{
		createNewStore();
	}
	/** create a persistent storage container associated with this target.
	 * The store is loaded from the xml file in the target's root directory if it exists,
	 * otherwise a new empty store is created
	 * 
	 * @param target is the IProject to associate this store with 
	 */
	public TargetStore(IProject target) throws CoreException
	{
		this.target = target;
		reload();
	}
	/** re-read the store from the xml file in the target's root directory, dropping unsaved properties */
	public void reload() throws CoreException
	{
		// The map is emptied before loading, so if loading fails the store is left with no
		// properties.
		properties.clear();
		bIsDirty = false;
		try {
			load();
		} catch (CoreException e) {
			// CoreExceptions pass through unchanged; any other failure, such as a parse error, is
			// wrapped in an ERROR status carrying its message.
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, e.getMessage(), e));
		}
	}
	private void load() throws Exception
	{
		IFile file = getFile();
		if (file.exists())
		{
			// load the store 
			InputStream stream = file.getContents(true); 
			try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder parser = factory.newDocumentBuilder();
			store = parser.parse(stream);
			} finally {
				stream.close();
			}
			// The document's first child is taken as the root, so a comment or processing
			// instruction before the root element makes the name check fail.
			Node element = store.getFirstChild(); // PROJECT_DESCRIPTION;

			if (!element.getNodeName().equals(PROJECT_DESCRIPTION))
				throw new CoreException(new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, "Wrong target descriptor", null)); //$NON-NLS-1$			
 			
			// A root that is not an element, or has another id, is rejected with the same error as
			// a wrong name.
			if (element.getNodeType()==Node.ELEMENT_NODE && ((Element)element).getAttribute(STORE_DATA_ITEM_ATTR).equals(PROJECT_ID))
			{
				element = element.getFirstChild(); // STORE_DATA;
				while (element!=null)
					if (element.getNodeType()==Node.ELEMENT_NODE && element.getNodeName().equals(STORE_DATA))
						break;
					else
						element = element.getNextSibling();
				// If the data or item element is missing, the store loads with no properties and
				// an empty one is created.
				if (element == null)
					element = store.getFirstChild().appendChild(store.createElement(STORE_DATA));
				
				// The data element is kept so that a missing item can be inserted under it while
				// element moves on to its children.
				Node dataElement = element;
				element = element.getFirstChild(); // STORE_DATA_ITEM
				while (element!=null)
					if (element.getNodeType()==Node.ELEMENT_NODE && element.getNodeName().equals(STORE_DATA_ITEM))
						break;
					else
						element = element.getNextSibling();
				// Only the first item element is read, and only if its id is the property
				// qualifier; otherwise an empty item is inserted before it.
				if (element != null && ((Element)element).getAttribute(STORE_DATA_ITEM_ATTR).equals(TargetCorePlugin.getPropertyQualifier()))
				{
					readProperties(TargetCorePlugin.getPropertyQualifier(), element);
					propertiesElement = (Element)element;
				}
				else
				{
					propertiesElement = store.createElement(STORE_DATA_ITEM);
					propertiesElement.setAttribute(STORE_DATA_ITEM_ATTR, TargetCorePlugin.getPropertyQualifier());
					// When no item element was found, element is null and insertBefore appends the
					// new item at the end of data.
					dataElement.insertBefore(propertiesElement, element);
				}
			}
			else
				throw new CoreException(new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, "Wrong target descriptor", null)); //$NON-NLS-1$			
		}
		else
			createNewStore();
	}
	public void setPersistentProperty(QualifiedName key, String value)
	{
		// String.valueOf makes a null qualifier read as "null", so such a key starts with "null.".
		String propertyKey = new StringBuffer(String.valueOf(key.getQualifier())).append('.').append(key.getLocalName()).toString();
		
		properties.put(propertyKey,value);
		bIsDirty = true;
	}
	public String getPersistentProperty(QualifiedName key)
	{
		String propertyKey = new StringBuffer(String.valueOf(key.getQualifier())).append('.').append(key.getLocalName()).toString();
		
		return (String)properties.get(propertyKey); 
	}
	/** key is the qualifier and local name joined by '.' */
	public void setPersistentProperty(String key, String value)
	{
		// Unlike the QualifiedName form, the key is used exactly as given; save expects it to
		// begin with the property qualifier and one separator character.
		properties.put(key,value);
		bIsDirty = true;
	}
	public String getPersistentProperty(String key)
	{
		return (String)properties.get(key); 
	}
	public IProject getProject()
	{
		return target;
	}
	public IFile getFile()
	{
		return target.getFile(STORE_NAME);
	}
	/** returns true if the underlying storage file exists */
	public boolean exists()
	{
		return target.getFile(STORE_NAME).exists();
	}
	/**
	 * With nothing changed, this returns OK without touching the document or the file, even when
	 * no project is set.
	 */
	public IStatus save()
	{
		if (!bIsDirty) return new Status(IStatus.OK, TargetCorePlugin.getPluginID(), IStatus.OK, "", null); //$NON-NLS-1$
		
		if (target == null) return new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, "Target was not specified", null); //$NON-NLS-1$
		
		// remove all current entries
		Node childNode = propertiesElement.getFirstChild();
		// Only element children are removed and text nodes stay; nextNode is read first because
		// removing a node clears its sibling link.
		while (childNode !=null)
		{
			Node nextNode = childNode.getNextSibling();
			if (childNode.getNodeType()==Node.ELEMENT_NODE)
				propertiesElement.removeChild(childNode);
			childNode = nextNode;
		}
		// add properties
		List elements = new ArrayList();
		// elements is the path of open elements for the previous key, with the item element at
		// index 0; token number n, counted from 1, is compared against elements[n].
		elements.add(propertiesElement);
		for (Iterator i=properties.keySet().iterator();i.hasNext();)
		{
			String key = (String)i.next();
			
			// The qualifier and the character after it are cut off without checking, and a key
			// shorter than that throws. With qualifier Q, key "Q.a.b" gives tokens a and b.
			StringTokenizer st = new StringTokenizer(key.substring(TargetCorePlugin.getPropertyQualifier().length()+1),"."); //$NON-NLS-1$
			int index = 1;
			boolean bCompared = true;
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				// While tokens match the names along the path, the existing elements are reused.
				// At the first mismatch, or when the path runs out, the path is cut back to this
				// depth and every later token creates a new element. After "Q.a.b", key "Q.a.c"
				// reuses a and adds c under it.
				if (bCompared && (index==elements.size() || !token.equals(((Node)elements.get(index)).getNodeName()))) {
					bCompared = false;
					while (elements.size()>index){
						elements.remove(index);
					}
				}
				if (!bCompared)
				{
					Element parent = (Element)elements.get(elements.size()-1);
					Element child = store.createElement(token);
					// The last token becomes a leaf holding the value, with null written as an
					// empty string; earlier tokens are pushed onto the path as parents for the
					// next ones.
					if (! st.hasMoreTokens())
					{
						String value = (String)properties.get(key);
						if (value==null) value = ""; //$NON-NLS-1$
						
						child.setAttribute(STORE_DATA_ITEM_VALUE, value); 
					}
					else{
						elements.add(child);
					}
					parent.appendChild(child);
				}
				index++;
			}
		}
		
		IFile file = target.getFile(STORE_NAME);
		InputStream iStream;
		try {
			// The document is serialised to a string, then turned back into UTF-8 bytes for the
			// workspace file API.
			iStream = new ByteArrayInputStream(serializeDocument().getBytes("UTF8")); //$NON-NLS-1$
		} catch (IOException e) {
			return new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, e.getMessage(), e);
		} catch (TransformerException e) {
			return new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, e.getMessage(), e);
		}
		try {
			// A missing file is created, otherwise its contents are replaced without keeping local
			// history; the true flag forces the write even when the workspace is out of sync with
			// the file system.
			if (!file.exists())
				file.create(iStream, true,null);
			else
				file.setContents(iStream, true, false, null);

		} catch (CoreException e) {
			return new Status(Status.ERROR, TargetCorePlugin.getPluginID(), -1, e.getMessage(), e);
		}
		return new Status(IStatus.OK, TargetCorePlugin.getPluginID(), IStatus.OK, "", null); //$NON-NLS-1$
	}
	/** save all last set persistent properties to the disk;
	 */
	public IStatus save(IProject target)
	{
		this.target = target;
		return save();
	}
	protected String serializeDocument() throws IOException, TransformerException
	{
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer =  factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD,"xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT,"yes"); //$NON-NLS-1$
		DOMSource source = new DOMSource(store);
		StreamResult outputTarget = new StreamResult(oStream);
		transformer.transform(source, outputTarget);    
		
		return oStream.toString("UTF8"); //$NON-NLS-1$
	}
	/**
	 * Walks the item subtree depth first, appending each element name to the dotted key. An
	 * element with children is descended into, so one holding only text yields nothing; a
	 * childless element stores its value attribute. Non-element nodes are skipped.
	 */
	private void readProperties(String key, Node parentNode) throws Exception
	{
		NodeList list = parentNode.getChildNodes();
		for (int i=0;i<list.getLength();i++)
		{
			Node childNode = list.item(i);
			String newKey = new StringBuffer(String.valueOf(key)).append('.').append(childNode.getNodeName()).toString();
			if (childNode.getNodeType()==Node.ELEMENT_NODE)
			{
				if (childNode.hasChildNodes())
					readProperties(newKey, childNode);
				else
					properties.put(newKey,((Element)childNode).getAttribute(STORE_DATA_ITEM_VALUE));
			}
		}
	}
	/**
	 * Builds the root with the project id, a data element and an empty item for the property
	 * qualifier, and marks the store dirty so the first save writes the file even with no
	 * properties set.
	 */
	private void createNewStore() throws ParserConfigurationException {
		bIsDirty = true;
		store = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		Element element = store.createElement(PROJECT_DESCRIPTION);
		store.appendChild(element);
		
		element.setAttribute(STORE_DATA_ITEM_ATTR, PROJECT_ID);
		
		Element childElement = store.createElement(STORE_DATA);
		element.appendChild(childElement);
		propertiesElement = store.createElement(STORE_DATA_ITEM); 
		propertiesElement.setAttribute(STORE_DATA_ITEM_ATTR, TargetCorePlugin.getPropertyQualifier());
		childElement.appendChild(propertiesElement);
	}
}
