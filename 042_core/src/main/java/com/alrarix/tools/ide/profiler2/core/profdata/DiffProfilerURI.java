/*
 * Describes a comparison view as a pair of profiler URIs, a newer one and an older one, made from
 * one source URI with only the session differing. Most getters and setters act on the newer URI
 * alone, while the filter and the in-sync flag are kept in step on both. Equality and hashing use
 * the newer URI plus the older session, which lets it serve as a key in DataManager's cache.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQSession;

import java.util.Collection;

public class DiffProfilerURI implements IProfilerURI, Cloneable {

	ProfilerURI oldSessionUri, newSessionUri;

	public DiffProfilerURI(IProfilerURI uri, IQSession oldSession) {
		if( oldSession==null ) {
			throw new NullPointerException();
		}
		// When given another diff, its newer URI is used, so diffs never nest.
		IProfilerURI single = uri instanceof DiffProfilerURI ? ((DiffProfilerURI)uri).getNewerSessionUri() : uri;
		newSessionUri = (ProfilerURI) ProfilerURI.createProfilerURI(single);
		oldSessionUri = (ProfilerURI) ProfilerURI.createProfilerURI(single);
		oldSessionUri.setSession(oldSession);
	}

	
	/**
	 * The older URI is compared only by session, so two diffs whose older URIs differ in other
	 * settings still compare equal.
	 */
	public boolean equals(Object obj) {
		if ( this == obj ) return true;
		if ( !(obj instanceof DiffProfilerURI) ) return false;
		DiffProfilerURI other = (DiffProfilerURI)obj;
		if ( !newSessionUri.equals(other.newSessionUri) ) return false;
		return other.oldSessionUri.getSession().equals(oldSessionUri.getSession());
	}
	
	/**
	 * Combines both parts, for example a newer hash of 3 and an older session hash of 5 gives 3 *
	 * 17 + 5 = 56.
	 */
	public int hashCode() {
		int h = newSessionUri.hashCode();
		h = (h*17)+oldSessionUri.getSession().hashCode();
		return h;
	}
	
	
	public final IProfilerURI getOlderSessionUri() {
		return oldSessionUri;
	}

	public final IProfilerURI getNewerSessionUri() {
		return newSessionUri;
	}

	/**
	 * Gives an empty label when the newer URI has no session.
	 */
	public String getLabel() {
		if (getSession()==null) return "";
		String selection = newSessionUri.getSelectionLabel();
		String label = "Comparing: "+getOlderSession()+" <-> "+getNewerSession()+" - "+selection;
		return  label ;
	}

	public IQSession getOlderSession() {
		return getOlderSessionUri().getSession();
	}

	public IQSession getNewerSession() {
		return getNewerSessionUri().getSession();
	}
	
	/**
	 * The shallow clone is given its own copies of both URIs, so changing the copy's settings does
	 * not affect this object.
	 */
	public IProfilerURI copy() {
		try {
			DiffProfilerURI c = (DiffProfilerURI)this.clone();
			c.newSessionUri = (ProfilerURI)newSessionUri.copy();
			c.oldSessionUri = (ProfilerURI)oldSessionUri.copy();
			return c;
		} catch (CloneNotSupportedException e) {			
			return null;
		}
	}	

	public final int getExternalGrouppingMode() {
		return newSessionUri.getExternalGrouppingMode();
	}

	public final ViewFilter getFilter() {
		return newSessionUri.getFilter();
	}
	

	public final String getModeId() {
		return newSessionUri.getModeId();
	}

	public final Collection getRoots() {
		return newSessionUri.getRoots();
	}

	public final IQSession getSession() {
		return newSessionUri.getSession();
	}

	public final void setExternalGrouppingMode(int externalGrouppingMode) {
		newSessionUri.setExternalGrouppingMode(externalGrouppingMode);
	}
	/**
	 * Unlike the other setters, the filter goes to both URIs so the two trees are filtered the
	 * same way.
	 */
	public final void setFilter(ViewFilter filter) {		
		newSessionUri.setFilter(filter);
		oldSessionUri.setFilter(filter);
	}
	public final void setModeId(String modeId) {
		newSessionUri.setModeId(modeId);
	}
	public final void setRoots(Collection selection) {
		newSessionUri.setRoots(selection);
	}

	public final void setSession(IQSession session) {
		newSessionUri.setSession(session);
	}

	/**
	 * Exchanges the roles, so getSession and the other delegating getters then read the former
	 * older URI.
	 */
	public final void swap() {
		ProfilerURI temp = newSessionUri;
		newSessionUri = oldSessionUri;
		oldSessionUri = temp;
	}

	/**
	 * In sync only while both URIs are; setInSync sets both at once.
	 */
	public boolean isInSync() {
		if (newSessionUri.isInSync() && oldSessionUri.isInSync()) return true;
		return false;
	}

	public void setInSync(boolean isInSync) {
		newSessionUri.setInSync(isInSync);
		oldSessionUri.setInSync(isInSync);
	}	
	
}
