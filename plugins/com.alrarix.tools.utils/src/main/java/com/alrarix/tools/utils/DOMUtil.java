package com.alrarix.tools.utils;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * A class that provides various useful XML/DOM routines.
 */
public class DOMUtil 
{
	/**
	 * Collects and returns the text of the text and CDATA
	 * nodes directly under the given node.
	 * 
	 * @param node - the root <code>Node</code>.
	 */
	public static String getChildText(Node node) {
		// A null node gives null, but the two-argument overload gives an empty string for a
		// missing child, so callers must handle both results.
		if (node == null)
			return null;
		
		StringBuffer str = new StringBuffer();
		
		// Only direct children are read, so text inside nested elements is not included. A node
		// with no text children gives an empty string.
		for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()){
			short type = child.getNodeType();
			
			if(type == Node.TEXT_NODE){
				str.append(child.getNodeValue());
			} else if(type == Node.CDATA_SECTION_NODE){
				str.append(child.getNodeValue());
			}
		}
		
		return str.toString();
	}
	
	/**
	 * Returns the text contents of the specified child
	 * element.
	 * 
	 * @param parent - the parent <code>Node</code>.
	 * @param name - name of the child element.
	 */
	public static String getChildText(Node parent, String name){
		Element element = getFirstChildElement(parent, name);
		
		// A missing child element maps to the empty string, not null.
		if(element == null){
			return "";
		} 
		
		return getChildText(element);
	}
	
	/**
	 * Returns the first child <code>Element</code> of
	 * the specified <code>Node</code>.
	 * 
	 * @param parent - the parent <code>Node</code>.
	 */
	public static Element getFirstChildElement(Node parent){
		// Text, comment and other non-element nodes are skipped. The result is null when the
		// parent has no element child.
		for(Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()){
			if(child.getNodeType() == Node.ELEMENT_NODE){
				return (Element)child;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first child <code>Element</code> of
	 * the specified <code>Node</code> with the specified
	 * node name.
	 * 
	 * @param parent - the parent <code>Node</code>.
	 * @param elemName - name of the <code>Element</code>.
	 * 
	 */
	public static Element getFirstChildElement(Node parent, String elemName){
		for(Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()){
			// Matching uses getNodeName, which for namespaced elements is the qualified name
			// including any prefix.
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(elemName)){
				return (Element)child;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a new list of the direct child elements with the given name, in document order. The
	 * list is empty when none match.
	 */
	public static Collection<Node> getChildrenElements(Node parent, String elemName){
		ArrayList<Node> res = new ArrayList<Node>();
		for(Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()){
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(elemName)){
				res.add(child);
			}
		}
		
		return res;
	}
	
	/**
	 * Same walk as getChildrenElements, but the list is typed as Element.
	 */
	public static List<Element> getElements(Node parent, String elemName) {
		List<Element> res = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(elemName)) {
				res.add((Element) child);
			}
		}
		return res;
	}
	
	/**
	 * Each call to iterator() starts again from the parent's current first child, so the Iterable
	 * can be traversed more than once.
	 */
	public static Iterable<Element> elements(final Node parent) {
		return new Iterable<Element>() {
			public Iterator<Element> iterator() {
				return new AbstractIterator<Element>() {
					private Node next = parent.getFirstChild();
					
					@Override
					protected Element computeNext() {
						while (next != null) {
							if (next.getNodeType() == Node.ELEMENT_NODE) {
								Element result = (Element) next;
								// Moving to the next sibling before returning lets the caller
								// remove the returned element from the tree without ending the
								// iteration early.
								next = next.getNextSibling();
								return result;
							}
							next = next.getNextSibling();
						}
						return endOfData();
					}
				};
			}
		};
	}
	
	/**
	 * Objects.equal accepts a null name. Such a predicate never matches, since element names are
	 * not null.
	 */
	public static Predicate<Node> elementNamed(final String name) {
		return new Predicate<Node>() {
			public boolean apply(Node input) {
				if (input.getNodeType() == Node.ELEMENT_NODE && 
						Objects.equal(input.getNodeName(), name)) {
					return true;
				} else {
					return false;
				}
			}
		};
	}
	
	public static Block<Node> switchParser(final Object caseHandler) {
		return new Block<Node>() {
			// The handler's case methods are looked up once, when the block is created, not on
			// every node.
			private final MultiMethod<Element> callback = MultiMethod.on(caseHandler, "case(.+)", 1);
			
			public void apply(Node input) {
				// A Document is replaced by its root element, so handlers only see elements.
				if (input instanceof Document) {
					input = DOMUtil.getFirstChildElement(input);
				}
				Object result = callback.invoke(StringUtil.toFirstUpper(StringUtil.xmlToJavaName(input.getNodeName())), caseHandler, input);
				// Only a result equal to Boolean.TRUE descends into the child elements, using this
				// same block, which gives a depth-first walk. A null or false result stops at this
				// node.
				if (Boolean.TRUE.equals(result)) {
					Iterables2.apply(DOMUtil.elements(input), this);
				}
			}
		};
	}
	
	/**
	 * Returns the first next sibling <code>Element</code>
	 * of the specified <code>Node</code>.
	 * 
	 * @param node - the <code>Node</code>.
	 */
    public static Element getNextSiblingElement(Node node){
		for(Node sibling = node.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()){
			if(sibling.getNodeType() == Node.ELEMENT_NODE){
				return (Element)sibling;
			}
		}
		
		return null;
	}
    
    /**
	 * Returns the first next sibling <code>Element</code>
	 * of the specified <code>Node</code> with the
	 * given node name.
	 * 
	 * @param node - the <code>Node</code>.
	 * @param elemName - name of the <code>Element</code>.
	 */
    public static Element getNextSiblingElement(Node node, String elemName){
		for(Node sibling = node.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()){
			if(sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(elemName)){
				return (Element)sibling;
			}
		}
		
		return null;
	}
    
    /**
	 * Returns the value of the specified <code>Element</code>
	 * attribute.
	 * 
	 * @param elem - the <code>Element</code>.
	 * @param name - name of the attribute.
	 */
    public static String getAttrValue(Element elem, String name){
		// DOM returns the empty string, not null, for a missing attribute.
		return elem.getAttribute(name);
	}
    
    /**
	 * Creates and returns a new Child <code>Element</code> 
	 * with the given name node.
	 * 
	 * @param parent - the parent <code>Element</code>.
	 * @param name - name of the child <code>Element</code>.
	 */
    public static Element createChildElement(Element parent, String name){
		// The new element is created by the parent's owner document, so it can be appended without
		// importing.
		Document doc = parent.getOwnerDocument();
		Element e = doc.createElement(name);
		parent.appendChild(e);
		return e;
	}
    
    /**
	 * Creates a new Text <code>Node</code> to the
	 * DOM	tree and adds it to the specified parent
	 * <code>Element</code>.
	 * 
	 * @param parent - the parent <code>Element</code>.
	 * @param content - content of text <code>Node</code>.
	 */
	public static void appendText(Element parent, String content){
		Document doc = parent.getOwnerDocument();
		Text t = doc.createTextNode(content);
		parent.appendChild(t);
	}

    /**
     * Creates a new CDATA section and appends it to the 
     * specified <code>Element</code>. 
     * 
     * @param parent - the parent <code>Element</code>.
     * @param content - content of text <code>Node</code>.
     */
	public static void appendCDATA(Element parent, String content){
		Document doc = parent.getOwnerDocument();
		CDATASection c = doc.createCDATASection(content);
		parent.appendChild(c);
	}

	/**
	 * Creates a new Child <code>Element</code> with the 
	 * given name node and appends a Text <code>Node</code>
	 * to the new child.
	 * 
	 * @param parent - the parent <code>Element</code>.
	 * @param name - name of the child <code>Element</code>
	 * @param content - content of text <code>Node</code>.
	 */
	public static Element appendTextElement(Element parent, String name, String content){
		Element e = createChildElement(parent, name);
		appendText(e, content);
		return e;
	}

	/**
	 * Creates a new Child <code>Element</code> with the 
	 * given name node and appends a  CDATA Section to the new child.
	 * 
	 * @param parent - the parent <code>Element</code>.
	 * @param name - name of the child <code>Element</code>
	 * @param content - content of text <code>Node</code>.
	 */
    public static void appendCDATAElement(Element parent, String name, String content){
		Element e = createChildElement(parent, name);
		appendCDATA(e, content);
	}
    
    /**
     * Writes the document to an XML file
     * 
     * @param file file to write
     * @param doc document
     * @param pretty pretty print or not
     * @throws IOException if the document could not be written
     */
    public static void writeXmlToFile(String file, Document doc, boolean pretty) throws IOException
    {
        // Transformation errors are wrapped, so callers handle only IOException.
        try {
        	Source source = new DOMSource(doc);

        	File outFile = new File(file);
            Result result = new StreamResult(outFile);
            
            // Write the DOM document to the file
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.METHOD, "xml");
            if(pretty){
            	// Without this setting the output has no added line breaks.
            	xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            }
            
            xformer.transform(source, result);

        } catch (TransformerConfigurationException e) {
        	throw new IOException("Invalid XML transformer configuration.", e);
        } catch (TransformerException e){
        	throw new IOException("XML writing error.", e);
        }
    }	
    
    public static Document load(File file) throws IOException {
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	try{
    		// Do not resolve external entities or external DTDs
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(file);
    	}catch(ParserConfigurationException exception){
    		// Both setup and parse errors are wrapped, so callers handle only IOException. The
    		// original cause is kept.
    		throw new IOException("Invalid XML parser configuration.", exception);
    	}catch(SAXException exception){
    		throw new IOException("XML parsing error.", exception);	
    	}
    }

    public static final XMLEscape createXMLEscape() {
    	return new XMLEscape();
    }
    
    /**
     * Fast escape class. Can be used to escape attributes or elements.
     * Objects of this class are not thread safe.
     */
    public static final class XMLEscape {

    	/**
    	 * This single shared buffer is why an instance must not be used from several threads.
    	 * Create one per thread with createXMLEscape.
    	 */
    	private final StringBuilder buf= new StringBuilder(128);

    	private final String TAB= "&#x9;"; //$NON-NLS-1$
    	private final String CR= "&#xD;"; //$NON-NLS-1$
    	private final String LF= "&#xA;"; //$NON-NLS-1$
    	private final String AMP= "&amp;"; //$NON-NLS-1$
    	private final String LT= "&lt;";//$NON-NLS-1$
    	private final String GT= "&gt;"; //$NON-NLS-1$
    	private final String QUOT= "&quot;"; //$NON-NLS-1$
    	private final String APOS= "&apos;"; //$NON-NLS-1$

    	XMLEscape() {
    		// prevent instantiation: only our friend can create instances
    	}

    	/**
    	 * escapes symbols inside a xml attribute value
    	 * @param value the value to be escaped
    	 * @return the escaped string
    	 */
    	public String escapeAttribute(final String value) {

    		// The input string itself is returned when nothing needs escaping, so no copy is made.
    		// For example, "a<b" becomes "a&lt;b".
    		boolean escaped= false;
    		String result= value;

    		for (int i= 0; i < value.length(); ++i) {
    			char ch= value.charAt(i);

    			switch (ch) {
    			// Tab, CR and LF are written as character references so that attribute-value
    			// normalisation does not turn them into spaces. '>' is left as is in attributes.
    			case '\t':
    				initBuffer(value, i);
    				buf.append(TAB);
    				escaped= true;
    				break;
    			case '\r':
    				initBuffer(value, i);
    				buf.append(CR);
    				escaped= true;
    				break;
    			case '\n':
    				initBuffer(value, i);
    				buf.append(LF);
    				escaped= true;
    				break;
    			case '<':
    				initBuffer(value, i);
    				buf.append(LT);
    				escaped= true;
    				break;
    			case '&':
    				initBuffer(value, i);
    				buf.append(AMP);
    				escaped= true;
    				break;
    			case '"':
    				initBuffer(value, i);
    				buf.append(QUOT);
    				escaped= true;
    				break;
    			case '\'':
    				initBuffer(value, i);
    				buf.append(APOS);
    				escaped= true;
    				break;
    			default:
    				// Characters before the first escape are copied by initBuffer, so plain
    				// characters are appended one by one only after that point.
    				if (escaped)
    					buf.append(ch);
    				break;
    			}
    		}

    		if (escaped) {
    			result= buf.toString();
    			// The buffer is reset so the next call starts empty, which initBuffer relies on.
    			buf.setLength(0);
    		}
    		return result;
    	}

    	private void initBuffer(final String value, final int initPos) {
    		// An empty buffer means no escape has happened yet in this call. Every entity is
    		// non-empty, so after the first escape the prefix is never copied again.
    		if (buf.length() == 0) {
    			// Room for the input plus some entity growth, to limit reallocations.
    			buf.ensureCapacity(value.length() + 16);
    			buf.append(value, 0, initPos);
    		}
    	}

    	/**
    	 * escapes symbols inside a xml element value
    	 * @param value the value to be escaped
    	 * @return the escaped string
    	 */
    	public String escapeText(final String value) {

    		boolean escaped= false;
    		String result= value;

    		// Unlike escapeAttribute, whitespace is kept as is and '>' is escaped.
    		for (int i= 0; i < value.length(); ++i) {
    			char ch= value.charAt(i);

    			switch (ch) {
    			case '<':
    				initBuffer(value, i);
    				buf.append(LT);
    				escaped= true;
    				break;
    			case '>':
    				initBuffer(value, i);
    				buf.append(GT);
    				escaped= true;
    				break;
    			case '&':
    				initBuffer(value, i);
    				buf.append(AMP);
    				escaped= true;
    				break;
    			case '"':
    				initBuffer(value, i);
    				buf.append(QUOT);
    				escaped= true;
    				break;
    			case '\'':
    				initBuffer(value, i);
    				buf.append(APOS);
    				escaped= true;
    				break;
    			default:
    				if (escaped)
    					buf.append(ch);
    				break;
    			}
    		}

    		if (escaped) {
    			result= buf.toString();
    			buf.setLength(0);
    		}

    		return result;
    	}
    };
}
