/*
 * Describes one profiler view: a session, a view mode id, optional root entries, a display filter
 * and two grouping modes. The constructor takes the frozen filter recommended for the mode; the
 * create methods derive new views by cloning the current one, giving the clone its own filter
 * copy, then switching mode and roots. equals and hashCode compare all these fields except the
 * sync flag, and getLabel turns the mode and roots into a title such as "Who calls 'main'".
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcBuilder;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;

import java.util.Collection;

/**
 * Default implementation of IProfilerURI
 */
public class ProfilerURI implements Cloneable, IProfilerURI {
	IQSession session;
	String modeId;
	Collection roots;
	ViewFilter filter;
	private int internalGrouppingMode;
	int externalGrouppingMode;
	
	
	/**
	 * Has no session, so its label is empty and its hash is 0.
	 */
	public static final IProfilerURI EMPTY = new ProfilerURI(null, "directTree");

	public ProfilerURI() {
	}
	
	private boolean isInSync = true;

	public boolean isInSync() {
		return isInSync;
	}

	public void setInSync(boolean isInSync) {
		this.isInSync = isInSync;
	}

	/**
	 * Starts with no roots, meaning the whole session; the filter comes from the mode and is
	 * frozen right away, so any later change goes through a copy.
	 */
	public ProfilerURI(IQSession session, String modeId) {
		this.session = session;
		this.modeId = modeId;
		roots = null;		
		filter = ViewFilter.getByMode(modeId);
		filter.freeze();
		externalGrouppingMode = EG_NONE;
		internalGrouppingMode = IG_LOCATION;
	}

	/**
	 * Takes its own copy of the filter but shares the roots collection with the source.
	 */
	protected void initFrom(ProfilerURI uri) {
		this.session  = uri.session;
		this.modeId  = uri.modeId;
		this.roots  = uri.roots;
		this.filter  = new ViewFilter(uri.filter);
		this.internalGrouppingMode  = uri.internalGrouppingMode;
		this.externalGrouppingMode  = uri.externalGrouppingMode;
	}
	
	public final ViewFilter getFilter() {
		return filter;
	}

	public final void setFilter(ViewFilter filter) {
		this.filter = filter;
	}

	public final String getModeId() {
		return modeId;
	}
	
	/**
	 * When the new mode prefers a different focus mode, the current filter is copied, changed and
	 * refrozen rather than edited in place, since it may be frozen or shared with the URI it was
	 * cloned from.
	 */
	public final void setModeId(String modeId) {
		this.modeId = modeId;
		int recMode = ViewFilter.getByMode(modeId).getShowFocusMode();
		if(filter.getShowFocusMode()!=recMode){
			filter = new ViewFilter(filter);
			filter.setShowFocusMode(recMode);
			filter.freeze();
		}
	}
	
	public final Collection getRoots() {
		return roots;
	}

	public final void setRoots(Collection selection) {
		this.roots = selection;
	}

	public final IQSession getSession() {
		return session;
	}

	public final void setSession(IQSession session) {
		this.session = session;
	}

	public final int getInternalGrouppingMode() {
		return internalGrouppingMode;
	}

	public final void setInternalGrouppingMode(int grouppingMode) {
		this.internalGrouppingMode = grouppingMode;
	}


	public boolean equals(Object obj) {
		if(obj==this) return true;
		if(!(obj instanceof ProfilerURI)){
			return false;
		}
		ProfilerURI uri = (ProfilerURI) obj;
		if(uri.internalGrouppingMode!=this.internalGrouppingMode){
			return false;
		}
		if(uri.externalGrouppingMode!=this.externalGrouppingMode){
			return false;
		}
		if(uri.modeId!=modeId){
			return false;
		}
		// Both sessions must be null or both set before they are compared with equals.
		if((this.getSession()==null) != (uri.getSession()==null)){
			return false;
		}
			
		if(uri.getSession()!=null && uri.getSession().equals(this.getSession())==false){
			return false;
		}
		if(uri.getFilter().equals(this.getFilter())==false){
			return false;
		}
		
		// The same roots collection or two null roots count as equal; a null on only one side does
		// not.
		Collection osel = uri.getRoots();
		if(osel==this.getRoots()){
			return true;
		}
		if(osel==null){
			return false;
		}
		if(osel.equals(this.getRoots())==false){
			return false;
		}
		return true;
	}
	public int hashCode() {
		// Every URI without a session hashes to 0, whatever its other fields hold.
		if(this.session==null){
			return 0;			
		}		
		int h = 17;
		h=h*23+internalGrouppingMode;
		h=h*23+externalGrouppingMode;
		h=h*23+modeId.hashCode();
		h=h*23+filter.hashCode();
		h=h*23+session.hashCode();
		h=h*23+((roots==null)?0:roots.hashCode());
		return h;
	}
	
	public IProfilerURI createCallGraphURI(Collection list) {
		IProfilerURI profilerURI = createProfilerURI(this);
		profilerURI.setModeId("callGraph");
		// Roots are wrapped as focus-node entries; the table view below keeps the given list as it
		// is.
		profilerURI.setRoots(ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE));		
		return profilerURI;
	}
	
	public IProfilerURI createTableURI(Collection list) {
		IProfilerURI profilerURI = createProfilerURI(this);
		profilerURI.setModeId("table");		
		profilerURI.setRoots(list);		
		return profilerURI;
	}
	
	public IProfilerURI createReverseURI(Collection list) {
		IProfilerURI profilerURI = createProfilerURI(this);
		profilerURI.setModeId("reverseTree");
		profilerURI.setRoots(ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE));
		return profilerURI;
	}
	
	public IProfilerURI createDirectURI(Collection list) {
		IProfilerURI profilerURI = createProfilerURI(this);
		profilerURI.setModeId("directTree");
		profilerURI.setRoots(ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE));
		return profilerURI;
	}

	public static IProfilerURI createDirect(IQSession ses){
		return new ProfilerURI(ses, "directTree");
	}	
	
	public static IProfilerURI createDefaultCallTree(IQSession ses){
		IProfilerURI profilerURI = new ProfilerURI(ses, "directTree");
		// The constructor's filter is frozen, so a copy is changed to show unresolved entries and
		// to lift the top-count limit, then frozen again.
		ViewFilter f = new ViewFilter(profilerURI.getFilter());
		f.setShowUnresolved(true);
		f.setTopCount(Integer.MAX_VALUE);
		f.freeze();
		profilerURI.setFilter(f);
		return profilerURI;
	}	
	
	public static IProfilerURI createReverse(IQSession ses){
		return new ProfilerURI(ses, "reverseTree");
	}

	public static IProfilerURI createProfilerURI(IProfilerURI uri) {
		// copy() clones shallowly, so the clone would share this filter; a fresh ViewFilter is set
		// in its place.
		IProfilerURI nuri = uri.copy();
		nuri.setFilter(new ViewFilter(uri.getFilter()));
		return nuri;
	}

	public final int getExternalGrouppingMode() {
		return externalGrouppingMode;
	}

	public final void setExternalGrouppingMode(int externalGrouppingMode) {
		this.externalGrouppingMode = externalGrouppingMode;
	}

	/**
	 * For example, session "run" with id 3 in table mode gives "run #3 - Function Table".
	 */
	public String getLabel() {
		if(getSession() == null) return "";

		String selection = getSelectionLabel();
		return session.getName()+" #"+session.getId()+" - "+selection;
	}

	protected String getSelectionLabel(){
		String id = getModeId();
		String selection = getInfoLabel(roots);
		if(roots == null){
			selection = "Hot Spots";
		}
		// Mode ids are matched with ==, against the same literals that the create methods use. For
		// example, in callGraph mode one root named "main" gives "Call Graph of 'main'", while in
		// reverseTree mode three roots give "Who calls 'main',... (3)".
		if(id == "callGraph"){
			selection = "Call Graph of "+selection;
		} else if(id == "directTree"){
			// With no roots, a session that holds a non-empty error message is labelled "Error"
			// instead of "Threads Tree".
			if(roots == null){
				String error = getSession().getErrorMessage();
				if(error != null && error.length() > 0){
					selection = "Error";
				} else {
					selection = "Threads Tree";
				}
			} else {
				selection = "Who is called by "+selection;				
			}
		} else if(id == "table"){
			selection = "Function Table";
		} else if(id == "reverseTree"){
			if(roots != null){
				selection = "Who calls "+selection;
			} else {
				selection = "Reverse Tree";
			}
		}
		return selection;
	}

	/**
	 * Roots are cast to IArc, and only the first one is named. A null or empty collection gives
	 * "<empty>", though the caller replaces that with "Hot Spots" when roots is null.
	 */
	private String getInfoLabel(Collection roots) {
		if(roots!=null&&roots.size()!=0){
			String first = ((IArc)roots.iterator().next()).getName();
			if(roots.size()==1){
				return "'"+first+"'";
			}else{
				return "'"+first+"',... ("+roots.size()+")";					
			}
		}
		return "<empty>";
	}

	public String toString() {
		return getLabel();
	}
	
	/**
	 * The class implements Cloneable, so clone() succeeds here and null is returned only if it
	 * throws.
	 */
	public IProfilerURI copy(){
		IProfilerURI uri = null; 
		try {
			uri = (IProfilerURI) clone();
		} catch (CloneNotSupportedException e) {
		}
		return uri;
	}
}
