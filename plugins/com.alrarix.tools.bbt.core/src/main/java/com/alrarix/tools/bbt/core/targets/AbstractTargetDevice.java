/*
 * Keeps a device's string properties in memory and stores them as one XML file per device in a
 * devices folder under the core plugin's state location. Subclasses supply the unique ID, whose
 * text names the file, and fill the properties through setProperty. load replaces the whole map
 * with the file's contents. save writes the current map back, with each property as a child
 * element of a device root that holds its value as text.
 */
package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public abstract class AbstractTargetDevice implements ITargetDevice {

	/**
	 * Computed once, when the class is loaded, from the core plugin's state location.
	 */
	private static IPath STATE_LOCATION = BlackBerryTabletCorePlugin.getDefault().getStateLocation().append("devices"); //$NON-NLS-1$
	/**
	 * Never holds null values, because setProperty removes the key instead; save relies on this
	 * when it creates text nodes.
	 */
	private Map<String,String> properties = new HashMap<String,String>();

	@Override
	public String getProperty(String property) {
		return properties.get(property);
	}
	/**
	 * A null value deletes the property, so getProperty returns null for keys that were never set
	 * and for keys that were cleared.
	 */
	protected void setProperty(String property, String value) {
		if (value == null) {
			properties.remove(property);
		} else {
			properties.put(property, value);
		}
	}

	@Override
	public void load() throws CoreException {

		Object id = getUniqueId();
		// Without an ID there is no file name, so loading is skipped and the current properties
		// are kept.
		if (id == null) return;

		// The map is replaced before reading, so a missing file leaves the device with no
		// properties rather than stale ones.
		properties = new HashMap<String, String>();
		File file = STATE_LOCATION.append(createFilename(id)).toFile();
		try {
			InputStream stream = new FileInputStream(file);
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// device files never carry a DOCTYPE, so reject one to keep external entities out
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
				DocumentBuilder parser= factory.newDocumentBuilder();
				Document document = parser.parse(stream);
				// Only the document's first child is read; if it isn't an element, no properties
				// are loaded.
				Node root = document.getFirstChild();
				if (root instanceof Element) {
					NodeList childList = root.getChildNodes();
					for (int i=0; i<childList.getLength(); i++) {
						Node node = childList.item(i);
						if (node instanceof Element) {
							Element element = (Element)node;
							String property = element.getTagName();

							String value = null;
							// Only the first child counts as the value, so an empty element, or
							// one whose first child is an element, is skipped.
							Node valueNode = element.getFirstChild();
							if (valueNode instanceof Text) {
								value = ((Text)valueNode).getData();
							}

							if (property != null && value != null) {
								properties.put(property,value);
							}
						}

					}

				}
			} finally {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			// Do nothing, no device state to load

		} catch (ParserConfigurationException e) {
			// Parser, XML and read failures are each wrapped in an error status that carries the
			// original message.
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage())); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage())); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage())); //$NON-NLS-1$
		}
	}
	@Override
	public void save() throws CoreException {

		Object uniqueId = getUniqueId();
		if (uniqueId == null) {
			// Unlike load, a missing ID is thrown here as an unchecked error.
			throw new IllegalStateException("Cannot save, target device ID is not known");
		}

		if (!STATE_LOCATION.toFile().exists()) {
			STATE_LOCATION.toFile().mkdirs();
		}
		File file = STATE_LOCATION.append(createFilename(uniqueId)).toFile();

		try {
			Document store= DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = store.createElement("device");
			store.appendChild(root);

			// Each key becomes an element name, so keys must be valid XML names; a key such as "os
			// version" makes createElement throw a DOMException, which none of these catch blocks
			// handles.
			for(Entry<String, String> entry : properties.entrySet()) {
				Element property = store.createElement(entry.getKey());
				Text value = store.createTextNode(entry.getValue());
				property.appendChild(value);
				root.appendChild(property);
			}

			// save the document to the file
			if (!file.exists()) {
				file.createNewFile();
			}
			serializeDocument(store, file);

		} catch (ParserConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage())); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage())); //$NON-NLS-1$
		} catch (TransformerException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Writes the DOM as indented UTF-8 XML, four spaces per level, into the given file; the
	 * indent-amount key is an Apache-specific output property.
	 */
	protected void serializeDocument(Document file, File out) throws IOException, TransformerException {
		Source source = new DOMSource(file);
		Result result = new StreamResult(out);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
		transformer.transform(source, result);
	}

	private String createFilename(Object o) {
		String filename = o.toString();
		// For example, an ID of "Dev Tablet" gives "Dev_Tablet.xml"; only spaces are replaced, and
		// all other characters pass into the file name unchanged.
		filename = filename.replace(" ", "_");
		filename += ".xml"; //$NON-NLS-1$
		return filename;
	}
}
