package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import org.eclipse.core.runtime.Platform;

/**
 * Root of the M* elements of the logical model. The children of an element are kept in an
 * MElementInfo cached by the model manager; when the cache has no info for the element, a new one
 * is made and filled by generateInfos.
 */
public abstract class MElement implements IMElement {

	String fName;
	final int fType;
	final IMElement fParent;

	public MElement(String name, int type, IMElement parent) {
		fName = name;
		fType = type;
		fParent = parent;
	}

	public int getElementType() {
		return fType;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public IMElement getParent() {
		return fParent;
	}

	/**
	 * Returns the session this element belongs to: itself for a session, else the first session
	 * among its ancestors, or null.
	 */
	public IMSession getSession() {
		IMElement element = this;
		while (element != null && !(element instanceof IMSession)) {
			element = element.getParent();
		}
		return (IMSession) element;
	}

	/**
	 * Returns the cached info of this element, creating and filling it when it is not cached.
	 */
	public MElementInfo getElementInfo() {
		MModelManager manager = MModelManager.getModelManager();
		MElementInfo info = (MElementInfo) manager.getInfo(this);
		if (info != null) {
			return info;
		}
		// The model's fill reads the sessions under the manager's lock, which the manager's own
		// methods take before the map's: take it first here too.
		synchronized (manager) {
			synchronized (manager.getElementInfoMap()) {
				info = (MElementInfo) manager.getInfo(this);
				if (info != null) {
					return info;
				}
				info = new MElementInfo();
				manager.getElementInfoMap().put(this, info);
				boolean filled = false;
				try {
					generateInfos();
					filled = true;
				} finally {
					if (!filled) {
						manager.getElementInfoMap().remove(this);
					}
				}
			}
		}
		return info;
	}

	/**
	 * Fills the freshly made info of this element with its children.
	 */
	protected abstract void generateInfos();

	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public String toString() {
		return getName();
	}
}
