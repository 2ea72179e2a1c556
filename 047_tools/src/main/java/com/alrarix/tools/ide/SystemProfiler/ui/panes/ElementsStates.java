package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceElementComparator;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This class should be view as an extension of QProperties that is used to
 * store simple boolean states for every trace element. Trace elements are added
 * at construction time. So the number of elements is fixed afterwards and
 * should not be changed thereafter.
 * <P>
 * If trace element manager is changed again, user should create a new instance
 * of this class.
 * <P>
 * If the trace element manager for the provider is not set at construction time
 * the class will not work.
 * 
 */
public class ElementsStates extends QProperties {

	/**
	 * Per-element expanded/selected flags stored as one property, keyed by the element's string
	 * ID.
	 */
	public class InternalElementStates implements IQPropertyData {

		public ITraceElement element = null;
		public boolean expanded = false;
		public boolean selected = false;
		private boolean Modified = false;

		/**
		 * These flags are indices that pick a field, not bit masks. Any other value is ignored by
		 * the setters, gives null/false/-1/0.0 from the getters and throws from toString.
		 */
		public static final int EXPANDED_VALUE = 0;
		public static final int SELECTED_VALUE = 1;

		public InternalElementStates(boolean expanded, boolean selected) {
			this.selected = selected;
			this.expanded = expanded;
		}

		/**
		 * Save the state of this instance into the given DOM Element
		 */
		public void saveToXML(Document doc, Element parent) {
			Element element = doc.createElement("InternalElementStates");
			element.setAttribute("expanded", Boolean.toString(expanded));
			element.setAttribute("selected", Boolean.toString(selected));
			parent.appendChild(element);
		}

		/**
		 * Load the state of this instance into from a DOM NodeList
		 */
		public void loadFromXML(NodeList nodeList) {
			// If several InternalElementStates children are present, the last one wins. Both
			// attributes must be present, because getNamedItem returns null for a missing one.
			NamedNodeMap child_attributes;

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node child_node = nodeList.item(i);
				if (child_node.getNodeName().equals("InternalElementStates")) {
					child_attributes = child_node.getAttributes();
					expanded = Boolean.valueOf(
							child_attributes.getNamedItem("expanded")
									.getNodeValue()).booleanValue();
					selected = Boolean.valueOf(
							child_attributes.getNamedItem("selected")
									.getNodeValue()).booleanValue();
				}
			}
		}

		/**
		 * data must be a Boolean. The entry is marked modified even when the flag matches neither
		 * field.
		 */
		public void setData(int flag, Object data) {
			if (flag == EXPANDED_VALUE) {
				expanded = ((Boolean) data).booleanValue();
			} else if (flag == SELECTED_VALUE) {
				selected = ((Boolean) data).booleanValue();
			}
			setModified(true);
		}

		public void setDataBoolean(int flag, boolean value) {
			setData(flag, new Boolean(value));
		}

		/**
		 * Compares this compound property data with specified compound property
		 * data.
		 * 
		 * @param userValue
		 *            specified property data to check equality
		 */
		public boolean isPropertyDataEqual(Object userValue) {
			// Compares only the two flags; element and the modified mark are ignored. userValue
			// must be an InternalElementStates, or the cast throws.
			if ((((InternalElementStates) userValue).expanded == expanded)
					&& (((InternalElementStates) userValue).selected == selected)) {
				return true;
			}
			return false;
		}

		public Object getData(int flag) {
			if (flag == EXPANDED_VALUE) {
				return new Boolean(expanded);
			} else if (flag == SELECTED_VALUE) {
				return new Boolean(selected);
			}
			return null;
		}

		public boolean getDataBoolean(int flag) {
			if (flag == EXPANDED_VALUE) {
				return expanded;
			} else if (flag == SELECTED_VALUE) {
				return selected;
			}
			return false;
		}

		public int getDataInt(int flag) {
			return -1;
		}

		public double getDataDouble(int flag) {
			return 0.0;
		}

		public Control createControl(Composite ctrl) {
			return null;
		}

		public String toString(int flag) {
			switch (flag) {
			case EXPANDED_VALUE:
				return Boolean.toString(expanded);
			case SELECTED_VALUE:
				return Boolean.toString(selected);
			default:
				throw new NoSuchElementException("flag [ " + flag + " ]");
			}
		}

		public void setDataFromString(int flag, String value) {
			setData(flag, Boolean.valueOf(value));
		}

		public boolean isModified() {
			return Modified;
		}

		public void setModified(boolean value) {
			Modified = value;
		}

		/**
		 * The element field is not carried over to the copy.
		 */
		public Object clone() {
			InternalElementStates myClone = new InternalElementStates(expanded,
					selected);
			myClone.setModified(isModified());
			return myClone;
		}
	}

	protected ITraceEventProvider eventProvider = null;

	private ArrayList listeners;

	private ITraceFilter elementFilter;

	/**
	 * The element set is fixed here. Elements added to the manager later have no entry and read as
	 * collapsed and unselected.
	 */
	public ElementsStates(ITraceEventProvider eventProvider, ITraceFilter filter) {
		ITraceElement[] traceElements;

		this.eventProvider = eventProvider;

		traceElements = eventProvider.getTraceElementManager().getAllElements();

		for (int i = 0; i < traceElements.length; i++) {
			addProperty(traceElements[i].getStringID(),
					new InternalElementStates(false, false), true);
		}
		elementFilter = filter;
		elementFilter.addFilterChangeListener(new ITraceFilterChangeListener() {

			public void filterChange(Object source, int what) {
				// A new filter, or a change in what the filter accepts
				if ((what == 0) || ((what & 1) != 0))
					notifyStateChange(IElementsStatesListener.FILTER);
			}
		});

		listeners = new ArrayList(1);
	}

	/*
	 * Utilities method for views.
	 */

	/**
	 * Copy expanded/selected state for all elements of another ElementsStates
	 * instance.
	 * 
	 * @param elementsStates
	 *            ElementsStates instance to copy state from.
	 */
	public void setStates(ElementsStates elementsStates) {
		// Walks this instance's elements, so an element known only to the other instance is
		// ignored. An element unknown to the other instance reads as false there.
		ITraceElement[] elements;
		InternalElementStates internalState;
		int type = 0;

		elements = eventProvider.getTraceElementManager().getAllElements();
		for (int i = 0; i < elements.length; i++) {
			// An element added to the trace after either instance was built has no entry there.
			try {
				internalState = (InternalElementStates) getPropertyData(elements[i]
						.getStringID());
				elementsStates.getPropertyData(elements[i].getStringID());
			} catch (NoSuchElementException e) {
				continue;
			}
			if (internalState.expanded != elementsStates
					.getExpanded(elements[i].getStringID())) {
				internalState.expanded = elementsStates
						.getExpanded(elements[i].getStringID());
				// Changes are collected into one mask, so listeners get a single call, possibly
				// with EXPAND|SELECTION (3).
				type |= IElementsStatesListener.EXPAND;
			}
			if (internalState.selected != elementsStates
					.getSelected(elements[i].getStringID())) {
				internalState.selected = elementsStates
						.getSelected(elements[i].getStringID());
				type |= IElementsStatesListener.SELECTION;
			}
		}

		if (type != 0)
			notifyStateChange(type);
	}

	/**
	 * Returns the list of top-level trace element.
	 */
	public ITraceElement[] getTopElements() {
		// Returns a new, filtered and sorted array on every call.
		ArrayList topElements = new ArrayList();
		ITraceElement[] allTopElements;

		allTopElements = eventProvider.getTraceElementManager()
				.getTopLevelElements();

		for (int i = 0; i < allTopElements.length; i++) {
			if (elementFilter.select(allTopElements[i])) {
				topElements.add(allTopElements[i]);
			}
		}

		ITraceElement[] elements = (ITraceElement[]) topElements
				.toArray(new ITraceElement[topElements.size()]);

		Arrays.sort(elements, new TraceElementComparator(elements, false));

		return elements;
	}

	public ITraceElement[] getChildElements(ITraceElement parent) {
		ArrayList kidsList = new ArrayList();
		ITraceElement[] children;

		// Collapsed parents give null, not an empty array, so callers must check expansion first.
		if (!getExpanded(parent)) {
			return null;
		}

		children = parent.getChildren();

		for (int i = 0; i < children.length; i++) {
			if (elementFilter.select(children[i])) {
				kidsList.add(children[i]);
			}
		}

		ITraceElement[] elements = (ITraceElement[]) kidsList
				.toArray(new ITraceElement[kidsList.size()]);

		Arrays.sort(elements, new TraceElementComparator(elements, false));

		return elements;
	}

	public ITraceElement[] getAllUsableElements() {
		ArrayList allList = new ArrayList();
		ITraceElement mainElement;

		allList.addAll(Arrays.asList(getTopElements()));

		// Children are inserted right after their parent and the loop then reaches them too. The
		// result is depth-first order: each expanded element is followed by its visible
		// descendants. getChildElements is only called when expanded, so it never returns null
		// here.
		for (int i = 0; i < allList.size(); i++) {
			mainElement = (ITraceElement) allList.get(i);
			if (getExpanded(mainElement)) {
				allList
						.addAll(i + 1, Arrays
								.asList(getChildElements(mainElement)));
			}
		}

		return (ITraceElement[]) allList
				.toArray(new ITraceElement[allList.size()]);
	}

	public ITraceElement[] getSelectedElements() {
		ArrayList selectedList = new ArrayList();
		ITraceElement[] usableElements;

		// Only visible elements are considered. A selected element that is filtered out, or under
		// a collapsed parent, is not returned.
		usableElements = getAllUsableElements();

		for (int i = 0; i < usableElements.length; i++) {
			if (getSelected(usableElements[i])) {
				selectedList.add(usableElements[i]);
			}
		}

		return (ITraceElement[]) selectedList.toArray(new ITraceElement[selectedList
				.size()]);
	}

	/*
	 * Utilities method for views.
	 */
	public boolean getSelected(String elementName) {
		Object temp = getPropertyData(elementName);
		if (temp != null)
			return ((InternalElementStates) temp).selected;
		return false;
	}

	public boolean getSelected(ITraceElement element) {
		return getSelected(element.getStringID());
	}

	public void setSelected(ITraceElement element, boolean selected) {
		InternalElementStates internalState;

		internalState = (InternalElementStates) getPropertyData(element
				.getStringID());

		// Unknown IDs are ignored, and listeners hear only of a real change.
		if ((internalState != null) && (internalState.selected != selected)) {
			internalState.selected = selected;
			notifyStateChange(IElementsStatesListener.SELECTION);
		}
	}

	public void setExpanded(ITraceElement element, boolean b) {
		InternalElementStates internalState;

		internalState = (InternalElementStates) getPropertyData(element
				.getStringID());

		if ((internalState != null) && (internalState.expanded != b)) {
			internalState.expanded = b;
			notifyStateChange(IElementsStatesListener.EXPAND);
		}
	}

	public boolean getExpanded(String elementName) {
		Object temp = getPropertyData(elementName);
		if (temp != null)
			return ((InternalElementStates) temp).expanded;
		return false;
	}

	public boolean getExpanded(ITraceElement element) {
		return getExpanded(element.getStringID());
	}

	public void addListener(IElementsStatesListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IElementsStatesListener listener) {
		listeners.remove(listener);
	}

	public boolean equals(ElementsStates elementsStates) {
		ITraceElement[] elements;

		elements = eventProvider.getTraceElementManager().getAllElements();
		for (int i = 0; i < elements.length; i++) {
			try {
				getPropertyData(elements[i].getStringID());
				elementsStates.getPropertyData(elements[i].getStringID());
			} catch (NoSuchElementException e) {
				continue;
			}
			if (!(elementsStates.getPropertyData(elements[i].getStringID()) instanceof InternalElementStates)
					|| !((InternalElementStates) getPropertyData(elements[i]
					.getStringID())).isPropertyDataEqual(elementsStates
					.getPropertyData(elements[i].getStringID())))
				return false;
		}

		return true;
	}

	/**
	 * Listeners are called synchronously, in the order they were added.
	 */
	private void notifyStateChange(int type) {
		for (int i = 0; i < listeners.size(); i++) {
			((IElementsStatesListener) listeners.get(i)).statesChanged(type);
		}
	}

	public void expandAll(boolean b) {
		QProperty[] states = getProperties();
		boolean changed = false;
		InternalElementStates internalState;

		// If any entry fails, for example data of another type, the method returns at once:
		// earlier entries stay changed and no notification is sent.
		try {
			for (int i = 0; i < states.length; i++) {
				internalState = (InternalElementStates) states[i].getData();
				if (internalState.expanded != b) {
					internalState.expanded = b;
					changed = true;
				}
			}
		} catch (Exception e) {
			return;
		}

		if (changed)
			notifyStateChange(IElementsStatesListener.EXPAND);
	}

	public void selectAll(boolean b) {
		QProperty[] states = getProperties();
		boolean changed = false;
		InternalElementStates internalState;

		// Same rule as expandAll: a failure part way leaves earlier entries changed and
		// unannounced.
		try {
			for (int i = 0; i < states.length; i++) {
				internalState = (InternalElementStates) states[i].getData();
				if (internalState.selected != b) {
					internalState.selected = b;
					changed = true;
				}
			}
		} catch (Exception e) {
			return;
		}

		if (changed)
			notifyStateChange(IElementsStatesListener.SELECTION);
	}

	/**
	 * Saves this compound property container into file.
	 * 
	 * @param resource
	 *            the resource the states belong to, or <code>null</code>
	 * @param saveAll
	 *            all property data will be saved without checking on modified
	 *            state if <code>true</code>
	 * @exception UnsupportedEncodingException
	 *                if encoding fails
	 * @exception IOException
	 *                if <code>IOException</code> occurs during writing data
	 *                into the file
	 * @exception ParserConfigurationException
	 *                if an exception occur during parser instantiation
	 * @exception FactoryConfigurationError
	 *                if an exception occur during parser factory
	 *                instantiation
	 */
	public void save(IResource resource, boolean saveAll)
			throws UnsupportedEncodingException, IOException,
			ParserConfigurationException, FactoryConfigurationError {
		String filename;
		// Without a resource, one shared file in the plug-in state location is used. Otherwise the
		// resource's full path becomes a subfolder, e.g. <state>/proj/a.kev/ElementsStates.xml.
		// load must build the same name.
		if (resource == null) {
			filename = SystemProfilerCorePlugin
					.getDefault()
					.getStateLocation()
					.addTrailingSeparator()
					.append("ElementsStates")
					.toOSString()
					+ ".xml";
		} else {
			filename = SystemProfilerCorePlugin
					.getDefault()
					.getStateLocation()
					.addTrailingSeparator()
					.append(resource.getFullPath() + "/"
							+ "ElementsStates").toOSString()
					+ ".xml";
		}
		saveToXMLFile(filename, saveAll);
	}

	/**
	 * Saves this compound property container into file.
	 * 
	 * @param filename
	 *            the name of file
	 * @param saveAll
	 *            all property data will be saved without checking on modified
	 *            state if <code>true</code>
	 * @exception UnsupportedEncodingException
	 *                if encoding fails
	 * @exception IOException
	 *                if <code>IOException</code> occurs during writing data
	 *                into the file
	 * @exception ParserConfigurationException
	 *                if an exception occur during parser instantiation
	 * @exception FactoryConfigurationError
	 *                if an exception occur during parser factory
	 *                instantiation
	 */
	protected void saveToXMLFile(String filename, boolean saveAll)
			throws UnsupportedEncodingException, IOException,
			ParserConfigurationException, FactoryConfigurationError {
		Element rootElement;
		Document doc;
		DocumentBuilderFactory dbf;

		dbf = DocumentBuilderFactory.newInstance();
		doc = dbf.newDocumentBuilder().newDocument();
		// The root name must match the one loadFromXMLFile checks for.
		rootElement = doc.createElement("QProperties");
		doc.appendChild(rootElement);
		saveToXML(doc, rootElement, saveAll);
		QProperties.XMLDocumentToFile(doc, filename);
	}

	/**
	 * Load this compound property container from file.
	 * 
	 * @param resource
	 *            the resource the states belong to, or <code>null</code>
	 * @exception SAXException
	 *                if an exception occur during parsing
	 * @exception IOException
	 *                if an exception occur during filename open
	 * @exception ParserConfigurationException
	 *                if an exception occur during parser instantiation
	 * @exception FactoryConfigurationError
	 *                if an exception occur during parser factory
	 *                instantiation
	 */
	public void load(IResource resource) throws SAXException, IOException,
			ParserConfigurationException, FactoryConfigurationError {
		String filename;
		if (resource == null) {
			filename = SystemProfilerCorePlugin
					.getDefault()
					.getStateLocation()
					.addTrailingSeparator()
					.append("ElementsStates")
					.toOSString()
					+ ".xml";
		} else {
			filename = SystemProfilerCorePlugin
					.getDefault()
					.getStateLocation()
					.addTrailingSeparator()
					.append(resource.getFullPath() + "/"
							+ "ElementsStates").toOSString()
					+ ".xml";
		}
		loadFromXMLFile(filename);
	}

	/**
	 * Load this compound property container from file.
	 * 
	 * @param filename
	 *            the name of file
	 * @exception SAXException
	 *                if an exception occur during parsing
	 * @exception IOException
	 *                if an exception occur during filename open
	 * @exception ParserConfigurationException
	 *                if an exception occur during parser instantiation
	 * @exception FactoryConfigurationError
	 *                if an exception occur during parser factory
	 *                instantiation
	 */
	protected void loadFromXMLFile(String filename) throws SAXException,
			IOException, ParserConfigurationException, FactoryConfigurationError {
		Document doc;
		DocumentBuilderFactory dbf;

		dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		doc = dbf.newDocumentBuilder().parse(new File(filename));
		Element root = doc.getDocumentElement();

		// A file with another root, or with no children, loads nothing and raises no error. Only
		// Property children are read.
		if (root.getNodeName().equals("QProperties") && root.hasChildNodes()) {
			NodeList nodeList;
			int size = 0;
			Node node;

			nodeList = root.getChildNodes();
			size = nodeList.getLength();
			for (int i = 0; i < size; i++) {
				node = nodeList.item(i);
				if (node.getNodeName().equals("Property"))
					loadFromXML(node);
			}
		}
	}
}
