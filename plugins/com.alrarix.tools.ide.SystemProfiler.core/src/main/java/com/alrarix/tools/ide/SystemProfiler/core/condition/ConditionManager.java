/*
 * Keeps the list of trace-event conditions in memory, stores it as XML in the plugin's state area,
 * and tells registered listeners about each change. The constructor reads the stored file once.
 * After that, every add or remove rewrites the whole file from the list and then notifies
 * listeners. Only TraceEventCondition entries are written, one element each. Their properties and
 * element IDs are flattened into comma-separated attributes, which loading splits back apart. Read
 * and write failures are swallowed without being reported.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConditionManager implements IConditionManager {
	
	public final String CONDITION_FILE_NAME="condition.xml";
	public final String CONDITION_ROOT_NAME="TraceEventConditions";
	public final String CONDITION_ELEMENT_NAME ="condition";
	
	public final String ATTR_COND_NAME = "name";
	public final String ATTR_COND_CLASS = "class";
	public final String ATTR_COND_CODE = "code";
	public final String ATTR_COND_PROPERTIES = "properties";
	public final String ATTR_COND_ELEMENTS = "elements";
	
	/**
	 * Holds conditions in insertion order; addCondition uses equals to keep duplicates out.
	 */
	ArrayList fConditions = new ArrayList();
	/**
	 * Each listener appears at most once, because addConditionListener checks contains first.
	 */
	ArrayList fListeners = new ArrayList();
	
	/**
	 * Absolute OS path of condition.xml; it is fixed at construction and reused by every save.
	 */
	String fFileStorage;
	
	/**
	 * Requires the core plugin to be running, since its state location supplies the file path; a
	 * missing or unreadable file just leaves the list empty.
	 */
	public ConditionManager() {
		IPath path = SystemProfilerCorePlugin.getDefault().getStateLocation();
		path = path.append(CONDITION_FILE_NAME);
		fFileStorage = path.toOSString();
		
		loadConditions(fFileStorage);
	}
	/**
	 * Builds the complete document from the current list, then writes it; serializing into a byte
	 * buffer first means the file is opened only after the transform has succeeded.
	 */
	private void saveConditions(String filename) {
		Document doc = null;
		
		// Create the XML document.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();    
        } catch (ParserConfigurationException e) {
        	return;
        } catch (FactoryConfigurationError e) {
        	return;
        }

        // Create the root element.
        Element rootElement = doc.createElement(CONDITION_ROOT_NAME); 
        doc.appendChild(rootElement);
		
        // Only TraceEventCondition entries are written; other kinds, such as ExpressionCondition,
        // stay in memory but are not stored.
        ITraceEventCondition[] conds = (ITraceEventCondition[]) fConditions.toArray(new ITraceEventCondition[fConditions.size()]);
        for (int i = 0; i < conds.length ; i++) {
			if (conds[i] instanceof TraceEventCondition) {
				TraceEventCondition c = (TraceEventCondition) conds[i];
				Element element = doc.createElement(CONDITION_ELEMENT_NAME);
			
				element.setAttribute(ATTR_COND_NAME, c.getConditionName());
				element.setAttribute(ATTR_COND_CLASS, Integer.toString(c.getTraceEventClass()));
				element.setAttribute(ATTR_COND_CODE, Integer.toString(c.getTraceEventCode()));
				Properties properties = c.getConditionProperties();
				// Properties flatten to alternating key,value tokens, so {a=1, b=2} becomes
				// "a,1,b,2" with pairs in keySet order; values that are blank after trimming are
				// left out, and a null Properties gives an empty attribute.
				String [] keys = properties == null ? null : properties.keySet().toArray(new String[0]);
				if (keys != null) {
					StringBuffer out = new StringBuffer();
					for (int k = 0; k < keys.length; k++) {
						String value = (String) properties.get(keys[k]); 
						value = value.trim();
						if (value.length() != 0) {
							if (k != 0) {
								out.append(","); //NON-NLS-1
							}
							out.append(keys[k]);
							out.append(",");
							out.append(value);
						}
					}
					element.setAttribute(ATTR_COND_PROPERTIES, out.toString());
				} else {
					element.setAttribute(ATTR_COND_PROPERTIES, ""); //NON-NLS-1
				}
				// Element IDs are joined with commas, so {"x","y"} gives "x,y"; a null array gives
				// an empty attribute, which loading turns back into null.
				String [] elIDs = c.getTraceElementIDs();
				if (elIDs != null) {
					StringBuffer elid = new StringBuffer();
					for (int j = 0; j < elIDs.length; j++) {
						if (j != 0) {
							elid.append(",");
						}
						elid.append(elIDs[j]);
					}
					element.setAttribute(ATTR_COND_ELEMENTS, elid.toString());
				} else {
					element.setAttribute(ATTR_COND_ELEMENTS, ""); //NON-NLS-1
				}
				rootElement.appendChild(element);
			}
		}
        
        // Output the content to XML file.
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        Source source = new DOMSource(doc);
        Result result = new StreamResult(s);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.transform(source, result);

			// The parent directory and the file are created if absent; if the file cannot be
			// created, the save is dropped.
			File f = new File(filename);
			File dir = new File(f.getParent());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!f.exists()) {
				if (!f.createNewFile()) {
					return;
				}
			}
			// Opening the stream replaces any earlier content, and the finally block closes it
			// even if the write fails.
			FileOutputStream fout = new FileOutputStream(filename);
			try {
				s.writeTo(fout);
			} finally {
				fout.close();
			}

        } catch (TransformerFactoryConfigurationError e) {        
       	} catch (TransformerException e) {}
       	  catch (IOException e) {
       	  }
	}
	
	/**
	 * Parses the stored file and appends one condition to fConditions for each element that reads
	 * without error.
	 */
	private void loadConditions(String filename) {
        Document doc = null;

        // Load the XML document.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The stored file never needs a DOCTYPE; refusing one keeps external entities out.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(new File(filename));
        } catch (SAXException e) {
        	return;
        } catch (IOException e) {
        	return;
        } catch (ParserConfigurationException e) {
        	return;
        } catch (FactoryConfigurationError e) {
        	return;
        }

        // Get the root element.
        Element rootElement = doc.getDocumentElement();
        // A file with any other root element is ignored entirely.
        if (!rootElement.getNodeName().equals(CONDITION_ROOT_NAME)) {
        	return;
        }

        // Read each stored condition element.
        NodeList nodeList = rootElement.getChildNodes();
        Properties evProperties = null;
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Whitespace text nodes between elements are named #text, so this check skips them.
            if (node.getNodeName().equals(CONDITION_ELEMENT_NAME)) {
                // Get the condition's attributes.
                NamedNodeMap attr = node.getAttributes();
                // A missing attribute, a non-numeric class or code, or an odd number of property
                // tokens throws here, and the catch below skips only that element.
                try {
	                String strel = attr.getNamedItem(ATTR_COND_ELEMENTS).getNodeValue();
	                StringTokenizer elTok = new StringTokenizer(strel, ",");
	                ArrayList elArray = new ArrayList();
	                while (elTok.hasMoreElements()) {
	                	String str = elTok.nextToken();
	                	elArray.add(str);
	                }

	                strel = attr.getNamedItem(ATTR_COND_PROPERTIES).getNodeValue();
	                elTok = new StringTokenizer(strel, ",");
	                // Reset for each element so that a condition without properties gets null
	                // rather than the previous element's set.
	                evProperties = null;
	                while (elTok.hasMoreElements()) {
	                	if (evProperties == null) {
	                		evProperties = new Properties();
	                	}
	                	String key = elTok.nextToken();
	                	String value = elTok.nextToken();
	                	evProperties.setProperty(key, value);
	                }
	                
	                // An empty elements attribute produces an empty list, which is passed on as
	                // null, matching how a null ID array is saved.
	                ITraceEventCondition cond = new TraceEventCondition(
	                		attr.getNamedItem(ATTR_COND_NAME).getNodeValue(),
	                		elArray.size() <= 0 ? null : (String[]) elArray.toArray(new String[0]),
	                		Integer.parseInt(attr.getNamedItem(ATTR_COND_CLASS).getNodeValue()), 
		                	Integer.parseInt(attr.getNamedItem(ATTR_COND_CODE).getNodeValue()), 
		                	evProperties
		                );
	                fConditions.add(cond);
                } catch (Exception e) {}
            }
        }
	}
	
	@Override
	public ITraceEventCondition[] getConditions() {
		
		// Returns a new array on each call, so callers can hold it while the list changes.
		return (ITraceEventCondition[]) fConditions.toArray(new ITraceEventCondition [fConditions.size()]);
		
	}

	@Override
	public void addCondition(ITraceEventCondition condition) {
		// A condition already present by equals is not added again, but the file is still
		// rewritten and listeners get a change notice instead of an add.
		if (fConditions.contains(condition)) {
			saveConditions(fFileStorage);
			notifyListeners(condition,false,true,null);
			return;
		}
		
		fConditions.add(condition);
		
		saveConditions(fFileStorage);
		
		notifyListeners(condition,false,false,null);
	}

	@Override
	public void removeCondition(ITraceEventCondition condition) {
		// Listeners are told of the removal even if the condition was not in the list; the change
		// flag is ignored because remove takes precedence.
		fConditions.remove(condition);
		
		saveConditions(fFileStorage);
		
		notifyListeners(condition,true,true,null);
	}
	
	@Override
	public void addConditionListener(IConditionChangeListener listener) {
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}

	@Override
	public void removeConditionListener(IConditionChangeListener listener) {
		fListeners.remove(listener);
	}
	
	/**
	 * Picks one callback per listener: remove wins over change, and add is used only when both
	 * flags are false; every call here passes null for what.
	 */
	private void notifyListeners(ITraceEventCondition condition, boolean remove, boolean change, String what) {
		for (int i = 0; i < fListeners.size(); i++) {
			IConditionChangeListener l = (IConditionChangeListener) fListeners.get(i);
			if (remove) {
				l.remove(condition);
			} else if (change) {
				l.changed(condition, what);
			}
			else {
				l.add(condition);
			}
		}
	}

}
