package com.alrarix.tools.ide.SystemProfiler.core;

/**
 * Default implementation of ITraceElement; use as a base class if
 * possible.
 */
public abstract class AbstractTraceElement extends AbstractNamedTraceElement implements ITraceElement {
	
	/**
	 * Shared by every element that has no children, so getChildren never returns null. A
	 * zero-length array cannot be written into, so sharing it is harmless.
	 */
	static final ITraceElement[] EMPTY_CHILDREN = new ITraceElement[0];
	
	/** Our parent. */
	protected ITraceElement fParent = null;

	/** Our children. */
	protected ITraceElement[] fChildren = null;
	
	/** The full name of this element. */
	private String fFullNameCache = null;
	
	/** The string ID. */
	private String fStringIdCache = null;
	
	/**
	 * Gets our numeric ID within a group at our level in the hierarchy. Our
	 * string ID is the path from the root of this tree to our level including
	 * our slot within that level.
	 * 
	 * @return Our ID. 
	 */
	public abstract int getID();
	
	/**
	 * Returns the string used to separate adjacent items' string IDs.
	 * @return The string.
	 */
	protected abstract String getIDSeparator();

	/**
	 * Gets the string representation of our ID to be used within our parent
	 * tree.
	 * 
	 * @return The string.
	 */
	protected String getIDInStringFormat() {
		return Integer.toString(getID());
	}

	/**
	 * Returns the full name of this element.
	 * @return The name. 
	 */
	public String getFullName() {
		// Built once and cached until setParent or parentNameChanged clears it. For example, a
		// parent "Root" and a child "Proc" give "Root - Proc".
		if (fFullNameCache != null)
			return fFullNameCache;
		
		if (fParent == null)
			fFullNameCache = getName();
		else {
			final StringBuffer buffer = new StringBuffer();
			buffer.append(fParent.getFullName());
			buffer.append(" - ");
			buffer.append(getName());
			fFullNameCache = buffer.toString();
		}
		
		return fFullNameCache;
	}
	
	protected void clearFullNameCache() {
		fFullNameCache = null;
	}
	
	/**
	 *  Gets a global string ID.
	 */
	public String getStringID() {
		// Built from the parent's string ID, then the separator, then this ID, so even a top-level
		// element starts with the separator. With separator "/" and IDs 3 then 7, the child's ID
		// is "/3/7". Only setParent clears this cache.
		if (fStringIdCache != null)
			return fStringIdCache;
		
		final StringBuffer buffer = new StringBuffer();
		if (fParent != null) {
			buffer.append(fParent.getStringID());
		}
		buffer.append(getIDSeparator());
		buffer.append(getIDInStringFormat());
		fStringIdCache = buffer.toString();
		return fStringIdCache;
	}
	
	protected void clearStringIDCache() {
		fStringIdCache = null;
	}

	private void clearDescendantCaches() {
		final ITraceElement[] kids = getChildren();
		for (int i = 0; i < kids.length; ++i)
			if (kids[i] instanceof AbstractTraceElement) {
				final AbstractTraceElement kid = (AbstractTraceElement) kids[i];
				kid.clearFullNameCache();
				kid.clearStringIDCache();
				kid.clearDescendantCaches();
			}
	}

	/**
	 * This element's parent will be null if it is at the top
	 * level.
	 * @return This element's parent. 
	 */
	public ITraceElement getParent() {
		return fParent;
	}

	/**
	 * Sets our parent.
	 * @param parent Our new parent.
	 */
	public void setParent(ITraceElement parent) {
		// Detaching from the old parent first keeps an element in at most one parent's child list.
		if (fParent != null)
			fParent.removeChild(this);

		fParent = parent;

		if (fParent != null)
			fParent.addChild(this);
		
		// clear the name cache --
		clearFullNameCache();
		// Both caches are cleared because the full name and the string ID are derived from the
		// parent.
		clearStringIDCache();
		clearDescendantCaches();
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getChildren()
	 */
	public ITraceElement[] getChildren() {
		return (fChildren == null) ? EMPTY_CHILDREN : fChildren;
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#addChild(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public void addChild(ITraceElement element) {
		// Duplicates are found with equals, which compares string IDs. Two distinct elements with
		// the same string ID count as the same child. The array grows by one on each add and
		// copies all existing entries.
		if (fChildren != null) {
			// Bail if it's already in there --
			for (int i = 0; i < fChildren.length; ++i)
				if (fChildren[i].equals(element))
					return;
			
			final ITraceElement[] newKids = new ITraceElement[fChildren.length+1];
			System.arraycopy(fChildren, 0, newKids, 0, fChildren.length);
			fChildren = newKids;
			fChildren[fChildren.length - 1] = element;
		} else {
			fChildren = new ITraceElement[1];
			fChildren[0] = element;
		}
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#removeChild(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public void removeChild(ITraceElement element) {
		if (fChildren == null)
			return;

		// If nothing matches, the loop leaves index equal to the length and nothing is removed.
		// Only the first match is removed.
		int index = -1;
		for (index = 0; index < fChildren.length; ++index)
			if (fChildren[index].equals(element))
				break;

		if (index >= fChildren.length)
			return;

		// Entries before index are copied as they are, and those after it shift down by one. For
		// example, removing index 1 from [a,b,c] gives [a,c]. Removing the last child leaves an
		// empty array, not null.
		final ITraceElement[] newKids = new ITraceElement[fChildren.length - 1];
		System.arraycopy(fChildren, 0, newKids, 0, index);
		if (index + 1< fChildren.length)
			System.arraycopy(fChildren, index + 1, newKids, index, newKids.length - index);
		fChildren = newKids;
	}
	
	/**
	 * Hash and equality both rest on the string ID, so they agree. The hash changes when setParent
	 * resets the string ID, so an element must not be reparented while it is held in a hash-based
	 * collection.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getStringID() == null) ? 0 : getStringID().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		// A String equal to the string ID also counts as equal, so elements can be matched by
		// their ID string. This is one-sided: String.equals never matches an element.
		if (obj instanceof String) {
			return ((String)obj).equals(getStringID());
		} else if (obj instanceof ITraceElement) {
			return ((ITraceElement)obj).getStringID().equals(getStringID());
		} else
			return super.equals(obj);
	}
	
	public String toString() {
		return getFullName();
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.AbstractNamedTraceElement#parentNameChanged()
	 */
	public void parentNameChanged() {
		clearFullNameCache();
		final ITraceElement[] kids = getChildren();
		for (int i = 0; i < kids.length; ++i)
			if (kids[i] instanceof AbstractTraceElement)
				((AbstractTraceElement) kids[i]).parentNameChanged();
	}

}
