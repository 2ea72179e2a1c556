/*
 * Base model node holding a name, a property map, a parent link and a list of change listeners.
 * notifyChanged delivers an event to this node's listeners. When asked to, it then wraps the event
 * through QModelChangeEventFactory.wrapParentEvent and hands it to the parent with notifyParent
 * true, repeating up the tree until a node has no parent. Property writes through an
 * IQModelPropertyKey notify with CHANGED and PROPERTY; the String-keyed variants change the map
 * silently.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.Activator;
import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQModelPropertyKey;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDelta;
import com.alrarix.tools.ide.common.sessions.core.events.QModelChangeEventFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SafeRunner;

public class QModelNode extends PlatformObject implements IQModelNode {

	protected String name;
	/**
	 * Keys are either Strings or IQModelPropertyKey instances, sharing one map.
	 */
	protected Map properties;
	/**
	 * Holds listeners added by addNodeChangedListener; dispatch also accepts IAdaptable entries
	 * that adapt to IQModelChangeListener.
	 */
	protected ArrayList adapters;
	protected QModelNode parent;

	public QModelNode() {
		properties = new HashMap(0); 
		adapters = new ArrayList(0);
	}

	public void fireNodeChangedEvent(final IQModelChangeEvent event) {
        // Iterating over a copy lets a listener add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        Object[] adaptersArray = adapters.toArray(new Object[adapters.size()]);
        for (int i = 0; i < adaptersArray.length; i++) {
			Object next = adaptersArray[i];
			final IQModelChangeListener listener;
			if (next instanceof IQModelChangeListener) {
				listener = (IQModelChangeListener)next;
			} else if (next instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) next;
				listener = adaptable.
				getAdapter(IQModelChangeListener.class);
			} else {
				listener = null;
			}
			if (listener == null) return;
	        ISafeRunnable job = new ISafeRunnable() {
	           public void run() throws Exception {
	        			listener.qmodelChange(event);
	            }
	            public void handleException(Throwable exception) {
	                Activator.getDefault().log(exception);
	            }
	        };
	        // SafeRunner runs each listener separately, so an exception is logged through the
	        // Activator and does not stop delivery to later listeners.
	        SafeRunner.run(job);
		}
	}

	public void notifyChanged(IQModelChangeEvent event, boolean notifyParent) {
		fireNodeChangedEvent(event);
		if (!notifyParent) return;
		// The parent comes from the event's node, not from this. For N added under C under R, C
		// receives a CONTENT delta over N. R's wrapper over that delta carries flags 0, since the
		// kind it reads is NO_CHANGE.
		IQModelNode parent = event.getNode().getParent();
		if (parent == null) return;
		IQModelChangeEvent p_event = QModelChangeEventFactory.wrapParentEvent(parent, event);
		parent.notifyChanged(p_event, true);
	}

	protected void notifyChanged(int kind, int flags) {
		IQModelChangeEvent event = QModelChangeEventFactory.createLocalEvent(this, this, kind, flags);
		notifyChanged(event, true);
	}
	
	public void addNodeChangedListener(IQModelChangeListener li) {
		adapters.add(li);
	}
	public void removeNodeChangedListener(IQModelChangeListener li) {
		adapters.remove(li);
	}

	public IQModelNode getParent() {
		return parent;
	}
	
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setProperty(String prop, String data) {
		properties.put(prop, data);
	}
	
	public void setProperty(IQModelPropertyKey prop, Object value) {
		doSetProperty(prop, value);
		notifyChanged(IQModelDelta.CHANGED, IQModelDelta.PROPERTY);
	}
	
	private void doSetProperty(IQModelPropertyKey prop, Object value) {
		if (value == null) {
			// A null value removes the key, so getProperty then returns null.
			properties.remove(prop);
		} else {
			properties.put(prop, value);
		}
	}
	
	protected String getProperty(String prop) {
		return (String) properties.get(prop);
	}

	public Object getProperty(IQModelPropertyKey prop) {
		return properties.get(prop);
	}

	public Map getProperties() {
		// Returns the live map, so changes made through it send no notification.
		return properties;
	}

	public void setParent(QModelContainer modelContainer) {
		this.parent = modelContainer;
	}

}
