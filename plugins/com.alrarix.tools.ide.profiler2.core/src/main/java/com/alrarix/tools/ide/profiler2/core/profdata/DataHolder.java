/*
 * Holds one computed profiler view: an arc tree built from a session's profiling database for a
 * URI, with the application total and a local total. build() returns an empty holder when the
 * session is missing, closed or has no database. Otherwise it builds the tree for the URI's focus
 * roots or for its mode. For a DiffProfilerURI it builds a tree for each session with the same
 * mode, filter and grouping, then merges the two with buildDiff. Before any tree, buildInitial
 * makes sure the base call tree exists, borrowing the builder from the cached default call-tree
 * holder through DataManager.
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

public class DataHolder implements Cloneable {

	IProfilerURI uri;
	ArcBuilder builder;
	//root of the denormalized tree
	IArc root;
	/**
	 * Deep time of the whole application's root arc, set in buildInitial.
	 */
	long appTotal;
	/**
	 * Deep time of the root's single reference when there is exactly one, otherwise equal to
	 * appTotal.
	 */
	long localTotal;
	Comparator arcComparator = IArc.LOCATION_COMPARE;

	/**
	 * Bound to this holder; CALL_GRAPH mode passes it to the view filter.
	 */
	private ValueProvider provider;

	/**
	 * Returns null for any grouping other than IG_LOCATION or IG_PAIR.
	 */
	protected static Comparator getComparator(int grouping) {
		switch (grouping) {
		case IProfilerURI.IG_LOCATION:
			return IArc.LOCATION_COMPARE;
		case IProfilerURI.IG_PAIR:
			return IArc.ENDS_COMPARE;
		}
		return null;
	}

	// used by createEmpty
	private DataHolder() {
	}

	public DataHolder(IProfilerURI uri) {
		this.uri = uri;
		builder = new ArcBuilder(ProfilerSessionManager.getInstance().getDb(uri.getSession()));
		arcComparator = getComparator(IProfilerURI.IG_LOCATION);
		provider = new ValueProvider();
		provider.setData(this);
	}

	/**
	 * Only the URI is set, so builder, root and provider stay null, which isEmpty reports.
	 */
	public static DataHolder createEmpty(IProfilerURI uri) {
		DataHolder dh = new DataHolder();
		dh.uri = uri;
		return dh;
	}

	public boolean isEmpty() {
		if (builder == null)
			return true;
		return false;
	}

	public DataHolder(DataHolder dh) {
		init(dh);
	}

	/**
	 * Builder and root are shared with dh, not copied, but a fresh ValueProvider is bound to this
	 * holder.
	 */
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
	 * Sums getDeepTime over the arcs; an empty iterator gives 0.
	 */
	public static long countTotal(Iterator iter) {
		long total = 0;

		//if needed can limit the number of profiled threads here
		while (iter.hasNext()) {
			IArc element = (IArc) iter.next();
			total += element.getDeepTime();
		}
		return total;
	}

	// reuses the builder of the default call tree unless this is that tree
	protected void buildInitial() {
		// Once the root arc exists, nothing is rebuilt, so repeated calls are cheap.
		if (builder.getRootArc() != null)
			return;
		IProfilerURI direct = ProfilerURI.createDefaultCallTree(getSession());
		if (!getUri().equals(direct)) {
			// May build the default call tree on demand through DataManager, then shares its
			// builder and appTotal.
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

	public final double getCycs() {

		long cyc = getDb().getCyc_per_sec();
		// A rate of 1 cycle per second is taken as unknown and derived from the sampling rate: a
		// rate of 1000 gives 1e6 / 1000 = 1000, and a rate of 0 gives 1.
		if (cyc == 1) {
			long rate = getSamplingRate();
			if (rate == 0)
				return 1.;
			return 1.e6 / rate;
		}
		return cyc;
	}

	public long getSamplingRate() {
		return getDb().getSamplingRate();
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
	 * Lists the direct callees of root, so a tree must already be built.
	 */
	public final Collection getRoots() {
		ArrayList roots = new ArrayList();
		Iterator iter = root.getCalleesIterator();
		while (iter.hasNext()) {
			IArc element = (IArc) iter.next();
			roots.add(element);
		}
		return roots;
	}

	/**
	 * Shallow copy: builder, root and even provider are shared, and the provider stays bound to
	 * the original holder.
	 */
	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	public IQSession getSession() {
		return uri.getSession();
	}

	public static DataHolder build(IProfilerURI uri, IProgressMonitor monitor) {
		if (uri.getSession() == null	|| !uri.getSession().isOpen()	|| ProfilerSessionManager.getInstance().getDb(uri .getSession()) == null) {
			return createEmpty(uri);
		}

		DataHolder dh = new DataHolder(uri);
		if (uri instanceof DiffProfilerURI) {
			DiffProfilerURI diff = (DiffProfilerURI) uri;
			IProfilerURI uriNew = diff.getNewerSessionUri();
			IProfilerURI uriOld = diff.getOlderSessionUri();
			// The older URI takes the newer one's mode, filter and grouping so the two trees are
			// built the same way.
			uriOld.setModeId(uriNew.getModeId());
			uriOld.setFilter(uriNew.getFilter());
			uriOld.setExternalGrouppingMode(uriNew.getExternalGrouppingMode());
			DataHolder dh2 = new DataHolder(uriOld);

			// The newer URI's roots are read once and remapped onto each session's own arcs.
			Collection roots = uriNew.getRoots();
			uriNew.setRoots(ArcBuilder.remapArcs(roots, uriNew.getSession()));
			uriOld.setRoots(ArcBuilder.remapArcs(roots, uriOld.getSession()));

			dh.buildTree(uriNew.getRoots());
			dh2.buildTree(uriOld.getRoots());
			// The merged diff tree replaces dh.root; dh keeps the totals computed for the newer
			// session.
			dh.root = dh.builder.buildDiff(dh.root, dh2.root);
		} else
			dh.buildTree(uri.getRoots());
		return dh;

	}

	public IProfilerURI getUri() {
		return uri;
	}

	/**
	 * Builds the tree for the given focus nodes, or for the URI's mode if the list is null.
	 */
	public void buildTree(Collection list) {
		Collection entries;
		if (getDb() == null)
			return;
		buildInitial();
		ViewFilter filter = getUri().getFilter();
		// Top count from the filter, passed to buildSpider to bound each built spider.
		int n = filter.getTopCount();
		// An explicit focus list takes priority over the URI's mode.
		if (list != null) {
			entries = ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE);
			buildRootSpider(entries, n, true);
		} else if (IProfilerURI.DIRECT_TREE.equals(uri.getModeId())) {
			// The direct tree uses the full root arc as is, with no spider or grouping.
			root = builder.getRootArc();
		}else if (IProfilerURI.REVERSE_TREE.equals(uri.getModeId())) {
			// REVERSE_TREE and TABLE build the same spider from the filter's top-N arcs.
			entries = ArcBuilder.buildEntries(builder.buildTopN(filter),ArcRole.FOCUS_NODE);
			buildRootSpider(entries, n, true);
		}else if (IProfilerURI.TABLE.equals(uri.getModeId())) {
			entries = ArcBuilder.buildEntries( builder.buildTopN(filter),ArcRole.FOCUS_NODE);
			buildRootSpider(entries, n, true);
		}else if (IProfilerURI.CALL_GRAPH.equals(uri.getModeId())) {
			// The call graph starts from the filtered children of the root arc and skips external
			// grouping.
			Object [] chi = filter.getFilteredChildren(provider, builder.getRootArc());
			entries = ArcBuilder.buildEntries( Arrays.asList(chi),ArcRole.FOCUS_NODE);
			buildRootSpider(entries, n, false);
		}
		List refs = root.getReferences();
		// For example, a tree focused on one function referenced once gets that function's deep
		// time; with several references the whole application total is used.
		if (refs.size() == 1)
			localTotal = countTotal(refs.iterator());
		else
			localTotal = appTotal;
	}

	/**
	 * @param groupping whether to apply the URI's external grouping mode
	 */
	private void buildRootSpider(Collection entries, int n, boolean groupping) {
		// Builds the spider over the entries, then wraps the resulting roots in root nodes,
		// grouped by the URI's external mode or EG_NONE.
		Collection roots = builder.buildSpider(n, entries);
		root = builder.buildRootNodes(roots,groupping?uri.getExternalGrouppingMode():IProfilerURI.EG_NONE);
	}

	public final boolean isFullInstrumentation() {
		return builder.isFullInstrumentation();
	}

	/**
	 * Builds a new Data holder from specified URI. Never returns null.
	 * @param uri 
	 * @return (never null) newly built DataHolder
	 */
	public static DataHolder build(IProfilerURI uri) {
		// Passes a null monitor; the build path shown here does not use it.
		return build( uri, null );
	}

}
