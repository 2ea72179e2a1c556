/*
 * Builds and holds the arc tree shown for one profiler URI, plus the whole-application and local
 * time totals. The static build checks the session, then either builds one tree or builds trees
 * for a newer and an older session and merges them with the builder's diff. Holders for URIs other
 * than the session's default call tree reuse the builder and app total of that default holder,
 * which they get through DataManager, so the initial tree is built once per session. An empty
 * holder, which has no builder, stands for a session that is missing, closed or has no database.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcBuilder;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * DataHolder - builds and holds data
 * 
 */
public class DataHolder implements Cloneable {

	/**
	 * Fields are package-visible and are copied by reference in init, so a copy shares the builder
	 * and root with its source.
	 */
	IProfilerURI uri;
    ArcBuilder builder;
	IArc root;
	long appTotal, localTotal;
	/**
	 * The constructor taking a URI sets it through getComparator(1).
	 */
	Comparator arcComparator = IArc.LOCATION_COMPARE;
	private ValueProvider provider;
	
	/**
	 * Grouping 1 selects the location comparator and 2 the ends comparator; any other value gives
	 * null.
	 */
	protected static Comparator getComparator(int grouping) {
	    switch( grouping ) {
	    case 1:
		    return IArc.LOCATION_COMPARE;
	    case 2:
		    return IArc.ENDS_COMPARE; 
	    }
	    return null;
	}
	
	private DataHolder() {		
	}
	public DataHolder(IProfilerURI uri) {		
		this.uri = uri;
	    // The builder reads the profiling database registered for this URI's session.
	    builder = new ArcBuilder(ProfilerSessionManager.getInstance().getDb(uri.getSession()));	    
	    arcComparator = getComparator(1);
	    provider = new ValueProvider();
	    provider.setData(this);		
	}
	
	/**
	 * Skips the builder, so isEmpty reports true and getDb or tree building on this holder cannot
	 * be used.
	 */
	public static DataHolder createEmpty(IProfilerURI uri) {
		DataHolder dh = new DataHolder();
		dh.uri = uri;
		return dh;
	}
	
	public boolean isEmpty() {
		if( builder==null ) return true;
		return false;
	}
	
	/**
	 * Shares builder, root, totals, URI and comparator with the source but gets its own
	 * ValueProvider bound to the copy.
	 */
	public DataHolder(DataHolder dh) {
	    init(dh);
	}
	
	protected void init(DataHolder dh) {
	    builder = dh.builder;
	    root = dh.root;
        appTotal = dh.appTotal;
	    localTotal = dh.localTotal;
	    uri = dh.uri;	    
	    arcComparator = dh.arcComparator;
	    provider = new ValueProvider();
	    provider.setData(this);
	}
	
	/**
	 * Sums deep time over all arcs the iterator yields; an empty iterator gives 0.
	 */
	public static long countTotal(Iterator iter) {
		long total = 0;
		while (iter.hasNext()) {
			IArc element = (IArc) iter.next();
			total += element.getDeepTime();
		}
		return total;
	}
	
	/**
	 * Returns at once when the builder already has a root, so the initial build runs at most once
	 * per builder.
	 */
	protected void buildInitial() {		
		if( this.builder.getRootArc()!=null ) {
			return;			
		}		
		
		// reuse the builder of the default call tree unless this is that tree
		IProfilerURI direct = ProfilerURI.createDefaultCallTree(this.getSession());
		// Fetching the default holder may build it, and that build enters this method again with
		// the default URI and takes the else branch.
		if( !this.getUri().equals(direct)  ) {
			DataHolder dh = DataManager.getInstance().getDataHolder(direct);
			builder = dh.builder;
			appTotal = dh.appTotal;
		} else {
			builder.buildInitial();
			appTotal = builder.getRootArc().getDeepTime();
		}
	}

    public final long getAppTotal() {
		return appTotal;
	}

    /**
     * Falls back to the sampling rate when the database reports 1 cycle per second, for example a
     * rate of 1000 gives 1E06 / 1000 = 1000.0; a rate of 0 gives 1.
     */
    public final double getCycs() {		
    	long cyc = getDb().getCyc_per_sec();
    	if( cyc==1 ) {
    		long rate = getDb().getSamplingRate();
    		if( rate==0 ) return 1;
    		return 1E06/rate;
    	}
		return cyc;
	}
    
    public final ProfDb getDb() {
		return builder.getDb();
	}

    public final long getLocalTotal() {
		return localTotal;
	}

    public final IArc getRoot() {
		return root;
	}

    /**
     * Returns the root's direct callees in a new list, so changing the list does not change the
     * tree; root must already be built.
     */
    public final Collection getRoots() {		
		ArrayList roots = new ArrayList();
		for (Iterator iter = root.getCalleesIterator(); iter.hasNext();) {
			IArc element = (IArc) iter.next();
			roots.add(element);
		}
		return roots;
	}
	
    /**
     * Shallow copy sharing every field, including the provider that is still bound to the source
     * holder; gives null if cloning fails.
     */
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
	public IQSession getSession() {
		return uri.getSession();
	}
	
	public static DataHolder build(IProfilerURI uri, IProgressMonitor monitor) {	    
		
		// an invalid session yields an empty holder
		if( uri.getSession()==null || !uri.getSession().isOpen() || ProfilerSessionManager.getInstance().getDb(uri.getSession())==null ) {
			return createEmpty(uri);
		}
		
		DataHolder dh = new DataHolder(uri);
		if( uri instanceof DiffProfilerURI  ) {	     
			DiffProfilerURI diff = (DiffProfilerURI) uri;
			IProfilerURI uriNew = diff.getNewerSessionUri();		
			IProfilerURI uriOld = diff.getOlderSessionUri();
			// The older URI takes its mode, filter and grouping from the newer one so both trees
			// are built the same way before being diffed.
			uriOld.setModeId( uriNew.getModeId() );
			uriOld.setFilter( uriNew.getFilter() );
			uriOld.setExternalGrouppingMode( uriNew.getExternalGrouppingMode() );
		    DataHolder dh2 = new DataHolder(uriOld);	    
			Collection roots = uriNew.getRoots();
		    // The same root selection is remapped once per session so each tree is focused on that
		    // session's own arcs.
		    uriNew.setRoots(ArcBuilder.remapArcs(roots, uriNew.getSession()));
		    uriOld.setRoots(ArcBuilder.remapArcs(roots, uriOld.getSession()));
			dh.buildTree(uriNew.getRoots());
			dh2.buildTree(uriOld.getRoots());
		    // The diff root replaces the newer tree's root; the older holder is used only to
		    // supply its root here.
		    dh.root = dh.builder.buildDiff(dh2.root, dh.root);
		} else {
		    dh.buildTree(uri.getRoots());
		}			
		return dh;
	}
	
    public IProfilerURI getUri() {
        return uri;
    }
	
    
    /**
     * Builds the initial tree first, then sets root from the given roots or from the URI mode, and
     * finally derives localTotal.
     */
    public void buildTree(Collection list) {    	
    	if( getDb()==null ) return;
    	buildInitial();
    	ViewFilter filter =  getUri().getFilter();
    	int n =filter.getTopCount();    	

    	// Explicit roots take precedence over the mode id; directTree shows the full initial tree,
    	// reverseTree and table start from the filter's top N arcs, and callGraph from the root's
    	// filtered children.
    	if( list!=null ) {
			Collection list2 = ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE);
			buildRootSpider(list2, n, true);
    	} else if( "directTree".equals(uri.getModeId()) ) {
    		root = builder.getRootArc();
    		
    	} else if( "reverseTree".equals(uri.getModeId()) ) {
			Collection list2 = ArcBuilder.buildEntries(builder.buildTopN(filter), ArcRole.FOCUS_NODE);
			buildRootSpider(list2, n, true);
    	} else if( "table".equals(uri.getModeId()) ) {
			Collection list2 = ArcBuilder.buildEntries(builder.buildTopN(filter), ArcRole.FOCUS_NODE);
			buildRootSpider(list2, n, true);
    	} else if( "callGraph".equals(uri.getModeId()) ) {
    		Object[] chi = filter.getFilteredChildren(provider, builder.getRootArc());
			Collection list2 = ArcBuilder.buildEntries(Arrays.asList(chi), ArcRole.FOCUS_NODE);
			buildRootSpider(list2, n, false);
    	}
		// With exactly one reference the local total is that arc's deep time; with zero or several
		// it is the whole-application total.
		java.util.List refs = root.getReferences();
		
		if( refs.size()==1 ) {
			localTotal = countTotal(refs.iterator());
		} else {
			localTotal = appTotal;
		}
    }
    
    /**
     * The top count n limits the spider build; when groupping is false, grouping mode 0 is passed
     * instead of the URI's mode.
     */
    private void buildRootSpider(Collection list, int n, boolean groupping) {    	
		Collection list2 = builder.buildSpider(n, list);
		root = builder.buildRootNodes(list2, groupping ? uri.getExternalGrouppingMode() : 0);
    }

    public final boolean isFullInstrumentation() {
    	return builder.isFullInstrumentation();
    }
    
	/**
	 * Passes a null monitor, which build does not use.
	 */
	public static DataHolder build(IProfilerURI uri2) {
		return build(uri2, null);
	}
	
}
