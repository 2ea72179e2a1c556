/*
 * Snapshot of an IEventMarker's display data, taken at construction and taken again by refresh, so
 * sorting and labelling read plain fields instead of querying the marker. The text fields also get
 * CollationKeys, built on first use, for locale-aware comparison. refresh clears those keys first
 * so a key never outlives the text it was built from. Equality follows the wrapped marker: equals
 * and hashCode use only that marker, so two snapshots of the same marker are equal whatever values
 * they hold.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisModelPresentation;

import java.text.CollationKey;
import java.text.Collator;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IResource;

/**
 * Redundant storage for a markers data elements so that they
 * can be cached.
 */
public class ConcreteMarker {
	protected String description;
	protected String resourceName;
	protected String inFolder;
	protected String sessionName;
	protected String sessionID;
	
	/**
	 * Each key is null until its getter builds it with the default-locale Collator; clearCache
	 * resets all five.
	 */
	protected CollationKey descriptionKey;
	protected CollationKey resourceNameKey;
	protected CollationKey inFolderKey;
	protected CollationKey sessionNameKey;
	protected CollationKey allocTypeKey;

	protected int line;
	protected IBacktraceElement location;
	protected String type;
	protected long creationTime;
	protected long eventID;
	protected IAddress pointer;
	protected long allocSize;
	protected String allocType;

	protected IEventMarker marker;
	
	public ConcreteMarker (IEventMarker toCopy) {
		marker = toCopy;
		refresh();
	}
	
	public void clearCache () {
		resourceNameKey = null;
		descriptionKey = null;
		allocTypeKey = null;
		inFolderKey = null;
		sessionNameKey = null;
	}
	
	public void refresh () {
		clearCache();
		description = marker.getDescription();
		pointer = marker.getPointer();
		allocSize = marker.getAllocationSize();
		allocType = marker.getAllocationType();
		location = marker.getEventLocation();
		// The event's own location comes first; the allocation location is used only when the
		// event has none.
		if (location == null)
			location = marker.getAllocationLocation();
		// Defaults for when nothing better is found: -1 marks an unknown source line, and the two
		// names stay empty when no resource is found.
		line = -1;
		resourceName = "";
		inFolder = "";
		IResource resource = null;
		if (location != null) {
			ISourceElement elt = 
				location.getSession().getSourceLocator().getSourceElement(location, false);
			if (elt != null) {
				resource = elt.getResource();
				// A source element can give a resource while the line stays unknown; the line is
				// read only when source is available.
				if (elt.isSourceAvailable()) {
					line = elt.getSourceLine();
				}
			}
		}
		// Without a resource from a source element, the session's project is used, so the resource
		// and folder columns can still be filled.
		if (resource == null) {
			resource = (IResource)marker.getSession().getSessionProject();
		}
		if (resource != null) {
			resourceName = resource.getName();
			inFolder = AnalysisModelPresentation.getDefault().getContainerName(resource);
		}
		
		eventID = marker.getEventID();
		creationTime = marker.getCreationTime();
		sessionName = marker.getSessionName();
		sessionID = marker.getSessionID();
		type = marker.getType();
	}
	
	/**
	 * This getter reads the live marker, not the snapshot, so its result can differ from
	 * resourceName, which may come from a source element or the session project.
	 */
	public IResource getResource () {
		return marker.getResource();
	}
	
	public String getType () {
		return type;
	}
	
	public String getAllocationType () {
		return allocType;
	}
	
	public CollationKey getAllocationTypeKey () {
		// For a null allocType the standard Collator returns a null key, so the cache stays empty
		// and every call recomputes it; otherwise the key is built at most once per refresh.
		if (allocTypeKey == null) {
			allocTypeKey = 
				Collator.getInstance().getCollationKey(allocType);
		}
		return allocTypeKey;
	}
	
	public String getDescription () {
		return description;
	}
	
	public CollationKey getDescriptionKey () {
		if (descriptionKey == null) {
			descriptionKey = 
				Collator.getInstance().getCollationKey(description);
		}
		return descriptionKey;
	}
	
	public String getResourceName () {
		return resourceName;
	}
	
	public CollationKey getResourceNameKey () {
		if (resourceNameKey == null) {
			resourceNameKey = 
				Collator.getInstance().getCollationKey(resourceName);
		}
		return resourceNameKey;
	}
	
	public IBacktraceElement getLocation () {
		return location;
	}
	
	public int getSourceLine () {
		return line;
	}
	
	public String getFolder () {
		return inFolder;
	}
	
	public CollationKey getFolderKey () {
		if (inFolderKey == null) {
			inFolderKey = 
				Collator.getInstance().getCollationKey(inFolder);
		}
		return inFolderKey;
	}
	
	public long getEventID () {
		return eventID;
	}
	
	public long getCreationTime () {
		return creationTime;
	}
	
	public String getSessionName () {
		return sessionName;
	}
	
	public String getSessionID () {
		return sessionID;
	}
	
	public CollationKey getSessionNameKey () {
		if (sessionNameKey == null) {
			sessionNameKey = 
				Collator.getInstance().getCollationKey(sessionName);
		}
		return sessionNameKey;
	}
	
	public long getAllocationSize () {
		return allocSize;
	}
	
	public IAddress getPointer () {
		return pointer;
	}
	
	public IEventMarker getMarker () {
		return marker;
	}
	
	public boolean equals (Object object) {
		if (!(object instanceof ConcreteMarker))
			return false;
		ConcreteMarker other = 
			(ConcreteMarker)object;
		// Only the wrapped markers are compared; the cached fields and keys play no part.
		return other.marker.equals(marker);
	}
	
	public int hashCode () {
		// Offset by 17, but still consistent with equals because both depend only on the wrapped
		// marker.
		return 17 + marker.hashCode();
	}
}
