/*
 * Contract for each node of the sessions model: a name, a parent link, a property map keyed by
 * IQModelPropertyKey, and change listeners. notifyChanged takes the event and a flag that says
 * whether the parent is notified as well.
 */
package com.alrarix.tools.ide.common.sessions.core;

import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.common.sessions.internal.core.QModelContainer;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A node of the sessions model: a name, properties, change listeners and a parent link.
 */
public interface IQModelNode extends IAdaptable {

	public String getName();

	public IQModelNode getParent();

	/**
	 * The parameter is the concrete QModelContainer rather than the interface, so a parent must
	 * come from the internal implementation.
	 */
	public void setParent(QModelContainer modelContainer);

	public Object getProperty(IQModelPropertyKey prop);

	public void setProperty(IQModelPropertyKey prop, Object value);

	public Map getProperties();

	public void addNodeChangedListener(IQModelChangeListener li);

	public void removeNodeChangedListener(IQModelChangeListener li);

	public void notifyChanged(IQModelChangeEvent event, boolean notifyParent);
}
