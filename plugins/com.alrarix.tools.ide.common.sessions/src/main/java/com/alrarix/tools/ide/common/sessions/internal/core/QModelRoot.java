/*
 * Top of the model tree, whose children are the sessions. It has a fixed display name and searches
 * its children by numeric id or by name.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQModelRoot;
import com.alrarix.tools.ide.common.sessions.core.IQSession;

import java.util.ArrayList;
import java.util.Iterator;

public class QModelRoot extends QModelContainer implements IQModelRoot {
	private final ArrayList sessions;

	public QModelRoot() {
		super();
		// sessions is the same list as children, so addElement and deleteElement inherited from
		// QModelContainer update it.
		sessions = this.children;
	}
	
	public String getName() {
		return "Application Profiler Sessions"; //$NON-NLS-1$
	}

	public synchronized QSession findSession(int id) {
		for(Iterator iter = sessions.iterator();iter.hasNext();) {
			// Each child must be a QSession, or the cast throws ClassCastException; the first
			// match in insertion order wins.
			QSession element = (QSession) iter.next();
			if (element.getId() == id) return element;
		}
		return null;
	}
	
	public synchronized IQSession findSession(String name) {
		for(Iterator iter = sessions.iterator();iter.hasNext();) {
			IQSession element = (IQSession) iter.next();
			if (element.getName().equals(name)) return element;
		}
		return null;
	}
	
	public synchronized boolean hasChildren() {
		return sessions.size() > 0;
	}

	public synchronized IQModelNode [] getChildren() {
		return (IQModelNode []) sessions.toArray(new IQModelNode[sessions.size()]);
	}
	
	public Iterator iterator() {
		return sessions.iterator();
	}

	public int childrenSize() {
		return sessions.size();
	}

	public String toString() {
		return "root"; //$NON-NLS-1$
	}
}
