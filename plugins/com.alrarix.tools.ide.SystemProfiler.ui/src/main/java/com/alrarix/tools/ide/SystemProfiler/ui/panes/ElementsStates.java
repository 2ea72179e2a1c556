/*
 * Keeps per-element display flags for a trace: expanded, selected and six label, line and icon
 * toggles. Each element's flags live in the inherited QProperties store, keyed by the element's
 * string ID, and registered IElementsStatesListener objects are told which flag bits changed. The
 * constructor seeds an all-false record for every element the event provider knows and subscribes
 * to filter UI events; those handlers can swap elementFilter and notify. The tree queries combine
 * that filter with the expanded flags to build the visible, sorted element list. State is written
 * to and read from XML under the core plugin's state location, and dispose unhooks the filter
 * listener and drops the shared references.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceElementComparator;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements ITraceNotifyListener, but of the three callbacks only dispose does any work; change
 * and update have empty bodies.
 */
public class ElementsStates extends QProperties implements ITraceNotifyListener {

	/**
	 * Zero-length result that every empty return of getChildElements shares, so callers always get
	 * a non-null array.
	 */
	protected final ITraceElement[] EMPTY_EVENT = new ITraceElement[0];
	/**
	 * Set by the constructor and nulled by dispose; the tree queries, setStates and equals all
	 * reach elements through it, so none of them may run after dispose.
	 */
	protected ITraceEventProvider eventProvider = null;

	/**
	 * an internal class representing current states.
	 */

	public class InternalElementStates implements IQPropertyData {

		public ITraceElement element = null;
		public boolean expanded = false;
		public boolean selected = false;
		public boolean event_labels = false;
		public boolean ipc_lines = false;
		public boolean ipc_labels = false;
		public boolean priority_labels = false;
		public boolean state_labels = false;
		public boolean state_icons = false;
		/**
		 * Dirty marker set by setData, and so by setDataBoolean and setDataFromString; clone
		 * copies it, and the constructor leaves it false.
		 */
		private boolean Modified = false;

		/**
		 * Parameters run expanded, selected, then the same order as the field list; all eight are
		 * booleans, so swapping two arguments still compiles.
		 */
		public InternalElementStates(boolean expanded, boolean selected, boolean event_labels, boolean ipc_lines, boolean ipc_labels, boolean priority_labels, boolean state_labels, boolean state_icons) {
			this.selected = selected;
			this.expanded = expanded;
			this.event_labels = event_labels;
			this.ipc_lines = ipc_lines;
			this.ipc_labels = ipc_labels;
			this.priority_labels = priority_labels;
			this.state_labels = state_labels;
			this.state_icons = state_icons;
		}

		/**
		 * Writes all eight flags as "true"/"false" attributes on a single InternalElementStates
		 * child of parent; loadFromXML looks up these exact attribute names.
		 */
		public void saveToXML(Document doc, Element parent) {
			Element lElement = doc.createElement("InternalElementStates");
			lElement.setAttribute("expanded", Boolean.toString(expanded));
			lElement.setAttribute("selected", Boolean.toString(selected));
			lElement.setAttribute("event_labels", Boolean.toString(event_labels));
			lElement.setAttribute("ipc_lines", Boolean.toString(ipc_lines));
			lElement.setAttribute("ipc_labels", Boolean.toString(ipc_labels));
			lElement.setAttribute("priority_labels", Boolean.toString(priority_labels));
			lElement.setAttribute("state_labels", Boolean.toString(state_labels));
			lElement.setAttribute("state_icons", Boolean.toString(state_icons));
			parent.appendChild(lElement);
		}

		/**
		 * Scans the given siblings for nodes named InternalElementStates and applies each one it
		 * finds, so if several are present the last one wins and other node names are skipped. The
		 * expanded and selected attributes have no fallback: getNamedItem returns null for a
		 * missing attribute and the NullPointerException leaves this method.
		 */
		public void loadFromXML(NodeList nodeList) {
			Node child_node = null;
			NamedNodeMap child_attributes = null;
			for (int indexChild = 0; indexChild < nodeList.getLength(); indexChild++) {
				child_node = nodeList.item(indexChild);
				if (child_node.getNodeName().equals("InternalElementStates")) {
					child_attributes = child_node.getAttributes();
					// Boolean.valueOf yields true only for "true" in any letter case; any other
					// text reads as false.
					expanded = Boolean.valueOf(child_attributes.getNamedItem("expanded").getNodeValue()).booleanValue();
					selected = Boolean.valueOf(child_attributes.getNamedItem("selected").getNodeValue()).booleanValue();
					// 
					// the values below may be missing from older files,
					// which will generate nullpointers, hence the
					// try/catch block
					// 
					try {
						event_labels = Boolean.valueOf(child_attributes.getNamedItem("event_labels").getNodeValue()).booleanValue();
					} catch (NullPointerException ex) {
						event_labels = false;
					}
					try {
						ipc_lines = Boolean.valueOf(child_attributes.getNamedItem("ipc_lines").getNodeValue()).booleanValue();
					} catch (NullPointerException ex) {
						ipc_lines = false;
					}
					try {
						ipc_labels = Boolean.valueOf(child_attributes.getNamedItem("ipc_labels").getNodeValue()).booleanValue();
					} catch (NullPointerException ex) {
						ipc_labels = false;
					}
					try {
						priority_labels = Boolean.valueOf(child_attributes.getNamedItem("priority_labels").getNodeValue()).booleanValue();
					} catch (NullPointerException ex) {
						priority_labels = false;
					}
					try {
						state_labels = Boolean.valueOf(child_attributes.getNamedItem("state_labels").getNodeValue()).booleanValue();
					} catch (NullPointerException ex) {
						state_labels = false;
					}
					try {
						state_icons = Boolean.valueOf(child_attributes.getNamedItem("state_icons").getNodeValue()).booleanValue();
					} catch (NullPointerException ex) {
						state_icons = false;
					}
				}
			}
		}

		/**
		 * Writes data to the first flag bit that matches, in the order EXPANDED, SELECTED,
		 * EVENT_LABELS, IPC_LINES, IPC_LABELS, PRIORITY_LABELS, STATE_LABELS, STATE_ICONS. A
		 * combined mask therefore sets only one field: flag 3 (EXPANDED|SELECTED) sets expanded
		 * alone. data must be a Boolean or the cast throws ClassCastException.
		 */
		public void setData(int flag, Object data) {
			if ((flag & ElementsStates.EXPANDED) > 0)
				expanded = ((Boolean) data).booleanValue();
			else
				if ((flag & ElementsStates.SELECTED) > 0)
					selected = ((Boolean) data).booleanValue();
				else
					if ((flag & ElementsStates.EVENT_LABELS) > 0)
						event_labels = ((Boolean) data).booleanValue();
					else
						if ((flag & ElementsStates.IPC_LINES) > 0)
							ipc_lines = ((Boolean) data).booleanValue();
						else
							if ((flag & ElementsStates.IPC_LABELS) > 0)
								ipc_labels = ((Boolean) data).booleanValue();
							else
								if ((flag & ElementsStates.PRIORITY_LABELS) > 0)
									priority_labels = ((Boolean) data).booleanValue();
								else
									if ((flag & ElementsStates.STATE_LABELS) > 0)
										state_labels = ((Boolean) data).booleanValue();
									else
										if ((flag & ElementsStates.STATE_ICONS) > 0) state_icons = ((Boolean) data).booleanValue();
			// Runs whatever the flag matched, so even flag 0, which changes no field, marks the
			// record modified.
			setModified(true);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#setDataBoolean(int, boolean)
		 */
		public void setDataBoolean(int flag, boolean data) {
			setData(flag, new Boolean(data));
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#isPropertyDataEqual(java.lang.Object)
		 */
		public boolean isPropertyDataEqual(Object data) {
			// Casts without a type check, so any argument that is not an InternalElementStates
			// throws ClassCastException. Only the eight flags are compared; element and the
			// modified marker are ignored.
			if (((InternalElementStates) data).expanded == this.expanded && ((InternalElementStates) data).selected == this.selected && ((InternalElementStates) data).event_labels == this.event_labels && ((InternalElementStates) data).ipc_lines == this.ipc_lines && ((InternalElementStates) data).ipc_labels == this.ipc_labels && ((InternalElementStates) data).priority_labels == this.priority_labels && ((InternalElementStates) data).state_labels == this.state_labels && ((InternalElementStates) data).state_icons == this.state_icons) return (true);
			return (false);
		}

		/**
		 * Uses the same first-match order as setData but returns a boxed value; a flag with none
		 * of the known bits set gives null.
		 */
		public Object getData(int flag) {
			if ((flag & ElementsStates.EXPANDED) > 0)
				return new Boolean(expanded);
			else
				if ((flag & ElementsStates.SELECTED) > 0)
					return new Boolean(selected);
				else
					if ((flag & ElementsStates.EVENT_LABELS) > 0)
						return new Boolean(event_labels);
					else
						if ((flag & ElementsStates.IPC_LINES) > 0)
							return new Boolean(ipc_lines);
						else
							if ((flag & ElementsStates.IPC_LABELS) > 0)
								return new Boolean(ipc_labels);
							else
								if ((flag & ElementsStates.PRIORITY_LABELS) > 0)
									return new Boolean(priority_labels);
								else
									if ((flag & ElementsStates.STATE_LABELS) > 0)
										return new Boolean(state_labels);
									else
										if ((flag & ElementsStates.STATE_ICONS) > 0) return new Boolean(state_icons);
			return (null);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#getDataBoolean(int)
		 */
		public boolean getDataBoolean(int flag) {
			// Same first-match order as getData; an unknown flag returns false, which callers
			// cannot tell apart from a stored false.
			if ((flag & ElementsStates.EXPANDED) > 0)
				return expanded;
			else
				if ((flag & ElementsStates.SELECTED) > 0)
					return selected;
				else
					if ((flag & ElementsStates.EVENT_LABELS) > 0)
						return event_labels;
					else
						if ((flag & ElementsStates.IPC_LINES) > 0)
							return ipc_lines;
						else
							if ((flag & ElementsStates.IPC_LABELS) > 0)
								return ipc_labels;
							else
								if ((flag & ElementsStates.PRIORITY_LABELS) > 0)
									return priority_labels;
								else
									if ((flag & ElementsStates.STATE_LABELS) > 0)
										return state_labels;
									else
										if ((flag & ElementsStates.STATE_ICONS) > 0) return state_icons;
			return (false);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#getDataInt(int)
		 */
		public int getDataInt(int flag) {
			// No flag here holds an integer, so this always returns -1.
			return (-1);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#getDataDouble(int)
		 */
		public double getDataDouble(int flag) {
			// No flag here holds a double, so this always returns 0.0.
			return (0.0);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public Control createControl(Composite parent) {
			// Returns null: these flags come with no editing control.
			return (null);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#toString(int)
		 */
		public String toString(int flag) {
			// Unlike getData, the switch matches exact flag values only, so a combined mask such
			// as 3 falls to default and throws NoSuchElementException.
			switch (flag) {
				case ElementsStates.EXPANDED:
					return Boolean.toString(expanded);
				case ElementsStates.SELECTED:
					return Boolean.toString(selected);
				case ElementsStates.EVENT_LABELS:
					return Boolean.toString(event_labels);
				case ElementsStates.IPC_LINES:
					return Boolean.toString(ipc_lines);
				case ElementsStates.IPC_LABELS:
					return Boolean.toString(ipc_labels);
				case ElementsStates.PRIORITY_LABELS:
					return Boolean.toString(priority_labels);
				case ElementsStates.STATE_LABELS:
					return Boolean.toString(state_labels);
				case ElementsStates.STATE_ICONS:
					return Boolean.toString(state_icons);
				default:
					throw new NoSuchElementException("flag [ " + flag + " ]");
			}
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#setDataFromString(int, java.lang.String)
		 */
		public void setDataFromString(int flag, String data) {
			// Boolean.valueOf turns null or any text other than "true" in any case into false; the
			// flag then follows setData's first-match rule.
			setData(flag, Boolean.valueOf(data));
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#isModified()
		 */
		public boolean isModified() {
			return (this.Modified);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData#setModified(boolean)
		 */
		public void setModified(boolean status) {
			this.Modified = status;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
		public Object clone() {
			// Copies through the constructor, then restores the modified marker, because the
			// constructor always starts it at false.
			InternalElementStates myClone = new InternalElementStates(expanded, selected, event_labels, ipc_lines, ipc_labels, priority_labels, state_labels, state_icons);
			myClone.setModified(isModified());
			return (myClone);
		}
	};

	/**
	 * Single-bit masks that can be ORed together. setStates and setSelection pass such masks to
	 * listeners, and isAllEnable and isSelectionAllEnable accept several bits at once;
	 * EXPANDED|IPC_LINES is 17.
	 */
	public static final int EXPANDED = 1;
	public static final int SELECTED = 2;
	public static final int EVENT_LABELS = 8;
	public static final int IPC_LINES = 16;
	public static final int IPC_LABELS = 32;
	public static final int PRIORITY_LABELS = 64;
	public static final int STATE_LABELS = 128;
	public static final int STATE_ICONS = 256;

	/**
	 * Raw list of IElementsStatesListener, created at the end of the constructor; the same
	 * listener can be added twice and is then called twice.
	 */
	private ArrayList listeners;
	/**
	 * Decides which elements the tree queries return. The filter callbacks replace it when this
	 * window's active filter changes, and dispose clears it.
	 */
	private ITraceFilter elementFilter;
	/**
	 * Kept in a field so that dispose can remove this same instance from
	 * ITraceFilterUIManager.INSTANCE.
	 */
	TraceFilterUIManagerListener filterListener;
	/**
	 * Window this state belongs to; every filter callback compares against it and ignores events
	 * for other windows.
	 */
	private IWorkbenchWindow window;

	/**
	 * Registers with the provider, then seeds one all-false record for each element known at this
	 * moment. Elements that appear later get no record, and setStates and equals skip them. The
	 * filter passed in is used until a filter callback replaces it.
	 */
	public ElementsStates(ITraceEventProvider eventProvider, ITraceFilter filter, IWorkbenchWindow window) {
		this.eventProvider = eventProvider;
		this.eventProvider.addTraceNotifyListener(this);
		this.window = window;
		ITraceElement[] e = eventProvider.getTraceElementManager().getAllElements();
		for (int i = 0; i < e.length; i++) {
			// Keyed by getStringID, the same key every getter and setter below uses to find an
			// element's record.
			addProperty(e[i].getStringID(), new InternalElementStates(false, false, false, false, false, false, false, false), true);
		}
		elementFilter = filter;
		filterListener = new TraceFilterUIManagerListener() {

			/* (non-Javadoc)
			 * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener#activeFilterModified(java.lang.Object, int, java.util.Collection)
			 */
			public void activeFilterModified(Object oldObject, int fullRefresh, Collection<IWorkbenchWindow> windows) {
				ITraceFilterManager.TraceFilterDefinition active;
				if (!windows.contains(ElementsStates.this.window)) return;
				// Proceeds when fullRefresh is 0 or has its lowest bit set: 0, 1 and 3 pass, 2
				// does not.
				if ((fullRefresh == 0 || (fullRefresh & 1) != 0)) {
					active = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(ElementsStates.this.window);
					// Compares by reference, so it notifies only when the modified active filter
					// is the very instance this object filters with; the value 4 matches none of
					// the public flag constants.
					if (active.getFilter() == elementFilter) notifyStateChange(4);
				}
			}

			/* (non-Javadoc)
			 * @see com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener#filterActivated(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager.TraceFilterDefinition, com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager.TraceFilterDefinition, org.eclipse.ui.IWorkbenchWindow)
			 */
			public void filterActivated(ITraceFilterManager.TraceFilterDefinition newFilter, ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
				IFile traceFile;
				// Ignores activations in other windows.
				if (window.equals(ElementsStates.this.window) == false) return;
				// Follows the new filter only when the active editor sits in this window and
				// either shows this provider's trace file or the window's active filter is locked.
				// The cast assumes the editor input is a FileEditorInput.
				SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
				if (editor != null) {
					if (editor.getSite().getWorkbenchWindow().equals(window)) {
						traceFile = ((FileEditorInput) editor.getEditorInput()).getFile();
						if (ElementsStates.this.eventProvider.getTraceFile().equals(traceFile) || ITraceFilterUIManager.INSTANCE.isActiveLocked(window)) {
							// Swaps the filter before notifying, so listeners that query the tree
							// see the new selection of elements.
							elementFilter = newFilter.getFilter();
							notifyStateChange(4);
						}
					}
				}
			}

			// When locking is switched on for this window, adopts the window's current active
			// filter at once; switching it off changes nothing.
			public void activeFilterLockModified(boolean active, IWorkbenchWindow window) {
				if (active && window.equals(ElementsStates.this.window)) {
					elementFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter();
					notifyStateChange(4);
				}
			}
		};
		// dispose is the only place in this class that removes this listener from the global
		// manager.
		ITraceFilterUIManager.INSTANCE.addListener(filterListener);
		listeners = new ArrayList(1);
	}

	/**
	 * For every element of this provider that has a record on both sides, copies each flag from
	 * states into this instance's own record. Each flag that differed ORs its bit into type, and
	 * one notification with the combined mask follows, for example 17 if one element's expanded
	 * and another's ipc_lines changed. Nothing is sent when no flag differed, and because fields
	 * are written directly the modified markers are left alone.
	 */
	public void setStates(ElementsStates states) {
		InternalElementStates s = null;
		ITraceElement[] e = eventProvider.getTraceElementManager().getAllElements();
		int type = 0;
		for (int i = 0; i < e.length; i++) {
			// An element added to the trace after either instance was built has no entry there.
			try {
				s = (InternalElementStates) this.getPropertyData(e[i].getStringID());
				// The result is discarded; the lookup only serves to reach the catch when states
				// has no entry for this ID.
				states.getPropertyData(e[i].getStringID());
			} catch (NoSuchElementException ex) {
				continue;
			}
			if (s.expanded != states.getExpanded(e[i].getStringID())) {
				s.expanded = states.getExpanded(e[i].getStringID());
				type |= EXPANDED;
			}
			if (s.selected != states.getSelected(e[i].getStringID())) {
				s.selected = states.getSelected(e[i].getStringID());
				type |= SELECTED;
			}
			if (s.event_labels != states.getEventLabels(e[i].getStringID())) {
				s.event_labels = states.getEventLabels(e[i].getStringID());
				type |= EVENT_LABELS;
			}
			if (s.ipc_lines != states.getIPCLines(e[i].getStringID())) {
				s.ipc_lines = states.getIPCLines(e[i].getStringID());
				type |= IPC_LINES;
			}
			if (s.ipc_labels != states.getIPCLabels(e[i].getStringID())) {
				s.ipc_labels = states.getIPCLabels(e[i].getStringID());
				type |= IPC_LABELS;
			}
			if (s.priority_labels != states.getPriorityLabels(e[i].getStringID())) {
				s.priority_labels = states.getPriorityLabels(e[i].getStringID());
				type |= PRIORITY_LABELS;
			}
			if (s.state_labels != states.getStateLabels(e[i].getStringID())) {
				s.state_labels = states.getStateLabels(e[i].getStringID());
				type |= STATE_LABELS;
			}
			if (s.state_icons != states.getStateIcons(e[i].getStringID())) {
				s.state_icons = states.getStateIcons(e[i].getStringID());
				type |= STATE_ICONS;
			}
		}
		if (type != 0) notifyStateChange(type);
	}

	/**
	 * returns the filtered top level elements, sorted
	 * 
	 * @return array of ITraceElements
	 */
	public ITraceElement[] getTopElements() {
		// Keeps the top-level elements that pass elementFilter and sorts them with
		// TraceElementComparator; the expanded flags play no part at this level. Each call builds
		// a new array.
		ArrayList tl = new ArrayList();
		ITraceElement[] temp_tl = eventProvider.getTraceElementManager().getTopLevelElements();
		for (int i = 0; i < temp_tl.length; i++) {
			if (elementFilter.select(temp_tl[i])) tl.add(temp_tl[i]);
		}
		ITraceElement[] toplevel = (ITraceElement[]) tl.toArray(new ITraceElement[tl.size()]);
		Arrays.sort(toplevel, new TraceElementComparator(toplevel, false));
		return (toplevel);
	}

	/**
	 * get the filtered children of an expanded element
	 * 
	 * @param element the parent element
	 * @return ITraceElement[]
	 */
	public ITraceElement[] getChildElements(ITraceElement element) {
		// A collapsed or null element yields no children, so collapsing a parent hides its whole
		// subtree from getAllUsableElements. Only children that pass the filter are kept, and
		// because the walk recurses only into returned children, a filtered-out child also hides
		// its descendants.
		ArrayList kids = new ArrayList();
		if (getExpanded(element) == false) return (EMPTY_EVENT);
		ITraceElement[] children = element.getChildren();
		if (children == null || children.length == 0) return (EMPTY_EVENT);
		for (int i = 0; i < children.length; i++) {
			if (elementFilter.select(children[i])) kids.add(children[i]);
		}
		// Zero kept children returns the shared empty array, and a single child is returned
		// without sorting.
		switch (kids.size()) {
			case 0:
				return (EMPTY_EVENT);
			case 1:
				return (new ITraceElement[] { (ITraceElement) kids.get(0) });
			default:
				ITraceElement[] newchildren = (ITraceElement[]) kids.toArray(new ITraceElement[kids.size()]);
				Arrays.sort(newchildren, new TraceElementComparator(newchildren, false));
				return (newchildren);
		}
	}

	/**
	 * return all usable elements in tree order, as a flat array
	 * 
	 * @return ITraceElement[]
	 */
	public ITraceElement[] getAllUsableElements() {
		// Depth-first pre-order: each top element comes first, followed by all its visible
		// descendants, before the next top element. With top elements A and D, and A expanded with
		// sorted children B and C, the result is A, B and its subtree, C and its subtree, then D.
		ArrayList list = new ArrayList();
		ITraceElement[] elements = getTopElements();
		for (int i = 0; i < elements.length; i++) {
			list.add(elements[i]);
			addAllUsableElements(list, elements[i]);
		}
		return ((ITraceElement[]) list.toArray(new ITraceElement[list.size()]));
	}

	/**
	 * helper method that adds the usable children of an element, recursively
	 * 
	 * @param list - the list to fill
	 * @param element - the element on the walk
	 */
	protected void addAllUsableElements(ArrayList list, ITraceElement element) {
		// Recursion depth equals the depth of expanded nesting. No visited set is kept, so
		// repeated entries are left for callers to handle, as getSelectedElements does.
		ITraceElement[] children = getChildElements(element);
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				list.add(children[i]);
				addAllUsableElements(list, children[i]);
			}
		}
	}

	/**
	 * returns the usable elements with the given selected state
	 * 
	 * @param b wanted state
	 * @return ITraceElement[]
	 */
	public ITraceElement[] getSelectedElements(boolean b) {
		// Passing b = false returns the visible elements that are not selected. The result keeps
		// tree order and the first occurrence of each element; the indexOf check makes the cost
		// quadratic in the number of visible elements.
		ArrayList list = new ArrayList();
		ITraceElement[] elements = getAllUsableElements();
		for (int i = 0; i < elements.length; i++) {
			if (getSelected(elements[i]) == b && list.indexOf(elements[i]) == -1) {
				list.add(elements[i]);
			}
		}
		return ((ITraceElement[]) list.toArray(new ITraceElement[list.size()]));
	}

	/**
	 * A null record reads as false; every String-keyed getter below does the same.
	 */
	public boolean getSelected(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.selected);
		return (false);
	}

	/**
	 * Dereferences element without a null check, unlike getExpanded.
	 */
	public boolean getSelected(ITraceElement element) {
		return (getSelected(element.getStringID()));
	}

	/**
	 * Notifies only on a real change and writes the field directly, so the record's modified
	 * marker stays as it was; a null lookup result is ignored. The setters below follow the same
	 * pattern, each with its own flag bit.
	 */
	public void setSelected(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.selected != b) {
			state.selected = b;
			notifyStateChange(SELECTED);
		}
	}

	/**
	 * Method setExpanded.
	 * @param element
	 * @param b
	 */
	public void setExpanded(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.expanded != b) {
			state.expanded = b;
			notifyStateChange(EXPANDED);
		}
	}

	public boolean getExpanded(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.expanded);
		return (false);
	}

	/**
	 * The null guard lets getChildElements pass its argument straight through: a null element
	 * simply has no children.
	 */
	public boolean getExpanded(ITraceElement element) {
		if (element == null) return (false);
		return (getExpanded(element.getStringID()));
	}

	public boolean getEventLabels(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.event_labels);
		return (false);
	}

	public boolean getEventLabels(ITraceElement element) {
		return (getEventLabels(element.getStringID()));
	}

	public void setEventLabels(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.event_labels != b) {
			state.event_labels = b;
			notifyStateChange(EVENT_LABELS);
		}
	}

	public boolean getIPCLines(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.ipc_lines);
		return (false);
	}

	public boolean getIPCLines(ITraceElement element) {
		return (getIPCLines(element.getStringID()));
	}

	public void setIPCLines(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.ipc_lines != b) {
			state.ipc_lines = b;
			notifyStateChange(IPC_LINES);
		}
	}

	public boolean getIPCLabels(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.ipc_labels);
		return (false);
	}

	public boolean getIPCLabels(ITraceElement element) {
		return (getIPCLabels(element.getStringID()));
	}

	public void setIPCLabels(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.ipc_labels != b) {
			state.ipc_labels = b;
			notifyStateChange(IPC_LABELS);
		}
	}

	public boolean getPriorityLabels(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.priority_labels);
		return (false);
	}

	public boolean getPriorityLabels(ITraceElement element) {
		return (getPriorityLabels(element.getStringID()));
	}

	public void setPriorityLabels(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.priority_labels != b) {
			state.priority_labels = b;
			notifyStateChange(PRIORITY_LABELS);
		}
	}

	public boolean getStateLabels(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.state_labels);
		return (false);
	}

	public boolean getStateLabels(ITraceElement element) {
		return (getStateLabels(element.getStringID()));
	}

	public void setStateLabels(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.state_labels != b) {
			state.state_labels = b;
			notifyStateChange(STATE_LABELS);
		}
	}

	public boolean getStateIcons(String element) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element);
		if (state != null) return (state.state_icons);
		return (false);
	}

	public boolean getStateIcons(ITraceElement element) {
		return (getStateIcons(element.getStringID()));
	}

	public void setStateIcons(ITraceElement element, boolean b) {
		InternalElementStates state = (InternalElementStates) getPropertyData(element.getStringID());
		if (state != null && state.state_icons != b) {
			state.state_icons = b;
			notifyStateChange(STATE_ICONS);
		}
	}

	/**
	 * No duplicate check; a listener added twice receives every notification twice.
	 */
	public void addListener(IElementsStatesListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the first equal occurrence only.
	 */
	public void removeListener(IElementsStatesListener listener) {
		listeners.remove(listener);
	}

	/**
	 * An equality test. That iterates through the 
	 * internal properties of each state element.
	 * 
	 * @param states
	 * @return boolean
	 */
	public boolean equals(ElementsStates states) {
		// Overloads rather than overrides Object.equals, so collections and Object-typed
		// comparisons never reach it. Only IDs known to this provider and present on both sides
		// are compared; an ID missing from either side is skipped, so two instances with no shared
		// IDs compare equal.
		InternalElementStates s = null;
		ITraceElement[] e = eventProvider.getTraceElementManager().getAllElements();
		for (int i = 0; i < e.length; i++) {
			try {
				s = (InternalElementStates) this.getPropertyData(e[i].getStringID());
				states.getPropertyData(e[i].getStringID());
			} catch (NoSuchElementException ex) {
				continue;
			}
			// The instanceof test comes before isPropertyDataEqual because that method casts its
			// argument without checking.
			if (!(states.getPropertyData(e[i].getStringID()) instanceof InternalElementStates) || !s.isPropertyDataEqual(states.getPropertyData(e[i].getStringID()))) return (false);
		}
		return (true);
	}

	/**
	 * Runs on the caller's thread in registration order. The size is read on each pass, so a
	 * listener added during notification is called in the same pass.
	 */
	protected void notifyStateChange(int type) {
		for (int i = 0; i < listeners.size(); i++) {
			((IElementsStatesListener) listeners.get(i)).statesChanged(type);
		}
	}

	/**
	 * Method expandAll.
	 * @param b
	 */
	public void expandAll(boolean b) {
		// Unlike the tree queries, walks every stored record, including elements hidden by the
		// filter or under collapsed parents. One notification covers the whole sweep and is sent
		// only if at least one record changed.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.expanded != b) {
					s.expanded = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				// A record that is not an InternalElementStates ends the sweep: earlier records
				// keep their changes and no notification is sent. The other sweeps below behave
				// the same way.
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.EXPANDED);
		}
	}

	/**
	 * Method selectAll.
	 * @param b
	 */
	public void selectAll(boolean b) {
		// Same sweep as expandAll, applied to the selected flag.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.selected != b) {
					s.selected = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.SELECTED);
		}
	}

	/**
	 * Method eventLabelsAll.
	 * @param b
	 */
	public void eventLabelsAll(boolean b) {
		// Same sweep as expandAll, applied to event_labels.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.event_labels != b) {
					s.event_labels = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.EVENT_LABELS);
		}
	}

	/**
	 * Method ipcLinesAll.
	 * @param b
	 */
	public void ipcLinesAll(boolean b) {
		// Same sweep as expandAll, applied to ipc_lines.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.ipc_lines != b) {
					s.ipc_lines = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.IPC_LINES);
		}
	}

	/**
	 * Method setSelection.
	 * @param type
	 * @param value
	 */
	public void setSelection(int type, boolean value) {
		// Writes value into one flag of every selected record, whether or not that element is
		// visible. type is matched exactly, so a combined mask or SELECTED falls to default and
		// changes nothing, and triggerType never carries more than the single bit passed in.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		int triggerType = 0;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.selected) {
					switch (type) {
						case EXPANDED:
							if (s.expanded != value) {
								s.expanded = value;
								triggerEvent = true;
								triggerType |= EXPANDED;
							}
							break;
						case EVENT_LABELS:
							if (s.event_labels != value) {
								s.event_labels = value;
								triggerEvent = true;
								triggerType |= EVENT_LABELS;
							}
							break;
						case IPC_LINES:
							if (s.ipc_lines != value) {
								s.ipc_lines = value;
								triggerEvent = true;
								triggerType |= IPC_LINES;
							}
							break;
						case IPC_LABELS:
							if (s.ipc_labels != value) {
								s.ipc_labels = value;
								triggerEvent = true;
								triggerType |= IPC_LABELS;
							}
							break;
						case PRIORITY_LABELS:
							if (s.priority_labels != value) {
								s.priority_labels = value;
								triggerEvent = true;
								triggerType |= PRIORITY_LABELS;
							}
							break;
						case STATE_LABELS:
							if (s.state_labels != value) {
								s.state_labels = value;
								triggerEvent = true;
								triggerType |= STATE_LABELS;
							}
							break;
						case STATE_ICONS:
							if (s.state_icons != value) {
								s.state_icons = value;
								triggerEvent = true;
								triggerType |= STATE_ICONS;
							}
							break;
						default:
							break;
					}
					// switch
				}
				// if
			} catch (Exception e) {
				return;
			}
		}
		// for
		if (triggerEvent) {
			notifyStateChange(triggerType);
		}
	}

	/**
	 * Method priorityLabelsAll.
	 * @param b
	 */
	public void priorityLabelsAll(boolean b) {
		// Same sweep as expandAll, applied to priority_labels.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.priority_labels != b) {
					s.priority_labels = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.PRIORITY_LABELS);
		}
	}

	/**
	 * Method stateLabelsAll.
	 * @param b
	 */
	public void stateLabelsAll(boolean b) {
		// Same sweep as expandAll, applied to state_labels.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.state_labels != b) {
					s.state_labels = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.STATE_LABELS);
		}
	}

	/**
	 * Method stateIconsAll.
	 * @param b
	 */
	public void stateIconsAll(boolean b) {
		// Same sweep as expandAll, applied to state_icons.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.state_icons != b) {
					s.state_icons = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.STATE_ICONS);
		}
	}

	/**
	 * Method ipcLabelsAll.
	 * @param b
	 */
	public void ipcLabelsAll(boolean b) {
		// Same sweep as expandAll, applied to ipc_labels.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		boolean triggerEvent = false;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (s.ipc_labels != b) {
					s.ipc_labels = b;
					triggerEvent = true;
				}
			} catch (Exception e) {
				return;
			}
		}
		if (triggerEvent) {
			notifyStateChange(ElementsStates.IPC_LABELS);
		}
	}

	/**
	 * Method isSelection.
	 * @return boolean selected(s) found
	 */
	public boolean isSelection() {
		// Returns true at the first selected record in the store, visible or not; an empty store
		// or no selection gives false.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if (!s.selected) continue;
				return (true);
			} catch (Exception e) {
				return (false);
			}
		}
		return (false);
	}

	/**
	 * For each selected record, the else-if chain returns false as soon as one requested bit's
	 * flag is off; a requested flag that is on falls through to the next test. The result is true
	 * when no selected record lacks a requested flag, which includes the case where nothing is
	 * selected.
	 */
	public boolean isSelectionAllEnable(int type) {
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if ((type & ElementsStates.EXPANDED) > 0 && s.selected & !s.expanded) return (false);
				else if ((type & ElementsStates.SELECTED) > 0 && s.selected & !s.selected) return (false);
				else if ((type & ElementsStates.EVENT_LABELS) > 0 && s.selected & !s.event_labels) return (false);
				else if ((type & ElementsStates.IPC_LINES) > 0 && s.selected & !s.ipc_lines) return (false);
				else if ((type & ElementsStates.IPC_LABELS) > 0 && s.selected & !s.ipc_labels) return (false);
				else if ((type & ElementsStates.PRIORITY_LABELS) > 0 && s.selected & !s.priority_labels) return (false);
				else if ((type & ElementsStates.STATE_LABELS) > 0 && s.selected & !s.state_labels) return (false);
				else if ((type & ElementsStates.STATE_ICONS) > 0 && s.selected & !s.state_icons) return (false);
			} catch (Exception e) {
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Method isAllEnable.
	 * 
	 * @param type
	 * @return boolean
	 */
	public boolean isAllEnable(int type) {
		// Like isSelectionAllEnable but over every record: EVENT_LABELS|IPC_LINES (24) is true
		// only if each record has both on. An empty store returns true.
		QProperties.QProperty[] ps = getProperties();
		InternalElementStates s = null;
		for (int i = 0; i < ps.length; i++) {
			try {
				s = (InternalElementStates) ps[i].getData();
				if ((type & ElementsStates.EXPANDED) > 0 && !s.expanded) return (false);
				else if ((type & ElementsStates.SELECTED) > 0 && !s.selected) return (false);
				else if ((type & ElementsStates.EVENT_LABELS) > 0 && !s.event_labels) return (false);
				else if ((type & ElementsStates.IPC_LINES) > 0 && !s.ipc_lines) return (false);
				else if ((type & ElementsStates.IPC_LABELS) > 0 && !s.ipc_labels) return (false);
				else if ((type & ElementsStates.PRIORITY_LABELS) > 0 && !s.priority_labels) return (false);
				else if ((type & ElementsStates.STATE_LABELS) > 0 && !s.state_labels) return (false);
				else if ((type & ElementsStates.STATE_ICONS) > 0 && !s.state_icons) return (false);
			} catch (Exception e) {
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Method save.
	 * @param resource
	 * @param flush
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	public void save(IResource resource, boolean flush) throws UnsupportedEncodingException, IOException, ParserConfigurationException, FactoryConfigurationError {
		// A null resource selects a shared ElementsStates.xml directly in the core plugin's state
		// location. Otherwise the resource's full workspace path becomes subdirectories, so
		// /p/t.trace maps to <state>/p/t.trace/ElementsStates.xml. load builds the same name, and
		// the two must stay in step.
		String filename = null;

		if (resource == null) {
			filename = SystemProfilerCorePlugin.getDefault().getStateLocation().addTrailingSeparator().append("ElementsStates").toOSString() + ".xml";
		} else {
			filename = SystemProfilerCorePlugin.getDefault().getStateLocation().addTrailingSeparator().append(resource.getFullPath() + "/" + "ElementsStates").toOSString() + ".xml";
		}
		saveToXMLFile(filename, flush);
	}

	/**
	 * Method saveToXMLFile.
	 * @param filename
	 * @param flush
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	protected void saveToXMLFile(String filename, boolean flush) throws UnsupportedEncodingException, IOException, ParserConfigurationException, FactoryConfigurationError {
		// Builds a new DOM with a QProperties root, lets the inherited saveToXML fill it with
		// flush passed through, and writes it with XMLDocumentToFile; loadFromXMLFile expects that
		// same root name.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("QProperties");
		doc.appendChild(root);
		saveToXML(doc, root, flush);
		XMLDocumentToFile(doc, filename);
	}

	/**
	 * Method load.
	 * @param resource
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	public void load(IResource resource) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		// A missing or unparsable file comes back to the caller as an exception; this method
		// catches nothing.
		String filename = null;

		if (resource == null) {
			filename = SystemProfilerCorePlugin.getDefault().getStateLocation().addTrailingSeparator().append("ElementsStates").toOSString() + ".xml";
		} else {
			filename = SystemProfilerCorePlugin.getDefault().getStateLocation().addTrailingSeparator().append(resource.getFullPath() + "/" + "ElementsStates").toOSString() + ".xml";
		}
		loadFromXMLFile(filename);
	}

	/**
	 * Method loadFromXMLFile.
	 * @param filename
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	protected void loadFromXMLFile(String filename) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the states file carries no DTD, so refuse any to keep external entities out
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		doc = factory.newDocumentBuilder().parse(new File(filename));
		Element root = doc.getDocumentElement();
		// A wrong root name or an empty root returns quietly, with nothing applied.
		if (!root.getNodeName().equals("QProperties")) return; //ERROR
		if (!root.hasChildNodes()) return; //ERROR
		NodeList nodeList = root.getChildNodes();
		Node node = null;
		// The name test skips whitespace text nodes and any element other than Property. This
		// method itself sends no listener notification.
		for (int indexNode = 0, size = nodeList.getLength(); indexNode < size; indexNode++) {
			node = nodeList.item(indexNode);
			if (node.getNodeName().equals("Property")) {
				loadFromXML(node);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener#change(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider, boolean)
	 */
	public void change(ITraceEventProvider provider, boolean ended) {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener#update(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider, java.lang.Object, int)
	 */
	public void update(ITraceEventProvider provider, Object data, int type) {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener#dispose(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider)
	 */
	public void dispose(ITraceEventProvider provider) {
		// Unhooks the filter listener and drops the provider and filter, so the tree queries,
		// setStates and equals must not be called afterwards.
		ITraceFilterUIManager.INSTANCE.removeListener(filterListener);
		eventProvider = null;
		elementFilter = null;
		// Cleared so that no later notifyStateChange reaches the old listeners.
		listeners.clear();
	}
}
