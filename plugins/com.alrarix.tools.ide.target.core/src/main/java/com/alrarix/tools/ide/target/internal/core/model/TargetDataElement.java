/*
 * Represents one node of a target data tree, identified by name, numeric id and key class, and
 * reads its data through the TargetElementInfo that the owning model keeps for it. Calls to the
 * model climb the parent chain, so each read, child listing and refresh request goes from element
 * to parent to model, and then into the element info or the refresh manager. The parent link is
 * not serialized directly; it is rebuilt during deserialization from the model that the input
 * stream supplies.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.core.model.TargetModelInputStream;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;

public class TargetDataElement extends PlatformObject 
implements ITargetDataElement, Serializable {
	
	private static final long serialVersionUID = 1087523855564312115L;
	private final String name;
	private final int id;
	// null if parent is model
	private final TargetDataElement serializedParent;
	
	/**
	 * Transient so the model itself is never written out with an element; readObject restores it
	 * from serializedParent or from the stream's model.
	 */
	private transient TargetDataElement parent;
	
	private String keyClass;
	
	
	public TargetDataElement(TargetDataElement parent, String keyType, String name, int id) {
		this.parent = parent;
		this.keyClass = keyType;
		this.name = name;
		this.id = id;
		this.serializedParent = (parent instanceof ITargetModel)? null : parent;
	}

	public ITargetDataElement getParent() {
		return parent;
	}
	
	
	public int getID() {
		return id;
	}
	
	protected TargetElementInfo getElementInfo() {
		return internalGetModel().getTargetElementInfo(this, false);
	}
	
	
	/**
	 * Returns data only when the requested index is no later than the key's last modified index:
	 * with a current index of 5, a request for 7 fails the compareTo check and yields null. A null
	 * index, missing element info or missing data all fall through to the debug message and return
	 * null.
	 */
	public Object getData(DataKey key, IRefreshIndex index) {
		IRefreshIndex curr = getCurrentIndex( key );
		if (curr != null && index != null && index.compareTo(curr) <= 0) {
			TargetElementInfo info = getElementInfo();
			if (info != null) {
				Object data = info.getData(key, index);
				if (data != null) {
					return data;
				}
			}
		}
		if(TargetDebug.debugEnabled()) {
			TargetDebug.debugMsg("DataKey " + key + " not found for index " + index,
					TargetDebug.DEBUG_GET_DATA);
		}
		return null;
	}
	
	/**
	 * Passes the key's own last modified index, so the index check in getData passes whenever
	 * element info exists.
	 */
	public Object getData(DataKey key) {
		return getData(key, getCurrentIndex( key ) );
	}
	
	
	public ITargetDataSet getDataSet(DataKey key) {
		TargetElementInfo info = getElementInfo();
		if (info != null) {
			TargetDataSet s = info.getDataSet(key, false, null);
			if (s  != null)
				return s;
		}
		if(TargetDebug.debugEnabled()) {
			TargetDebug.debugMsg("DataKey " + key + " not found",
					TargetDebug.DEBUG_GET_DATA);
		}
		return null;
	}
	
	public IRefreshIndex getCreationIndex( DataKey key ) {
		TargetElementInfo info = getElementInfo();
		if (info != null) {	
			return info.getCreationIndex( key );
		}
		return null;
	}
	
	public IRefreshIndex getLastIndex( DataKey key ) {
		TargetElementInfo info = getElementInfo();
		if (info != null) {	
			return info.getLastModified( key );
		}
		return null;
	}
	
	/**
	 * Same lookup as getLastIndex: the last modified index of the key.
	 */
	public IRefreshIndex getCurrentIndex( DataKey key ) {
		TargetElementInfo info = getElementInfo();
		if (info != null) {	
			return info.getLastModified( key );
		}
		return null;
	}
	
	public String getKeyClass() {
		return keyClass;
	}
	
	/**
	 * Refuses any other stream type because only TargetModelInputStream can supply the model that
	 * a top-level element's parent is reset to. keyClass is interned after reading so equal key
	 * classes share one string instance.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		if (in instanceof TargetModelInputStream) {
			in.defaultReadObject();
			keyClass = keyClass.intern();
			//re-set parent.
			if (serializedParent == null) {
				if (in instanceof TargetModelInputStream ) {
					parent = (TargetDataElement)((TargetModelInputStream)in).getTargetModel();
				}
			} else {
				parent = serializedParent;
			}
		} else {
			throw new IOException("Must use TargetModelInputStream to de-serialize!");
		}
	}

	/**
	 * Builds a request for this element alone at RefreshIndex.NOW; the overload below takes an
	 * explicit index instead.
	 */
	public ITargetRefreshRequest createRefreshRequest( DataKey[] types ) throws CoreException {
	    return getTargetModel().getRefreshManager().createRefreshRequest( types, new ITargetDataElement[] { this }, RefreshIndex.NOW);
	}
	
	public ITargetRefreshRequest createRefreshRequest(DataKey types[],IRefreshIndex index) throws CoreException {
	    return getTargetModel().getRefreshManager().createRefreshRequest( types, new ITargetDataElement[] { this }, index);
	}

	
	public String getType() {
		return keyClass;
	}
	
	/**
	 * Reads the children at the last index the children key was modified; an element whose
	 * children were never recorded gets the shared empty array.
	 */
	public ITargetDataElement[] getChildren() {
		IRefreshIndex index = getCurrentIndex( IDataKeyList.children );
		if (index != null) {
			return getChildren(index);
		} 
		return TargetElementInfo.NO_CHIDREN;
	}
		
	public ITargetDataElement[] getChildren(IRefreshIndex index) { 
		TargetElementInfo info =  getElementInfo();
		if (info == null)
			return TargetElementInfo.NO_CHIDREN;
		
		return info.getChildren(index);
	}

	public String getName() {
		return name;
	}
	
	
    /**
     * Returns the part after the last slash: "a/b/c" gives "c", a name with no slash is returned
     * whole, and "a/" gives an empty string.
     */
    public String getProcessName() {
        if (name.lastIndexOf("/") == -1) {
           return name;
        }
        return name.substring(name.lastIndexOf("/") + 1);
    }
    
    public DataKey[] getFailedRefreshKeys() {
    	return getTargetModel().getFailedRefreshKeys( this );
    }
	
    public DataKey[] getPendingRefreshKeys() {
        return getTargetModel().getRefreshManager().getPendingRefreshKeys(new ITargetElement[] { this });
    }
    
    /**
     * Delegates up the parent chain; the element at the top of the chain has to override this,
     * because a null parent would throw NullPointerException here.
     */
    protected TargetModel internalGetModel() {  
    	return parent.internalGetModel();
    }



	public ITargetModel getTargetModel() {
		return internalGetModel();
	}
	
	public String toString() {
		return getName();
	}
	
	/**
	 * Mixes in parent.hashCode, so both this hash and equals cover the whole ancestor chain, and
	 * both depend on parent having been restored after deserialization.
	 */
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        result = prime * result + ((keyClass == null) ? 0 : keyClass.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof TargetDataElement)) return false;
        final TargetDataElement other = (TargetDataElement) obj;
        if (id != other.id) return false;
        if (keyClass == null) {
            if (other.keyClass != null)
                return false;
        } else if (!keyClass.equals(other.keyClass))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (parent == null) {
            if (other.parent != null)
                return false;
        } else if (!parent.equals(other.parent))
            return false;
        return true;
    }
    
    /**
     * Starts from this element's last refresh index and, when asked, recurses into the current
     * children, keeping the greatest index found. Without element info it falls back to the
     * model's current snapshot index.
     */
    public IRefreshIndex getLatestIndex( boolean includeDescendents ) {
        TargetElementInfo info = getElementInfo();
        if (info != null) {
           IRefreshIndex result = info.getLastRefreshIndex();
           
           if ( includeDescendents ) {
	           ITargetDataElement[] children = getChildren();
	           
	           for ( int i = 0; i < children.length; i++ ) {
	               IRefreshIndex index = children[i].getLatestIndex( includeDescendents );
	               
	               if ( index != null && result.compareTo( index ) < 0 ) {
	                   result = index;
	               }
	           }           
           }
           
           return result;
        }
        
        return getTargetModel().getCurrentSnapshotIndex();     
    }

    /**
     * Without element info this returns the same snapshot index as getLatestIndex, so both ends
     * match for an element that has no stored data.
     */
    public IRefreshIndex getEarliestIndex() {       
        TargetElementInfo info = getElementInfo();
        if (info != null) {
           IRefreshIndex result = info.getFirstRefreshIndex();
                                 
           return result;
        }
        
        return getTargetModel().getCurrentSnapshotIndex();     
    }

}
