package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * TargetDataElement that views an element of the model as it was at the
 * model's current snapshot index.  Its children are wrapped as
 * PastTargetDataElements as well, and it cannot be refreshed.
 * 
 * The element info is shared with the wrapped element, so updates to the
 * original model element are reflected in this snapshot element.  The extent
 * to which the data is visible is controlled by {@link #getCurrentIndex(DataKey)}.
 */
public class PastTargetDataElement extends TargetDataElement implements ITargetDataElementSnapshot {



	
	private static final long serialVersionUID = 1L;

	/**
	 * Offset added to the wrapped element's ID
	 */
	private final static int TARGET_SNAPSHOT_ID = 5000;

	private final ITargetDataElement element;


	public PastTargetDataElement(TargetDataElement parent, TargetDataElement element) {
		// Offsets the ID so a wrapper differs from its original, e.g. ID 3 becomes 5003.
		super(parent , element.getKeyClass(), element.getName(), element.getID()+TARGET_SNAPSHOT_ID);
		this.element = element; 
	}


	/**
	 * Uses the wrapped element when it is the model itself
	 */
	protected TargetModel internalGetModel() {
		// A wrapped model acts as its own model.
		if(element instanceof TargetModel) {
			return (TargetModel) element;
		}
		return super.internalGetModel();
	}
	
	
	public TargetElementInfo getElementInfo() {	
		// Looks up the wrapped element's info without creating it, so the result may be null.
		return internalGetModel().getTargetElementInfo(element,false);
	}

	public ITargetRefreshRequest createRefreshRequest(DataKey keys[]) throws CoreException {
		// Snapshot elements are read-only; any refresh attempt throws.
		throw new CoreException(new Status (Status.ERROR,TargetCorePlugin.getUniqueIdentifier(), -1, "Cannot request refresh on past element" , null));
	}

	
	public ITargetDataElement getElement() {
		return element;
	}
	

	/**
	 * Returns the closest index of the key before the model's current
	 * snapshot index, or null if the key does not apply to this element.
	 */
	public IRefreshIndex getCurrentIndex(DataKey key) {
		// The key applies when its class matches this element's or is CLASS_ALL, compared with ==.
		if(getKeyClass() == key.getKeyClass() || DataKey.CLASS_ALL == key.getKeyClass()) {
			TargetElementInfo info = getElementInfo();
			if(info != null) {				
				return info.getClosestIndexBefore(getTargetModel().getCurrentSnapshotIndex(), key);
			}
		}
		return null;
	}


	public ITargetDataElementSnapshot getParentSnapshot() {		
		// The parent must itself be a snapshot element, otherwise the cast fails.
		return (ITargetDataElementSnapshot)super.getParent();
	}


	/**
	 * returns the children that an element had at a snapshot
	 */
	public ITargetDataElement[] getChildren(IRefreshIndex index) {
		IRefreshIndex model_index = getTargetModel().getCurrentSnapshotIndex();
		// Clamps the index so no child newer than the model's snapshot is shown. E.g. a request at
		// index 9 with snapshot 5 uses 5.
		if(index.compareTo(model_index) > 0 ) {
			index = model_index;
		}
		ITargetDataElement elements[] =  super.getChildren(index);
		for (int i = 0; i < elements.length; i++) {
			// Replaces the entries of the array from super in place. Each call yields new
			// wrappers.
			elements[i] = new PastTargetDataElement(this,(TargetDataElement)elements[i]);	
		}
		return elements;
	}

	/**
	 * Calls getChildren with the model's current snapshot index and returns
	 * those children wrapped as PastTargetDataElements
	 *
	 * @see #getChildren(IRefreshIndex)
	 * @return ITargetDataElements that are the children of this element at the model's current snapshot index
	 */
	public ITargetDataElement[] getChildren() {
		return getChildren(getTargetModel().getCurrentSnapshotIndex());
	}


	public boolean equals(Object other) {
		if(other == this) return true;
		// Only another PastTargetDataElement can be equal, so a snapshot never equals its
		// original.
		if(other instanceof PastTargetDataElement) {
			return super.equals(other);
		}
		return false;
	}
	
	
	/**
	 * Deny serialization
 	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Any attempt to write or read this object throws NotSerializableException.
		throw new  NotSerializableException("Should never be serialized!");
	}
	
	/**
	 * Deny serialization
	 */
	private void readObject(ObjectInputStream in) throws IOException{
		throw new  NotSerializableException("Should never be serialized!");
	}
	
	

}
