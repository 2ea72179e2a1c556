/*
 * Pairs two ProfilerURIs, one per session, to compare profiling results. Both start as copies of
 * the same single URI, and the older one then gets its own session. Most getters and setters act
 * on the newer URI only. setFilter updates both, and the diff is in sync only when both are.
 * Equality and hash use the newer URI plus only the older session, so two diffs that differ only
 * in other attributes of the older URI are equal.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQSession;

import java.util.Collection;

/**
 * Specifies the two session (the new one and reference one) with a common set of IProfilerURI attributes
 * (UI dependent like filter, view mode and various)
 *
 */
public class DiffProfilerURI implements IProfilerURI, Cloneable {
	ProfilerURI oldSessionUri;
	ProfilerURI newSessionUri;

	public DiffProfilerURI(IProfilerURI uri, IQSession oldSession) {
		if (oldSession == null)
			throw new NullPointerException();
		
		// A diff passed in is unwrapped to its newer URI, so diffs never nest.
		IProfilerURI single = uri instanceof DiffProfilerURI ? ((DiffProfilerURI) uri).getNewerSessionUri():uri;
		newSessionUri = (ProfilerURI) ProfilerURI.createProfilerURI(single);
		oldSessionUri = (ProfilerURI) ProfilerURI.createProfilerURI(single);
		oldSessionUri.setSession(oldSession);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof DiffProfilerURI)) {
			return false;
		}
		DiffProfilerURI other = (DiffProfilerURI) obj;
		if (!newSessionUri.equals(other.newSessionUri)) {
			return false;
		}
		return other.oldSessionUri.getSession().equals(oldSessionUri.getSession());
	}

	public int hashCode() {
		int h = newSessionUri.hashCode();
		// Combines the newer URI's hash with the older session's hash, multiplying by 17.
		h = h * 17 + oldSessionUri.getSession().hashCode();
		return h;
	}

	public final IProfilerURI getOlderSessionUri() {
		return oldSessionUri;
	}

	public final IProfilerURI getNewerSessionUri() {
		return newSessionUri;
	}

	public String getLabel() {
		if (getSession() == null)
			return "";
		String selection = newSessionUri.getSelectionLabel();
		String label = "Comparing: " + getOlderSession() + " <-> "	+ getNewerSession() + " - " + selection;

		return label;
	}

	public IQSession getOlderSession() {
		return getOlderSessionUri().getSession();
	}

	public IQSession getNewerSession() {
		return getNewerSessionUri().getSession();
	}

	/**
	 * Clones, then copies both inner URIs so the copy does not share them with this diff.
	 */
	public IProfilerURI copy() {
		try {
			DiffProfilerURI c = (DiffProfilerURI) clone();
			c.newSessionUri = (ProfilerURI) newSessionUri.copy();
			c.oldSessionUri = (ProfilerURI) oldSessionUri.copy();
			return c;
		} catch (CloneNotSupportedException e) {
		}
		return null;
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

	public final void setFilter(ViewFilter filter) {
		newSessionUri.setFilter(filter);
		oldSessionUri.setFilter(filter);
	}

	/**
	 * Only the newer URI changes; DataHolder.build copies mode, filter and grouping onto the older
	 * URI before building.
	 */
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
	 * Exchanges the roles of the two URIs; delegated getters, equals and hashCode then follow the
	 * other session.
	 */
	public final void swap() {
		ProfilerURI temp = newSessionUri;
		newSessionUri = oldSessionUri;
		oldSessionUri = temp;
	}

	public boolean isInSync() {
		if (newSessionUri.isInSync() && oldSessionUri.isInSync())
			return true;
		return false;
	}

	public void setInSync(boolean isInSync) {
		newSessionUri.setInSync(isInSync);
		oldSessionUri.setInSync(isInSync);
	}

}
