/*
 * Turns a ProfDb's profiling data into a tree of Arc nodes under one "Process" root, with one
 * child arc per thread id, and derives views from that tree: top-N function lists, spider
 * (caller/callee) trees, root groupings by binary or source file, and diffs. When the database
 * holds aggregated records, the tree is built from them as instrumented call-pair arcs. Otherwise
 * samples and call pairs are folded into per-thread function nodes, and the builder switches to
 * its sampling (estimated) mode. The cache cashedArcs, the tid-indexed tidMap and the
 * fullInstrumentation flag are filled by buildOriginal and read by the view methods. So
 * buildOriginal, directly or through buildDirect or buildInitial, has to run before buildTopN,
 * buildSpider or removeOverhead can give filled results. Static helpers compute own time, self
 * nodes, entry lists and group nodes from any arc tree.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecordTable;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObject;
import com.alrarix.tools.ide.profiler2.core.db.CallPair;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.db.SourceFile;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.core.profdata.ViewFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Instance state is built from one database and then shared by the view methods; the static
 * members work on any arc tree.
 */
@SuppressWarnings("unchecked") public class ArcBuilder {

    /**
     * Cache key for sampling mode: a function together with the thread id it was seen in, so the
     * same function gets a separate node in each thread.
     */
    static class FuncThreadKey {

        Function func;

        int tid;

        FuncThreadKey(Function func, int tid) {
            this.func = func;
            this.tid = tid;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof FuncThreadKey))
                return false;
            FuncThreadKey other = (FuncThreadKey) obj;
            // Functions are compared by reference, not by equals, so two distinct Function objects
            // for the same location give different keys.
            if (func != other.func || tid != other.tid)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the tid and the function's hash; e.g. tid 2 and a function hash of 5 give
            // (37 + 2) * 17 + 5 = 668. Equal keys share the same Function reference, so they
            // always hash alike.
            int h = 37 + tid;
            h = h * 17 + func.hashCode();
            return h;
        }

        @Override
        public String toString() {
            return func.toString() + "[" + tid + "]";
        }
    
    }

    /**
     * Top "Process" node; null until buildOriginal runs, and every thread arc hangs beneath it.
     */
    private Arc rootArc;

    /**
     * Maps each AggrRecord (instrumented mode) or each FuncThreadKey (sampling mode) to the arc
     * built for it, so repeated records or samples of the same function and thread land on one
     * node.
     */
    private HashMap cashedArcs = new HashMap();

    private ProfDb db;

    /**
     * Starts true and is cleared only by buildOriginal when the database has no aggregated
     * records; it selects between the instrumented and sampling paths of the view methods.
     */
    private boolean fullInstrumentation = true;

    /**
     * Thread arcs indexed by tid; slots for tids never seen stay null, and getRoot pads the list
     * so any non-negative tid can be used as an index.
     */
    private ArrayList tidMap;

    /**
     * arcs resolved as look ahead during a recording. They should be ignored when
     * the records comes actually
     */
    private HashSet lookaheadArcs = new HashSet();

    /**
     * Fails fast on a null database, since every build step reads from it.
     */
    public ArcBuilder(ProfDb db) {
        if (db == null) {
            throw new NullPointerException();
        }
        tidMap = new ArrayList();
        this.db = db;
    }

    /**
     * Adds one aggregated record as a call-pair arc under its caller's arc, or under its thread's
     * entry node when the record has no calling parent. A record already reached through a
     * look-ahead is skipped once and dropped from the set, so it is not attached twice.
     */
    private void record(AggrRecord raw) {
        if (lookaheadArcs.contains(raw)) {
            // optimization to speed up insertion of 'spaniing' calls
            lookaheadArcs.remove(raw);
            return;
        }
        Arc arc = getHashedArc(raw);
        Arc par = null;
        AggrRecord parent = raw.getParent();
        // A record counts as a thread entry when it has no parent or its parent has no caller
        // location.
        boolean rootEntry = parent == null || parent.getFrom() == null;
        if (arc == null) {
            arc = createArc(raw);
            addHashedArc(raw, arc);
            if (rootEntry) {
                par = createRoot(raw);
            } else {
                // The parent comes later in the iteration order (its id is higher), so it is
                // recorded now to have a node to attach to; marking it in lookaheadArcs turns its
                // later regular visit into a no-op.
                if (parent.getId() > raw.getId()) {
                    record(parent);
                    lookaheadArcs.add(parent);
                }
                par = getHashedArc(parent);
                if (par == null) {
                    par = createArc(parent);
                }
            }
            par.addOutArc(arc);
        } else {
            // A record that already has an arc but is a thread entry still adds its duration to
            // the thread's entry node and to the thread total.
            if (rootEntry) {
                createRoot(raw);
            }
        }
    }

    /**
     * Merges an entry node for the record's calling function into its thread arc and returns the
     * merged node; merging by target function means repeated entries of one function land on one
     * node instead of becoming siblings.
     */
    private Arc createRoot(AggrRecord raw) {
        int tid = raw.getTid();
        Arc tarc = getRoot(tid);
        if (tarc == null) {
            tarc = createThreadArc(tid);
        }
        Arc entry = Arc.createArc(new ArcValueFunction(raw.getFrom().getFunction()));
        entry.appendCount(1);
        entry.appendTime(raw.getDuration());
        entry.setMaxStartTime(raw.getEnterTime());
        // The returned arc, not the local one, is the node kept in the tree, so callers must use
        // it.
        entry = (Arc) tarc.mergeOutArc(entry, IArc.TO_COMPARE, true);
        // process amount, since call count is erased while
        // aggregation
        tarc.setCount(1);
        // The thread's count stays fixed at 1 while its time sums the duration of every entry
        // recorded for that thread.
        tarc.appendTime(raw.getDuration());
        tarc.setMaxStartTime(raw.getEnterTime());
        return entry;
    }

    /**
     * Names the thread arc "Thread <tid>", followed by the name stored in the property table under
     * "thread_<tid>" when one exists; e.g. tid 3 with a stored name "worker" gives "Thread 3
     * worker".
     */
    private Arc createThreadArc(int tid) {
        String name = "Thread " + tid;
        String tname = db.getProperyTable().getByName("thread_" + tid);
        if (tname != null) {
            name = name + " " + tname;
        }
        ArcValueEntry te = new ArcValueEntry(name);
        Arc t = (Arc) Arc.createArc(te);
        setRoot(tid, t);
        return t;
    }

    private void setRoot(int tid, IArc par) {
        // Called for its side effect of padding tidMap up to tid, so the set below stays in range;
        // rootArc must already exist, which buildOriginal ensures.
        getRoot(tid);
        rootArc.addOutArc(par);
        tidMap.set(tid, par);
    }

    private void addHashedArc(AggrRecord raw, IArc arc) {
        cashedArcs.put(getIndex(raw), arc);
    }

    private Arc getHashedArc(AggrRecord o) {
        return (Arc) cashedArcs.get(getIndex(o));
    }

    /**
     * In instrumented mode the record itself is the key, so lookups rely on AggrRecord's own
     * equality.
     */
    private Object getIndex(AggrRecord o) {
        return o;
    }

    private Arc getHashedArc(Object o) {
        return (Arc) cashedArcs.get(o);
    }

    /**
     * Builds an instrumented call-pair arc whose deep time, max, min and count come straight from
     * the aggregated record.
     */
    private Arc createArc(AggrRecord raw) {
        Arc arc = (Arc) Arc.createArc(new ArcValueCallPair(raw));
        arc.setDeepTime(raw.getDuration());
        arc.setMax(raw.getMax());
        arc.setMin(raw.getMin());
        arc.setCount(raw.getCount());
        return arc;
    }

    /**
     * Returns the thread arc for tid, or null when none exists yet. When tid is beyond the list,
     * nulls are appended up to and including tid; e.g. a size of 2 and tid 4 add slots 2, 3 and 4,
     * giving size 5.
     */
    private Arc getRoot(int tid) {
        if (tid >= tidMap.size()) {
            for (int i = tidMap.size(); i <= tid; i++) {
                tidMap.add(null);
            }
            return null;
        }
        return (Arc) tidMap.get(tid);
    }

    public final Arc getRootArc() {
        return rootArc;
    }

    /**
     * Builds the raw tree and freezes it, without the overhead removal and self nodes that
     * buildInitial adds.
     */
    public ArcBuilder buildDirect() {
        buildOriginal();
        freeze();
        return this;
    }

    /**
     * Rebuilds the "Process" root from the database. Aggregated records take priority; only when
     * there are none does it fall back to samples and call pairs and switch to sampling mode.
     */
    public void buildOriginal() {
        rootArc = Arc.createArc(new ArcValueEntry("Process"));
        AggrRecordTable records = db.getRecords();
        if (records.size() != 0) {
            Iterator iter = records.iterator();
            while (iter.hasNext()) {
                AggrRecord rec = (AggrRecord) iter.next();
                record(rec);
            }
            rootArc.adjustUnclosed();
        } else {
            fullInstrumentation = false;
            // Samples go in before call pairs: record(CallPair) reuses the function nodes the
            // samples created and detaches called functions from the thread level.
            for (Iterator iter = db.getSamples().iterator(); iter.hasNext();) {
                Sample element = (Sample) iter.next();
                record(element);
            }
            for (Iterator iter = db.getCallpairs().iterator(); iter.hasNext();) {
                CallPair element = (CallPair) iter.next();
                record(element);
            }
            // Without call pairs every function node is a leaf of its thread, so grouping
            // unconnected nodes would move all of them.
            if (db.getCallpairs().size() > 0) {
                groupUnconnected();
            }
            // In sampling mode the root's time is the sum of its threads' deep times, since no
            // record carries a process-wide duration.
            for (Iterator iter = rootArc.getReferences().iterator(); iter.hasNext();) {
                IArc element = (IArc) iter.next();
                rootArc.appendTime(element.getDeepTime());
            }
        }
        // The root gets a count of 1 in both modes.
        rootArc.appendCount(1);
    }

    /**
     * In sampling mode, moves each thread's function nodes that have no callees into a "<Not in
     * Call Graph>" child of that thread. Group nodes are created for all threads first and removed
     * again if they stay empty.
     */
    private void groupUnconnected() {
        // for direct build each thread has separate arc, so
        // no need to group already
        if (fullInstrumentation) {
            return;
        }
        
        
        Arc root = getRootArc();
        HashMap mmap = new HashMap();
        for (Iterator iterator = root.getCalleesIterator(); iterator.hasNext();) {
            IArc athread = (IArc) iterator.next();
            if (athread instanceof Arc) {
                Arc t = (Arc) athread;
                ArcInstrument group = Arc.createArc(new ArcValueEntry("<Not in Call Graph>"));
                t.addOutArc(group);
                mmap.put(t, group);
            }
        }
        for (Iterator iterator = mmap.keySet().iterator(); iterator.hasNext();) {
            Arc thread = (Arc) iterator.next();
            Arc group = (Arc) mmap.get(thread);
            for (Iterator iter = thread.getReferences().iterator(); iter.hasNext();) {
                IArc node = (IArc) iter.next();
                // The group was added to the thread's references above, so it is skipped rather
                // than moved into itself.
                if (node == group) {
                    continue;
                }
                boolean isUnconnected = false;
                if (node.getCalleesCount() == 0) {
                    isUnconnected = true;
                }
                if (isUnconnected) {
                    // Removing through the iterator takes the node off the thread's own reference
                    // list, so it then appears only under the group.
                    iter.remove();
                    group.addOutArc(node);
                    // increase count, since it will multiply during
                    // projection
                    long count = node.getCount();
                    // A node with count 0 still adds 1; e.g. nodes with counts 0 and 4 give the
                    // group a count of 5.
                    if (count == 0) {
                        count = 1;
                    }
                    group.setCount(group.getCount() + count);
                }
            }
            if (group.getCalleesCount() == 0) {
                thread.removeOutArc(group);
            }
        }
    }

    private void aggregateSamples() {
        for (Iterator iterator = cashedArcs.values().iterator(); iterator.hasNext();) {
            Arc arcNode = (Arc) iterator.next();
            for (Iterator iterator2 = arcNode.getCalleesIterator(); iterator2.hasNext();) {
                Arc pair = (Arc) iterator2.next();
                Function to = pair.getValue().getTo();
                if (to == null) {
                    continue;
                }
                Arc called = (Arc) cashedArcs.get(to);
                called.addOutArc(new ArcWrapper(pair) {

                    public ArcRole getRole() {
                        return ArcRole.STACK_NODE;
                    }
                });
                pair.addOutArc(new ArcWrapper(arcNode) {

                    public ArcRole getRole() {
                        return ArcRole.STACK_NODE;
                    }
                });
            }
            Arc self = (Arc) Arc.createArc(arcNode.getValue(), ArcRole.SELF_NODE);
            arcNode.addOutArc(self);
            self.appendValues(arcNode);
        }
        for (Iterator iterator = cashedArcs.values().iterator(); iterator.hasNext();) {
            Arc arcNode = (Arc) iterator.next();
            Arc selfNode = getSelfNode(arcNode);
            long time = selfNode.getAverage();
            if (time > 0) {
                contributeToParents(arcNode, new HashMap(), time);
            }
        }
    }

    /**
     * Returns the first out-arc with the SELF_NODE role, or null when there is none.
     */
    private Arc getSelfNode(Arc arcNode) {
        List references = arcNode.getReferences();
        for (Iterator iterator = references.iterator(); iterator.hasNext();) {
            IArc arc = (IArc) iterator.next();
            if (arc.getRole() == ArcRole.SELF_NODE) {
                return (Arc) arc;
            }
        }
        return null;
    }

    private void contributeToParents(Arc arcNode, HashMap hashMap, long time) {
        if (hashMap.containsKey(arcNode)) {
            return;
        }
        for (Iterator iterator = arcNode.getCallersIterator(); iterator.hasNext();) {
            IArc pairS = (IArc) iterator.next();
            Arc pair = (Arc) ((ArcWrapper) pairS).getWrappedNode();
            pair.appendTime(time * pair.getCount());
            if (pair.getCallersCount() > 0) {
                hashMap.put(arcNode, arcNode);
                Object next = pair.getCallersIterator().next();
                Arc parentArc = (Arc) ((ArcWrapper) next).getWrappedNode();
                long c = parentArc.getCount();
                if (c == 0) {
                    c = 1;
                }
                contributeToParents(parentArc, hashMap, (time * pair.getCount()) / c);
                parentArc.appendTime(time * pair.getCount());
                hashMap.remove(arcNode);
            }
        }
    }

    /**
     * Traverse the call tree and build an estimaton for each function
     * @param filter 
     */
    public Collection buildTopN(ViewFilter filter) {
        // Creates one empty accumulator arc per function the filter keeps, keyed by the Function
        // object, using sampling arcs when the tree came from samples; accumulation and the cut to
        // n happen in buildTopN(int, Map).
        int n = filter.getTopCount();
        HashMap map = new HashMap();
        for (Iterator iter = db.getFunctions().iterator(); iter.hasNext();) {
            Function element = (Function) iter.next();
            if (isStructurallyFiltered(element, filter)) {
                continue;
            }
            IArc arc;
            if (fullInstrumentation)
                arc = Arc.createArc(new ArcValueFunction(element));
            else
                arc = Arc.createArcSampling(new ArcValueFunction(element));
            map.put(element, arc);
        }
        return buildTopN(n, map);
    }

    /**
     * Fills each map arc with the stats of every tree node that maps to it, then keeps the top n.
     * If buildOriginal has not run (rootArc null), the arcs come back without any stats.
     */
    private Collection buildTopN(int n, Map map) {
        if (rootArc != null) {
            if (!fullInstrumentation) {
                for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
                    IArc arc = (IArc) iterator.next();
                    // function
                    Function func = arc.getValue().getTo();
                    if (func != null) {
                        // check per thread
                        int i = 0;
                        // The index i advances for null slots too, because the tidMap position is
                        // the thread id used in the cache key.
                        for (Iterator iterator2 = tidMap.iterator(); iterator2.hasNext();) {
                            // thread
                            IArc thread = (IArc) iterator2.next();
                            if (thread != null) {
                                Object key = getIndex(func, i);
                                IArc orig = (IArc) cashedArcs.get(key);
                                if (orig != null) {
                                    ((Arc) arc).appendValues(orig);
                                }
                            }
                            i++;
                        }
                    }
                }
            } else {
                // In instrumented mode the whole tree is walked, and every node whose traversal
                // key is in the map adds its values there, so a function called from many places
                // sums all its call sites.
                estimator.traverse((IArc) rootArc, (Object) map, new Stack());
            }
        }
        Collection values = map.values();
        return cutTopN(n, values);
    }

    /**
     * Returns values unchanged when there are at most n. Otherwise it keeps a TreeSet ordered by
     * TotalTimeComparator and drops its first element whenever it grows past n, leaving the n
     * elements that sort last. E.g. with n = 2 and three arcs, the third insert makes the size 3,
     * the first is removed, and two remain. With n of 0 or less nothing is dropped, yet the result
     * is still a sorted set. As in any TreeSet, elements the comparator ranks as equal collapse
     * into one.
     */
    private Collection cutTopN(int n, Collection values) {
        if (values.size() <= n) {
            return values;
        }
        TreeSet res = new TreeSet(new TotalTimeComparator());
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            IArc element = (IArc) iter.next();
            res.add(element);
            if (n > 0 && res.size() > n) {
                res.remove(res.first());
            }
        }
        return res;
    }

    public Collection buildTopN(int n, Collection arcs) {
        // The given arcs become the accumulators, keyed by traversal key, so their values grow by
        // what the tree walk adds.
        HashMap map = mapFromList(arcs);
        return buildTopN(n, map);
    }

    /**
     * Keys each arc by getTravKey; when two arcs share a key, the later one replaces the earlier.
     */
    private HashMap mapFromList(Collection arcs) {
        HashMap map = new HashMap();
        for (Iterator iter = arcs.iterator(); iter.hasNext();) {
            IArc element = (IArc) iter.next();
            map.put(getTravKey(element), element);
        }
        return map;
    }


    /**
     * Adds the stats of each visited tree node to the accumulator stored under its traversal key,
     * ignoring nodes without one; it returns true in every case, so the walk is never cut short
     * here.
     */
    Traverse estimator = new Traverse() {

        protected boolean processNode(IArc element, Object o, Stack parents) {
            HashMap map = (HashMap) o;
            Arc farc = (Arc) map.get(getTravKey(element));
            if (farc == null) {
                return true;
            }
            farc.appendValues(element);
            return true;
        }

    };

    /**
     * Traverse the call tree and build a tree, containing only 
     * functions from the list. The nodes are inserted into the tree according to the call tree, 
     * but only functins from the list are preserved   
     */
    Traverse treeTraverser = new Traverse() {

        // For each tree node that maps to a wanted arc cur, other than cur itself, adds under cur
        // the node's caller chain as stack nodes and its callees and self lines as lazy child
        // nodes, along with its count, own time and latest start time.
        protected boolean processNode(IArc orig, Object o, Stack parents) {
            HashMap map = (HashMap) o;
            Arc cur = (Arc) map.get(getTravKey(orig));
            if (orig == cur || cur == null) {
                return true;
            }
            addParents(cur, orig, parents);
            // Checked after addParents has popped orig again, so the stack holds only real
            // ancestors.
            boolean rec = isInRecursion(orig, parents);
            // don't follow children in case of recursion. 
            // don't set on the way, because several paths may exist
            if (!rec) {
                addLazyArcChildren(cur, orig);
            }
            addSelf(cur, orig);
            cur.appendCount(orig.getCount());
            // Deep time of a recursive occurrence is left out because the outer occurrence's deep
            // time already covers it; count and own time are still added.
            if (!rec) {
                cur.appendTime(orig.getDeepTime());
            }
            cur.appendOwn(orig.getOwnTime());
            cur.setMaxStartTime(orig.getStartTimestamp());
            if (rec) {
                return false;
            }
            return true;
        }

        // A node is recursive when some ancestor has the same target by TO_COMPARE and the same
        // role.
        private boolean isInRecursion(IArc orig, Stack parents) {
            for (Iterator iterator = parents.iterator(); iterator.hasNext();) {
                IArc pa = (IArc) iterator.next();
                if (IArc.TO_COMPARE.compare(orig, pa) == 0 && orig.getRole() == pa.getRole()) {
                    return true;
                }
            }
            return false;
        }

        // orig is pushed for the duration of the climb, so the climb starts at orig itself: its
        // own call pair becomes the first stack node under cur.
        private void addParents(IArc cur, IArc orig, Stack parents) {
            parents.push(orig);
            processNodeUp(parents, parents.size() - 1, cur, orig);
            parents.pop();
        }

        // Climbs from parents[index] toward the bottom of the stack, the root side, merging a
        // STACK_NODE copy of each ancestor under the node created one step before. Each copy
        // receives the visited node's count and deep time. E.g. for a stack thread, A→B, B→F with
        // cur for F, it yields F → (B→F) → (A→B) → thread copy, and so on, each carrying the stats
        // of the B→F node.
        private void processNodeUp(Stack parents, int index, IArc cur, IArc stats) {
            if (parents.size() == 0 || index < 0 || index >= parents.size()) {
                return;
            }
            Arc parent = (Arc) parents.get(index);
            // The climb ends when it reaches the wanted arc itself.
            if (parent == cur) {
                return;
            }
            // get actual parent arc
            // merge existing call pair
            ArcValue value = parent.getValue();
            Arc mimicParent = (Arc) Arc.createArc(value, ArcRole.STACK_NODE);
            mimicParent.appendCount(stats.getCount());
            mimicParent.setMaxStartTime(parent.getStartTimestamp());
            // merge existing node
            Arc acur = (Arc) cur;
            // Merging by location returns an existing matching child when there is one, so
            // repeated paths share stack nodes, and the next step continues from the returned
            // node.
            mimicParent = (Arc) acur.mergeOutArc(mimicParent, IArc.LOCATION_COMPARE, true);
            // prevent going deeper recursions, if the call sequence between
            // real parent and real node is reversed in stack
            if (value instanceof ArcValueCallPair) {
                Function from = ((ArcValueCallPair) value).getFrom();
                if (from == cur.getValue().getTo())
                    return;
            }

            mimicParent.appendTime(stats.getDeepTime());
            processNodeUp(parents, index - 1, mimicParent, stats);
        }

    };

    /**
     * Adds each callee of orig to cur as a lazy CHIELD_NODE, merging it with an existing lazy
     * child at the same location.
     */
    private void addLazyArcChildren(IArc cur, IArc orig) {
        for (Iterator iter = orig.getCalleesIterator(); iter.hasNext();) {
            IArc element = (IArc) iter.next();
            addLazyArc(cur, element, ArcRole.CHIELD_NODE);
        }
    }

    /**
     * merges the self nodes of orig into cur
     *
     */
    private void addSelf(IArc cur, IArc orig) {
        // Non-instrumented arcs contribute their SELF_NODE references that carry line addresses,
        // the per-line sample nodes; instrumented arcs contribute the single self node they keep,
        // if any.
        if (!(orig instanceof ArcInstrument)) {
            for (Iterator iter = orig.getReferences().iterator(); iter.hasNext();) {
                IArc element = (IArc) iter.next();
                if (element.getRole() == ArcRole.SELF_NODE && element.getValue() instanceof ArcValueAddress) {
                    addLazyArc(cur, element, element.getRole());
                }
            }
        } else {
            Arc selfNode = ((ArcInstrument) orig).getSelfNode();
            if (selfNode != null) {
                addLazyArc(cur, selfNode, selfNode.getRole());
            }
        }
    }

    /**
     * Looks among cur's out-arcs for one equal to two by LOCATION_COMPARE with the given role and
     * adds two to that lazy group; when none matches, two is wrapped in a new ArcLazy rooted at
     * cur.
     */
    private IArc addLazyArc(IArc in, IArc two, ArcRole role) {
        Arc cur = (Arc) in;
        int size = cur.getReferences().size();
        for (int i = 0; i < size; i++) {
            IArc one = cur.getOutArc(i);
            if (IArc.LOCATION_COMPARE.compare(one, two) == 0) {
                if (one.getRole() == role) {
                    // found
                    ((ArcLazy) one).addArc(two);
                    return one;
                }
            }
        }
        // arc not found, create new
        ArcLazy arcLazy = new ArcLazy(two, role, IArc.LOCATION_COMPARE);
        arcLazy.setRoot(cur);
        cur.addOutArc(arcLazy);
        return two;
    }

    /**
     * Builds the spider tree for the given arcs; the estimated model gets
     * a special sampling spider.
     * @param n
     * @param arcs
     */
    public Collection buildSpider(int n, Collection arcs) {
        // Sampling trees have no instrumented call chains to walk, so they take the per-thread
        // cache path instead.
        if (!fullInstrumentation) {
            // estimated model, build a special spider
            return buildSamplingSpider(n, arcs);
        }
        Map map = new HashMap();
        Collection res;
        // More than n arcs are first cut to the top n, ranked by the stats buildTopN accumulates
        // into them.
        if (n > 0 && arcs.size() > n) {
            res = buildTopN(n, arcs);
        } else {
            res = arcs;
        }
        for (Iterator iterator = res.iterator(); iterator.hasNext();) {
            IArc arc = (IArc) iterator.next();
            ((Arc) arc).reset();
			map.put(getTravKey(arc), arc);
        }
        // The walk refills the same arc objects it finds in the map, which is why res itself is
        // returned.
        treeTraverser.traverse((IArc) getRootArc(), (Object) map, new Stack());
        return res;

    }

    /**
     * Build a spider tree for the estimated model
     * The first arc is a 'focus node' representing focus of the spider graph. Entry and leaf are
     * the same function. Its values represent the total stats of the function over all threads.
     * The first level are two 'stack node' hierarchies: upstream and downstream. They represent stats
     *  of the callers and callees of the focus node, summed over all paths, no call pairs presented,
     *  only nodes. The call count and 'call time' is summed over all instances of the calling function.
     *  No instruction cost is accounted here.
     *  Along with stack nodes the focus is connected with child nodes and self nodes, representing summed
     *  instruction cost of the functions lines.
     *  The downstream tree starts for the focus node.
     *  
     * @param n
     * @param arcs
     */
    private Collection buildSamplingSpider(int n, Collection arcs) {
        // Builds one FOCUS_NODE per input arc that has a target function, summing that function's
        // per-thread nodes from the cache: callees and line self nodes go below it, and each
        // thread's caller chain is added by processStackNodesSampling. The result is cut to the
        // top n.
        Collection res = new ArrayList();
        for (Iterator iterator = arcs.iterator(); iterator.hasNext();) {
            IArc arc = (IArc) iterator.next();

            Function func = arc.getValue().getTo();
            if (func != null) {
                // i follows the tidMap position, which is the thread id used in the cache key.
                int i = 0;
                // entry node
                ArcSampling cur = ArcSampling.createArcSampling(new ArcValueFunction(func), ArcRole.FOCUS_NODE);
                res.add(cur);
                // check per thread
                for (Iterator iterator2 = tidMap.iterator(); iterator2.hasNext();) {
                    IArc thread = (IArc) iterator2.next();
                    if (thread != null) {
                        Object key = getIndex(func, i);
                        IArc orig = (IArc) cashedArcs.get(key);
                        if (orig != null) {
                            // down
                            addLazyArcChildren(cur, orig);
                            addSelf(cur, orig);
                            cur.appendCount(orig.getCount());
                            cur.appendTime(orig.getDeepTime());
                            cur.appendOwn(orig.getOwnTime());
                            cur.setMaxStartTime(orig.getStartTimestamp());
                            // up
                            processStackNodesSampling(cur, orig, i, new HashMap());
                        }
                    }
                    i++;
                }
            }
        }
        return cutTopN(n, res);
    }

    /**
     * Walks callers upward, breadth-first, from the focus function within one thread. The nodes
     * map holds one STACK_NODE per function and thread, and a function is queued only when its
     * node is first created, so each function is expanded at most once and call cycles end. The
     * LinkedHashMap serves as a FIFO queue, because its first key is the oldest entry still in it.
     */
    private void processStackNodesSampling(Arc node, IArc original, int threadNum, Map nodes) {
        IArc thread = (IArc) tidMap.get(threadNum);
        if (thread == null) {
            return;
        }
        Function func = ((ArcValueFunction) node.getValue()).getEntry();
        Object key = getIndex(func, threadNum);
        LinkedHashMap queue = new LinkedHashMap();
        Arc stackNode = (Arc) nodes.get(key);
        if (stackNode == null) {
            stackNode = (Arc) Arc.copyValue(node);
            stackNode.setRole(ArcRole.STACK_NODE);
            nodes.put(key, stackNode);
            queue.put(stackNode, original);
        }
        while (queue.size() > 0) {
            // take from the queue
            Arc queuedNode = (Arc) queue.keySet().iterator().next();
            IArc queuedOriginal = (IArc) queue.get(queuedNode);
            queue.remove(queuedNode);
            // append the stats from the last analysed pair
            queuedNode.appendValues(queuedOriginal);
            // process callers of the original during their sampling
            ArrayList callers = new ArrayList();
            // Caller links are the STACK_NODE wrappers that record(CallPair) attaches to a callee
            // for each call pair into it; they are gathered before any node is added.
            for (Iterator iterator3 = queuedOriginal.getReferences().iterator(); iterator3.hasNext();) {
                IArc ref = (IArc) iterator3.next();
                if (ref.getRole() == ArcRole.STACK_NODE) {
                    callers.add(ref);
                }
            }
            for (Iterator iterator = callers.iterator(); iterator.hasNext();) {
                IArc ref = (IArc) iterator.next();
                // Each caller link becomes a call node under the current stack node, carrying that
                // call pair's count.
                Arc callNode = (Arc) Arc.copyValue(ref);
                callNode.setRole(ArcRole.STACK_NODE);
                // stack nodes are 'calls', have counter
                callNode.appendCount(ref.getCount());
                queuedNode.addOutArc(callNode);
                ArcValue stackNodeValue = callNode.getValue();
                if (stackNodeValue instanceof ArcValueCallPair) {
                    // queue caller of the stack node
                    Function from = ((ArcValueCallPair) stackNodeValue).getFrom();
                    key = getIndex(from, threadNum);
                    Arc fromNode = (Arc) nodes.get(key);
                    // The caller's node is copied from the focus arc and then given the caller's
                    // function as its value.
                    if (fromNode == null) {
                        fromNode = (Arc) Arc.copyValue(node);
                        fromNode.setValue(new ArcValueFunction(from));
                        fromNode.setRole(ArcRole.STACK_NODE);
                        nodes.put(key, fromNode);
                        Arc origFrom = (Arc) cashedArcs.get(key);
                        if (origFrom == null) {
                            // A caller with no cached node in this thread stays registered in
                            // nodes but is neither queued nor linked below this call node.
                            continue;
                        }
                        queue.put(fromNode, origFrom);
                    }
                    // When the caller was already seen, its existing node is shared by every call
                    // node that reaches it.
                    callNode.addOutArc(fromNode);
                } else {
                    System.err.println(stackNodeValue);
                }
            }
        }
        // The first level of the upward tree, the STACK_NODE children of the focus's own stack
        // node, is attached directly to the focus.
        for (Iterator iterator3 = stackNode.getReferences().iterator(); iterator3.hasNext();) {
            IArc ref = (IArc) iterator3.next();
            if (ref.getRole() == ArcRole.STACK_NODE) {
                node.addOutArc(ref);
            }
        }
    }

    /**
     * Build an arc tagged "Own" from an existing, cummulating its
     * total-callees ticks avoiding the final self line arc 
     */
    public static Arc makeOwn(IArc root) {
        // Own time is deep time minus the callees' deep times. A self node is made when that is
        // positive and either differs from the deep time or there are no callees: deep 100 with
        // callees 30 and 50 gives 20; a leaf with deep 40 gives 40; callees that sum to 0 give
        // none. Entry-valued arcs such as the process, thread and group nodes never get one.
        if (! (root.getValue() instanceof ArcValueEntry)) {
            long selfTime = getOwnTime(root);
            if (selfTime > 0 && (selfTime != root.getDeepTime() || root.getCalleesCount() == 0)) {
                // create an artificial line node, meaning finaly self time
                Arc self = (Arc) Arc.createArc(new ArcValueFunction(root.getValue().getTo()), ArcRole.SELF_NODE);
                self.appendCount(1);
                self.appendTime(selfTime);
                return self;
            }
        }
        return null;
    }

    public void freeze() {
        // The stack carries the ancestors of the arc being frozen, so freezeRec can tell a cycle
        // back up the tree.
        Stack s = new Stack();
        freezeRec(rootArc, s);
    }

    /**
     * Calculates the total size of the outgoing arcs
     * @param iter
     */
    public static long getSumTotal(Iterator iter) {
        long sum = 0;
        for (; iter.hasNext();) {
            IArc element = (IArc) iter.next();
            sum += element.getDeepTime();
        }
        return sum;
    }

    /**
     * Freezes the arc before its callees; already frozen arcs return at once, so shared subtrees
     * are handled once, and a callee that is also an ancestor on the stack is skipped.
     */
    private void freezeRec(IArc root, Stack s) {
        Arc arc = (Arc) root;
        if (arc.isFrozen()) {
            // already done
            return;
        }
        arc.freeze();
        for (Iterator iter = root.getCalleesIterator(); iter.hasNext();) {
            IArc element = (IArc) iter.next();
            if (s.contains(element)) {
                // prevent from infinite recursion ?
                continue;
            }
            s.push(root);
            freezeRec(element, s);
            s.pop();
        }
    }

    /**
     * Projects arcs to role-tagged copies under a fake node, merged by target. An arc with a
     * target function is given a function value, so e.g. call pairs A→F and B→F end up as a single
     * F entry. Diff arcs contribute their new side, and a null collection gives null.
     */
    public static Collection buildEntries(Collection outArcs, ArcRole arcRole) {
        if (outArcs == null) {
            return null;
        }
        Arc fake = Arc.createFakeArc();
        for (Iterator iter = outArcs.iterator(); iter.hasNext();) {
            IArc element = (IArc) iter.next();
            if (element instanceof ArcDiff) {
                // fill up the diff data
                element = ((ArcDiff) element).getNewArc();
            }
            Arc narc = (Arc) Arc.copyValue(element);
            narc.setRole(arcRole);
            Function func = element.getValue().getTo();
            if (func != null) {
                narc.setValue(new ArcValueFunction(func));
            }
            fake.mergeOutArc(narc, IArc.TO_COMPARE, true);
        }
        return fake.getReferences();
    }

    /**
     * A null filter keeps every function; otherwise the filter decides by the function's location.
     */
    private static boolean isStructurallyFiltered(Function func, ViewFilter filter) {
        if (filter == null) {
            return false;
        }
        return filter.isFiltered(func.getLocation());
    }

    /**
     * Build a fake node to be used as a source of event 
     * @param list
     */
    static AbstractArc buildFakeNode(Collection list) {
        // Merges the arcs under a fake root by location, so arcs at the same location end up as
        // one child.
        Arc root = Arc.createFakeArc();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            IArc e = (IArc) iter.next();
            root.mergeOutArc(e, IArc.LOCATION_COMPARE, true);
        }
        return root;
    }

    /**
     * Build a group node
     * @param arc
     * @param comp
     */
    public static IArc group(IArc arc, Comparator comp) {
        // Wraps the arc in a lazy group that keeps its role and uses comp as the group's
        // comparator.
        return new ArcLazy(arc, arc.getRole(), comp);
    }

    /**
     * Folds one sample into its thread's node for the sampled function, creating the thread and
     * function nodes on first use. The sample count goes to the function node and to a
     * per-location SELF_NODE child merged by location, so samples on the same line add up. The
     * thread's time grows by that line's own time.
     */
    private void record(Sample element) {
        Location loc = element.getLoc();
        Function func = loc.getFunction();
        int tid = element.getTid();
        Arc thread = getRoot(tid);
        if (thread == null) {
            thread = createThreadArc(tid);
        }
        Object key = getIndex(func, tid);
        ArcSampling self = (ArcSampling) getHashedArc(key);
        if (self == null) {
            self = Arc.createArcSampling(new ArcValueFunction(func), ArcRole.CHIELD_NODE);
            thread.addOutArc(self);
            cashedArcs.put(key, self);
        }
        self.appendProbs(element.getCount());
        // create a sub-node for this line
        ArcSampling lineSample = Arc.createArcSampling(new ArcValueAddress(loc), ArcRole.SELF_NODE);
        lineSample.appendProbs(element.getCount());
        thread.appendTime(lineSample.getOwnTime());
        self.mergeOutArc(lineSample, IArc.LOCATION_COMPARE, true);
    }

    /**
     * Links a caller's function node to a callee's node in one thread through a call-pair arc. The
     * callee also gains a STACK_NODE wrapper pointing back at that arc, which
     * processStackNodesSampling later follows upward.
     */
    private void record(CallPair element) {
        Function func = element.getFrom().getFunction();
        int tid = element.getTid();
        Object keyFrom = getIndex(func, tid);
        Function to = element.getTo().getFunction();
        Arc arc = (Arc) Arc.createArcSampling(new ArcValueCallPair(element.getFrom(), to));
        arc.appendCount(element.getCallCount());
        Arc thread = getRoot(tid);
        if (thread == null) {
            thread = createThreadArc(tid);
        }
        Arc parent = getHashedArc(keyFrom);
        if (parent == null) {
            parent = Arc.createArcSampling(new ArcValueFunction(func), ArcRole.CHIELD_NODE);
            thread.addOutArc(parent);
            cashedArcs.put(keyFrom, parent);
        }
        // keep call information, avoid to the call to the parent
        arc = (Arc) parent.mergeOutArc(arc, IArc.LOCATION_COMPARE, true);
        // attach to the to-function
        Object keyTo = getIndex(to, tid);
        Arc self = getHashedArc(keyTo);
        // A new callee node is a FOCUS_NODE not attached to the thread. An existing one, often
        // made by a sample, is detached from the thread level, so only functions never seen as
        // callees stay there as starting points.
        if (self == null) {
            self = Arc.createArcSampling(new ArcValueFunction(to), ArcRole.FOCUS_NODE);
            cashedArcs.put(keyTo, self);
        } else {
            // remove arc to prevent recursion
            thread.removeOutArc(self);
            // prevent recursion (also out of arc because it inverses order of call)
            arc.removeOutArc(self);
        }
        // The callee's count grows by this pair's call count whether its node is new or not.
        self.appendCount(element.getCallCount());
        arc.mergeOutArc(self, IArc.LOCATION_COMPARE, true);
        self.mergeOutArc(new ArcWrapper(arc) {

            public ArcRole getRole() {
                return ArcRole.STACK_NODE;
            }
        }, IArc.LOCATION_COMPARE, true);
    }

    /**
     * A fresh key is built on every call; lookups still match because FuncThreadKey compares
     * function and tid, not key identity.
     */
    private Object getIndex(Function func, int tid) {
        return new FuncThreadKey(func, tid);
    }

    public ProfDb getDb() {
        return db;
    }

    /**
     * Arcs into the same function share a key whatever their caller; arcs without a target
     * function are keyed by their value.
     */
    protected Object getTravKey(IArc orig) {
        Function func = orig.getValue().getTo();
        if (func != null) {
            return func;
        }
        return orig.getValue();
    }

    public static void printTree(IArc root) {
        printTree(root, 0);
    }

    /**
     * Debug dump to standard error, two spaces per depth level, visiting children as the arc's
     * role lists them.
     */
    private static void printTree(IArc root, int indent) {
        for (int i = 0; i < indent; i++) {
            System.err.print("  ");
        }
        System.err.println(root.getRole() + " " + root.getValue() + " time=" + root.getDeepTime() + " count=" + root.getCount());
        for (Iterator iterator = root.getRole().getChildrenIterator(root); iterator.hasNext();) {
            IArc a = (IArc) iterator.next();
            printTree(a, indent + 1);
        }
    }

    /**
     * Pairs old and new arcs only when their values are deeply equal; otherwise null.
     */
    public IArc buildDiff(IArc old, IArc now) {
        if (old.getValue().deepEquals(now.getValue())) {
            return new ArcDiff(old, now);
        }
        return null;
    }

    /**
     * Build a callRoot node and add call roots to it, grouped by binary (mode 3)
     * or by source file (mode 4) 
     * 
     * @return call tree
     */
    public IArc buildRootNodes(Collection roots, int externalGrouppingMode) {
        // Binary and file modes create one group per binary or source file in the database and
        // attach the matching roots, so roots that match no group are left out. Any other mode
        // puts the roots directly under the fake node.
        if (externalGrouppingMode == IProfilerURI.EG_BINARY) {
            Collection binaries = getBinaries();
            attachNodes(binaries, roots, externalGrouppingMode);
            return buildFakeNode(binaries);
        } else if (externalGrouppingMode == IProfilerURI.EG_FILE) {
            Collection binaries = getFiles();
            attachNodes(binaries, roots,externalGrouppingMode);
            return buildFakeNode(binaries);
        }
        return buildFakeNode(roots);
    }

    /**
     * One FAKE_NODE group per binary, named by the binary's name, with the BinaryObject kept as
     * data for attachNodes.
     */
    private Collection getBinaries() {
        ArrayList res = new ArrayList();
        for (Iterator iterator = getDb().getBinaries().iterator(); iterator.hasNext();) {
            BinaryObject bo = (BinaryObject) iterator.next();
            ArcValueEntry v = new ArcValueEntry(bo.getName());
            v.setData(bo);
            Arc arc = (Arc) Arc.createArc(v, ArcRole.FAKE_NODE);
            res.add(arc);
        }
        return res;
    }

    private Collection getFiles() {
        ArrayList res = new ArrayList();
        for (Iterator iterator = getDb().getSourceFiles().iterator(); iterator.hasNext();) {
            SourceFile bo = (SourceFile) iterator.next();
            String filename = bo.getName();
            File file = new File(filename);
            // Only the last path component is shown; the full SourceFile is kept as data, so
            // matching can still use the full name.
            ArcValueEntry v = new ArcValueEntry(file.getName());
            v.setData(bo);
            Arc arc = (Arc) Arc.createArc(v, ArcRole.FAKE_NODE);
            res.add(arc);
        }
        return res;
    }

    /**
     * Attaches each root under every group whose binary name or full source-file name equals the
     * root's. The group's count and time grow by the root's count and own time, not its deep time.
     * Groups whose data is neither a BinaryObject nor a SourceFile are ignored.
     */
    private void attachNodes(Collection binaries, Collection roots, int externalGrouppingMode) {
        for (Iterator iterator = binaries.iterator(); iterator.hasNext();) {
            IArc group = (IArc) iterator.next();
            ArcValue val = group.getValue();
            if (val instanceof ArcValueEntry) {
                Object d = ((ArcValueEntry)val).getData();
                if (d instanceof BinaryObject) {
                    String binary = val.getName();
                    // attach all functions from this binary to the group
                    for (Iterator itera = roots.iterator(); itera.hasNext();) {
                        IArc arc = (IArc) itera.next();
                        if (arc.getBinaryName() != null && arc.getBinaryName().equals(binary)) {
                            Arc ag = (Arc) group;
                            ag.addOutArc(arc);
                            // keep summary
                            ag.appendCount(arc.getCount());
                            ag.appendTime(arc.getOwnTime());
                        }
                    }
                } else if (d instanceof SourceFile) {
                    // Matching uses the full name stored in the SourceFile, not the shortened
                    // display name of the group.
                    String file = ((SourceFile)d).getName();
                    // attach all functions from this source file to the group
                    for (Iterator itera = roots.iterator(); itera.hasNext();) {
                        IArc arc = (IArc) itera.next();
                        if (arc.getSourceFileName() != null && arc.getSourceFileName().equals(file)) {
                            Arc ag = (Arc) group;
                            ag.addOutArc(arc);
                            // keep summary
                            ag.appendCount(arc.getCount());
                            ag.appendTime(arc.getOwnTime());
                        }
                    }
                }
            }
        }
        
    }

    /**
     * E.g. deep 100 with callees of 30 and 50 gives 20; the result is negative when the callees'
     * deep times exceed the arc's own.
     */
    private static long getOwnTime(IArc arc) {
        return arc.getDeepTime() - getSumTotal(arc.getCalleesIterator());
    }

    /**
     * Re-creates function arcs against the database of the given session. A function is kept as is
     * when that database holds the very same object at its location; otherwise it is looked up by
     * name. Arcs whose function cannot be found are dropped, and non-function arcs are reported to
     * standard error and dropped. The new arcs keep the role but carry no stats.
     */
    public static Collection remapArcs(Collection roots, IQSession session) {
        if (roots == null) {
            return null;
        }
        Collection res = new ArrayList();
        ProfDb db = ProfilerSessionManager.getInstance().getDb(session);
        for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
            IArc arc = (IArc) iterator.next();
            ArcValue value = arc.getValue();
            if (value instanceof ArcValueFunction) {
                Function f = value.getTo();
                Function dbFunc;
                if (db.getFunctions().getFunction(f.getLocation()) == f) {
                    dbFunc = f;
                } else {
                    dbFunc = db.getFunctions().searchLinear(f.getName());
                }
                if (dbFunc != null) {
                    res.add(Arc.createArc(new ArcValueFunction(dbFunc), arc.getRole()));
                }
            } else if (value instanceof ArcValueEntry) {
                System.err.println("Not impl" + value);
            } else {
                System.err.println("Not impl" + value);
            }
        }
        return res;
    }


    /**
     * Reads the "__prof" property as a location id and passes the function at that location to the
     * root's removeOverhead; without the property, the default -1 leaves the tree unchanged.
     */
    public void removeOverhead() {
        Arc directTree = getRootArc();
        long id = getDb().getProperyTable().getLong("__prof", -1L);
        if (id != -1L) {
            Location addr = getDb().getLocations().getLocation(new Long(id));
            Function item = getDb().getFunctions().getFunction(addr);
            directTree.removeOverhead(item);
        }
    }

    /**
     * Only in instrumented mode: after a node's children are handled, adds makeOwn's self node, if
     * any, under it; sampling trees already have line-level self nodes from record(Sample).
     */
    public void addSelfNodes() {
        if (fullInstrumentation)
            new Traverse() {

                protected boolean processNode(IArc node, Object data, Stack parents) {
                    return true;
                }

                protected void processNodeAfter(IArc node, Object data, Stack parents) {
                    Arc own = makeOwn(node);
                    if (own != null && node instanceof Arc)
                        ((Arc) node).addOutArc(own);
                }

            }.traverse((IArc) getRootArc(), (Object) null, new Stack());
    }

    /**
     * Shorthand for buildOriginal, removeOverhead, addSelfNodes, freeze
     */
    public ArcBuilder buildInitial() {
        // Overhead is removed before self nodes are computed, so own times reflect the trimmed
        // tree, and freezing comes last, as in buildDirect.
        buildOriginal();
        removeOverhead();
        addSelfNodes();
        freeze();
        return this;
    }

    /**
     * True after instrumented builds and before any build; false once buildOriginal has found no
     * aggregated records.
     */
    public final boolean isFullInstrumentation() {
        return fullInstrumentation;
    }
}
