/*
 * Turns a text trace of memory activity into memory events. A StreamTokenizer splits the input,
 * and processToken feeds each token to a small shift/reduce state machine kept on a Stack,
 * building each record as a tree of DataObject nodes whose entries are keyed by name or by
 * position. A record stays in current until the next record keyword, an E token, processTerminated
 * or the end of processReader calls flush. flush reads the tree by key and turns EV and heap
 * records into trace, error, band, usage and bin events, and APPSTREAM and ENDAPPSTREAM records
 * into stream bookkeeping. setReader must run before processToken, and the pid and open-stream
 * count from stream records carry over to later records.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.IErrorType;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.IBacktraceResolver;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;
import com.alrarix.tools.ide.mat.internal.core.neutrino.mapping.ObjectMappingResolver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * Parser for the memory analysis event stream.
 */
public class EventParser13 extends AbstractMatProtocolParser {

	/**
	 * Parser states kept on the stack; the top is the state that handles the next token, and
	 * PARSER_INIT_STATE stays at the bottom because the constructor pushes it and no transition
	 * pops it.
	 */
	private static final int PARSER_INIT_STATE = 0;
    private static final int PARSER_EQUAL_VALUE_STATE = 1;
    private static final int PARSER_VALUE_STATE = 2;
    private static final int PARSER_ARG_LIST_END_STATE = 4;
    private static final int PARSER_SEP_OR_END_LIST_STATE = 5;
    private static final int PARSER_OPT_EQUAL_STATE = 7;

	/**
	 * Created by setReader; processToken reads from it without a null check, so setReader has to
	 * come first.
	 */
	private StreamTokenizer tokenizer;
    protected String fVersion;
	/**
	 * Stream pid from the last APPSTREAM or ENDAPPSTREAM record; getPid falls back to it, heap
	 * events use it, and parser exceptions report it.
	 */
	protected long pid;
	private IBacktraceResolver fBacktraceResolver;

    /**
     * Root of the record being built, or while inside a nested list, the node receiving entries;
     * reduce walks it back up to the root.
     */
    private DataObject current;

    /**
     * Starts at 1 and counts end-of-line tokens, for error messages.
     */
    private int line = 1;

    /**
     * APPSTREAM records seen minus ENDAPPSTREAM records seen; streamEnd is set when it drops back
     * to 0.
     */
    private int openPids;

    private boolean streamEnd;

    /**
     * One node of a parsed record: a name plus an insertion-ordered map keyed by a child's name or
     * by the decimal position of the entry, so EV={a, b=1} stores "0" -> "a" and "b" -> a node b
     * holding "0" -> 1.
     */
    public class DataObject {
        String name;
        LinkedHashMap attributes;
        /**
         * Count of entries added so far, named children included; it names the next positional
         * key.
         */
        int position = 0;
        DataObject parent;

        public String getName() {
            return name;
        }

        DataObject(String name, DataObject parent) {
            this.name = name;
            this.parent = parent;
        }
        
        /**
         * The map is created on first use, so nodes that never get entries allocate none.
         */
        LinkedHashMap getAttr() {
            if (attributes == null) {
                attributes = new LinkedHashMap();
            }
            return attributes;
        }

        /**
         * Stores a child under its own name, or under its position when it has no name or the name
         * is already taken; the child keeps its name either way, so code iterating the values
         * still sees repeated names such as arena.
         */
        void putAttr(DataObject child) {
            if (child.name == null) {
                child.name = String.valueOf(position);
            }
            String key = child.name;
            if (getAttr().containsKey(key)) {
                key = String.valueOf(position);
            }
            getAttr().put(key,child);
            child.parent = this;
            position++;
        }

        /**
         * Scalars (Long or String) always go under the current position, e.g. the third entry
         * added gets key "2".
         */
        void putAttr(Object val) {
            String aname = String.valueOf(position);
            getAttr().put(aname, val);
            position++;
        }

        @Override
        public String toString() {
            Collection list = getAttr().values();
            return name+"={"+list+"}"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * Returns null both when the key is absent and when it maps to a scalar.
         */
        public DataObject getDataField(String key) {
            Object object = getAttr().get(key);
            if (!(object instanceof DataObject)) 
                return null;
            return (DataObject)object;
        }
        
        /**
         * Narrows with a plain cast, so values beyond int range keep only their low 32 bits.
         */
        public int getIntField(String key) {
            return (int)getLongField(key);
        }

        /**
         * The key is looked up directly first; only when that finds nothing and the key has a dot
         * does it descend, splitting at the first dot, so "free.cnt" reads entry "cnt" of child
         * "free". A child node yields its first positional value, so for ptr={0x1000, sz=16}
         * getLongField("ptr") gives 4096. Missing or non-numeric entries read as 0.
         */
        public long getLongField(String key) {
            Object object = getAttr().get(key);
            
            if (object == null && key.indexOf('.')>=0) {
                String[] fields = key.split("\\.",2); //$NON-NLS-1$
                DataObject d = getDataField(fields[0]);
                if (d==null)
                    return 0;
                return d.getLongField(fields[1]);
            }
            
            if (object instanceof DataObject) 
                return ((DataObject)object).getLongField("0"); //$NON-NLS-1$

            if (!(object instanceof Long)) 
                return 0;
            return ((Long)object).longValue();
        }

        /**
         * Like getLongField for child nodes, but without dotted paths; missing or non-string
         * entries give null.
         */
        public String getStringField(String key) {
            Object object = getAttr().get(key);
            if (object instanceof DataObject) 
                return ((DataObject)object).getStringField("0"); //$NON-NLS-1$
            if (!(object instanceof String)) 
                return null;
            return (String)object;
        }
    }

    private Stack stack = new Stack();

    /**
     * Starting in the initial state gives peekState something to read before the first token.
     */
    public EventParser13() {
        pushState(PARSER_INIT_STATE);
    }

    public IBacktraceResolver getBacktraceResolver() {
		return fBacktraceResolver;
	}
	
    @Override
    public void setBacktraceResolver(IBacktraceResolver resolver) {
		fBacktraceResolver = resolver;
	}

    /**
     * Tells the resolver the traced process ended, then emits the record still held in current; a
     * format error is only printed here.
     */
    public void processTerminated() {
		if (fBacktraceResolver != null ) {
			fBacktraceResolver.processTerminated();
		}
		try {
            flush();
        } catch (EventParserException e) {
            e.printStackTrace();
        }
	}

    /**
     * Emits the finished record in current according to its root name, then clears it; a null
     * current makes this a no-op. Shares the parser's lock with processToken and
     * processTerminated. A RuntimeException while reading the tree, such as a dereference of a
     * child the record lacks, becomes an EventParserException with the line number.
     */
    public synchronized void flush() throws EventParserException{
        try {
            if (current == null) {
                return;
            }
            if (current.name.equals("EV")) {//$NON-NLS-1$
                // EV records carry positional fields: "1" thread, "2" cpu, "3" timestamp, "4"
                // type, "5" pid; the other data sits in named children such as ptr, loc, dh and
                // lib.
                String type = getType();
                int tid = getTid();
                int cpu = getCpu();
                long pid = getPid();
                long timestamp = getTimeStamp();
                
                // An EV with no string at position 4 emits nothing.
                if (type == null) {
                    return;
                } else if (type.equals("ALLOC") || type.equals("FREE")) {//$NON-NLS-1$ //$NON-NLS-2$
                    boolean alloc = type.equals("ALLOC");//$NON-NLS-1$
                    // The pointer is the first positional value of the ptr child, and the sz and
                    // usz sizes come from the same child.
                    DataObject ptrd = current.getDataField("ptr");//$NON-NLS-1$
                    long ptr = ptrd.getLongField("0"); //$NON-NLS-1$
                    DataObject loc = current.getDataField("loc");//$NON-NLS-1$
                    // determine function
                    String func = loc.getStringField("fn");//$NON-NLS-1$
                    BacktraceLocator locator = extractBacktrace(loc, ptr, func);
                    long allocatedSize = ptrd.getLongField("sz"); //$NON-NLS-1$
                    long requestedSize = ptrd.getLongField("usz"); //$NON-NLS-1$
                    ptrd.getLongField("id");
                    int kind = getKind(func,alloc);
                    // The event ID is passed as 0; EventProcessor replaces a 0 ID with a sequence
                    // number.
                    MemoryTraceEvent event = new MemoryTraceEvent(0, timestamp, pid, tid, cpu, kind, requestedSize, allocatedSize, 0, locator);
                    addEvent(event);
                }// ERR
                else {
                    if (type.equals("ERR") || type.equals("LEAK")) {//$NON-NLS-1$ //$NON-NLS-2$
                        int severity = 2;  // ERROR or BAD (overwritten area)
                        if (type.equals("LEAK")) {//$NON-NLS-1$ 
                            severity = 3; // unfreed block
                        }
                        // Error and leak details come from the dh child, whose uptr entry is the
                        // pointer reported.
                        DataObject ptrd = current.getDataField("dh"); //$NON-NLS-1$
                        long ptr = ptrd.getLongField("uptr"); 
                        int merrno = current.getIntField("merrno");//$NON-NLS-1$
                        
                        DataObject loc;
                        // A leak has no separate error site: both locators come from dh, and the
                        // error code is forced to -1, which picks the message looked up below.
                        if (severity == 3) {
                            loc = ptrd;
                            merrno = -1;
                        } else {
                            loc = current.getDataField("loc");
                        }
                        String func = loc.getStringField("fn");//$NON-NLS-1$
                        BacktraceLocator locatorErr = extractBacktrace(loc, ptr, func);
                        String mfunc = ptrd.getStringField("fn"); //allocation function of the block //$NON-NLS-1$
                        BacktraceLocator locatorAll = extractBacktrace(ptrd, ptr, mfunc);
                        int kind = getKind(mfunc,true);
                        // usage flag: 1 = read, 2 = write
                        String flag = ptrd.getStringField("flag");  //$NON-NLS-1$
                        // Any flag other than use, a missing one included, leaves the write code
                        // 2.
                        int use = 2;
                        if (flag!=null && flag.equals("use")) //$NON-NLS-1$
                            use = 1;
                        if (flag!=null && flag.equals("freed")) //$NON-NLS-1$
                            use = 2;
                        // message for the errno
                        String message = IErrorType.ErrorType.getTypeByCode(merrno).getMessage();
                        // E.g. a leak whose dh has usz=64 gets the message for code -1 followed by
                        // " of size 64".
                        if (severity == 3) {
                            int size = ptrd.getIntField("usz");  //$NON-NLS-1$
                            message+=" of size "+size; //$NON-NLS-1$
                        }
                        MemoryErrorEvent event = new MemoryErrorEvent(0, timestamp, pid, tid, cpu, 
                                severity, use, kind, message, locatorErr, locatorAll);                    
                        addEvent(event);
                    }
                    else if (type.equals("LIB")) {//$NON-NLS-1$
                        // Only load notifications are used, and only when the resolver is an
                        // ObjectMappingResolver, which gets the library's file, text address and
                        // size.
                        String ltype = current.getStringField("type");//$NON-NLS-1$
                        if (ltype!=null && ltype.equals("load")) { //$NON-NLS-1$
                            DataObject lib = current.getDataField("lib");//$NON-NLS-1$
                            if (fBacktraceResolver instanceof ObjectMappingResolver) {
                                ObjectMappingResolver resolver = (ObjectMappingResolver) fBacktraceResolver;
                                String file = lib.getStringField("file");//$NON-NLS-1$
                                long vaddr = lib.getLongField("text");//$NON-NLS-1$
                                long size = lib.getLongField("sz");//$NON-NLS-1$
                                resolver.addLibraryMapping(file, vaddr, size, true);
                            }
                        }
                    }
                }
            } else if (current.name.equals("APPSTREAM")) {//$NON-NLS-1$
                // This pid becomes the fallback for later EV records that carry no positive pid.
                pid = current.getLongField("pid");//$NON-NLS-1$
                openPids++;
            } else if (current.name.equals("ENDAPPSTREAM")) {
                pid = current.getLongField("pid");//$NON-NLS-1$
                openPids--;
                // isEndOfStream turns true only once every opened stream has ended.
                if (openPids == 0) {
                    streamEnd = true;
                }
            } else if ( current.name.equals("heap")) {//$NON-NLS-1$
                // Heap summaries use the stream pid rather than a per-record one and fire their
                // three events directly instead of through addEvent.
                long timestamp = current.getLongField("ts"); //ts  //$NON-NLS-1$
                
                //bands process
                ArrayList list = new ArrayList();
                // Bands and arenas share one list, so the single bands event carries entries from
                // both children.
                processHeapDumpBands(current.getDataField("bands"), list); //$NON-NLS-1$
                processHeapDumpBands(current.getDataField("arenas"), list); //$NON-NLS-1$
                IMemoryBandsEvent.Band[] bands = new IMemoryBandsEvent.Band[list.size()];
                list.toArray(bands);
                MemoryBandsEvent event = new MemoryBandsEvent(0, timestamp, pid, bands);
                fireEvent(event);
                
                //usage process
                DataObject total = current.getDataField("memusage");            //$NON-NLS-1$
                long inUse = total.getLongField("used"); //in use  //$NON-NLS-1$
                long free = total.getLongField("free"); //free //$NON-NLS-1$
                long over = total.getLongField("overhead"); //overhead //$NON-NLS-1$
                MemoryUsageEvent usage = new MemoryUsageEvent(0, timestamp, pid, over, inUse, free);
                fireEvent(usage);
                
                // bins process
                list = new ArrayList();
                processHeapDumpBins(current.getDataField("bins"), list); //$NON-NLS-1$
                IMemoryBinsEvent.Bin []binsA=new IMemoryBinsEvent.Bin[list.size()];
                list.toArray(binsA);
                MemoryBinsEvent ebin = new MemoryBinsEvent(0, 
                        timestamp, pid, binsA );
                fireEvent(ebin);  
            }
            // Clearing marks the record as emitted, so a later flush with no new record does
            // nothing.
            current = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throwParserException("Invalid record format: "+e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Turns each child of a band list into a Band with its free count and a total of free plus
     * allocated, e.g. free.cnt=3 and alloc.cnt=5 give totalBlocks 8. Children named total are
     * skipped; every child named arena is summed into one band appended after the others, and only
     * if it counted any blocks. Each child is cast to DataObject, so a scalar entry makes flush
     * report a format error.
     */
    private void processHeapDumpBands(DataObject dlist, ArrayList list) {
        IMemoryBandsEvent.Band arenas=new IMemoryBandsEvent.Band();
        //add arenas at end because it can be 0, so has to be skipped
        arenas.size=Integer.MAX_VALUE;
        for (Iterator iterator = dlist.getAttr().values().iterator(); iterator.hasNext();) {
            DataObject dband = (DataObject)iterator.next();
            if (dband.name.equals("total")) //$NON-NLS-1$
                continue;
            DataObject total = dband.getDataField("total"); //$NON-NLS-1$
            int totalFree=total.getIntField("free.cnt"); //$NON-NLS-1$
            int totalAlloc=total.getIntField("alloc.cnt"); //$NON-NLS-1$
            if (dband.name.equals("arena")) { //$NON-NLS-1$
                arenas.freesBlocks+=totalFree;
                arenas.totalBlocks+=totalFree+totalAlloc;
            } else {
                IMemoryBandsEvent.Band band = new IMemoryBandsEvent.Band();
                band.size=dband.getIntField("sz"); //$NON-NLS-1$
                band.freesBlocks=totalFree;
                band.totalBlocks=totalFree+totalAlloc;
                list.add(band);
            }
        }
        if (arenas.totalBlocks!=0)
            list.add(arenas);
    }
    /**
     * Builds one Bin per child other than total, with its sz and the free and allocated counts
     * read by dotted paths under its total child; unlike bands, no arena entries are merged.
     */
    private void processHeapDumpBins(DataObject dlist,ArrayList list) {
        for (Iterator iterator = dlist.getAttr().values().iterator(); iterator.hasNext();) {
            DataObject dband = (DataObject)iterator.next();
            if (dband.name.equals("total")) //$NON-NLS-1$
                continue;
            IMemoryBinsEvent.Bin bin=new IMemoryBinsEvent.Bin();
            DataObject total = dband.getDataField("total"); //$NON-NLS-1$
            bin.size=dband.getIntField("sz"); //$NON-NLS-1$
            bin.nFree=total.getIntField("free.cnt"); //$NON-NLS-1$
            bin.nAllocate=total.getIntField("alloc.cnt"); //$NON-NLS-1$
            list.add(bin);
        }
    }
    /**
     * Builds a locator from the function name, the pointer and the addresses in loc's bt child,
     * kept in list order because entries are insertion ordered; without bt the backtrace array is
     * empty. Every bt entry must be a Long.
     */
    private BacktraceLocator extractBacktrace(DataObject loc,long ptr, String func) {
        DataObject bt = loc.getDataField("bt");//$NON-NLS-1$
        if (bt==null)
            return new BacktraceLocator(func, BigInteger.valueOf(ptr), new Backtrace[0]);
        Backtrace[] backtraces = new Backtrace[bt.getAttr().size()];
        int i = 0;
        for (Iterator iterator = bt.getAttr().values().iterator(); iterator.hasNext();) {
            Long add = (Long)iterator.next();
            backtraces[i] = newBacktraceElement(BigInteger.valueOf(add.longValue()));
            i++;
        }
        return new BacktraceLocator(func, BigInteger.valueOf(ptr), backtraces);
    }
    /* maps an allocator function name to the event kind code */
    private int getKind(String func, boolean alloc) {
        // On the allocation side a null name gives 0, new and new_arr share 7, _dl_alloc counts as
        // malloc, and an unknown name is logged and treated as malloc.
        if(alloc) {
            if (func == null) {
                return 0;
            } else if (func.equals("malloc")) { //$NON-NLS-1$
                return 1;
            } else if (func.equals("calloc")) { //$NON-NLS-1$
                return 2;
            } else if (func.equals("realloc")) { //$NON-NLS-1$
                return 4;
            } else if (func.equals("new")) { //$NON-NLS-1$
                return 7;
            } else if (func.equals("new_arr")) { //$NON-NLS-1$
                return 7;
            } else if (func.equals("_dl_alloc")) { // rtld 
                return 1;
            } else {
                MATCorePlugin.log(new IllegalArgumentException("Unknown malloc function: "+func)); //$NON-NLS-1$
                return 1;
            }
        } else {
            // On the release side realloc gives 5, free 3, delete and delete_arr 8, and an unknown
            // name is logged and treated as free; func must not be null here.
            if (func.equals("realloc")) { //$NON-NLS-1$
                return 5;
            } else if (func.equals("free")) { //$NON-NLS-1$
                return 3;
            } else if (func.equals("delete")) { //$NON-NLS-1$
                return 8;
            } else if (func.equals("delete_arr")) { //$NON-NLS-1$
                return 8;
            } else {
                MATCorePlugin.log(new IllegalArgumentException("Unknown dealloc function: "+func)); //$NON-NLS-1$
                return 3;
            }
        }        
    }

    private long getTimeStamp() {
        return current.getLongField("3"); //$NON-NLS-1$
    }

    /**
     * With a resolver only the address is passed, with no library, function or base; without one
     * each address becomes a bare Backtrace.
     */
    private Backtrace newBacktraceElement(BigInteger value) {
    	if (fBacktraceResolver != null) {
    		return fBacktraceResolver.getBacktrace(null, null, BigInteger.ZERO, value);
    	}
    	return new Backtrace(value);
    }

    protected int getTid() {
        return current.getIntField("1");//$NON-NLS-1$
    }
    
    protected long getPid() {
        // A missing or non-positive field "5" falls back to the stream pid, e.g. 0 with pid 1234
        // from APPSTREAM gives 1234.
        int p = current.getIntField("5");//$NON-NLS-1$
        if (p<=0) 
            return pid;
        return p;
    }

    protected int getCpu() {
        int p = current.getIntField("2");//$NON-NLS-1$
        return p;
    }
    
    protected String getType() {
        return current.getStringField("4");//$NON-NLS-1$
    }

    /**
     * Hook for subclasses to intercept trace and error events; heap summaries bypass it.
     */
    protected void addEvent(IMemoryEvent event) {
        fireEvent(event);        
    }

    /**
     * Overload for callers that know library, function and base; it has the same fallback when no
     * resolver is set.
     */
    protected Backtrace newBacktraceElement(String dllName, String function, BigInteger base, BigInteger value) {
    	if (fBacktraceResolver != null) {
    		return fBacktraceResolver.getBacktrace(dllName, function, base, value);
    	}
    	return new Backtrace(value);
    }

    protected void throwParserException(String message) throws EventParserException {
        throw new EventParserException(pid, 0, "", message+" at line "+line); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Consumes one token and returns true, or false at end of input. A socket timeout retries the
     * read, and any other IOException counts as end of input. Each token goes to the state on top
     * of the stack; only the bare-word case in PARSER_OPT_EQUAL_STATE hands the same token again
     * to the state below.
     */
    public synchronized boolean processToken() throws IOException,EventParserException {
        while(true) {
            int type;
            try {
                type = tokenizer.nextToken();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                type = StreamTokenizer.TT_EOF;
            }
            if (type == StreamTokenizer.TT_EOF) {
                return false;
            }
            if (type == StreamTokenizer.TT_EOL) {
                line++;
                return true;
            }
            
            String value = tokenizer.sval;
            if (value==null) {
                // Ordinary characters such as = { } , have no sval, so the character itself
                // becomes the value.
                value = String.valueOf((char)type);
            }
            while(true) {
                // push processing
                int state = peekState();
                switch (state) {
                case PARSER_INIT_STATE:
                {
                    // E only closes the pending record; the four record keywords close it and
                    // start a new root, so each record is emitted when the next one begins.
                    if (value.equals("E")) { //$NON-NLS-1$
                        flush();
                    }
                    else if (value.equals("EV")) { //$NON-NLS-1$
                        if (current != null) {
                            flush();
                        }
                        current = new DataObject(value,null);
                        pushState(PARSER_EQUAL_VALUE_STATE);
                    }
                    else if (value.equals("APPSTREAM")) { //$NON-NLS-1$
                        flush();
                        current = new DataObject(value,null);
                        pushState(PARSER_EQUAL_VALUE_STATE);                                                
                    }
                    else if (value.equals("heap")) { //$NON-NLS-1$
                        flush();
                        current = new DataObject(value,null);
                        pushState(PARSER_EQUAL_VALUE_STATE);                      
                    }
                    else if (value.equals("ENDAPPSTREAM")) { //$NON-NLS-1$
                        flush();
                        current = new DataObject(value,null);
                        pushState(PARSER_EQUAL_VALUE_STATE);                      
                    }
                    else 
                        throwParserException("Unexpected token "+value); //$NON-NLS-1$
                    break;
                }
                case PARSER_EQUAL_VALUE_STATE:
                {
                    if (!value.equals("=")) { //$NON-NLS-1$
                        throwParserException("Invalid token "+value);                            //$NON-NLS-1$
                    }
                    // shift replaces the top state, so the stack depth is unchanged.
                    shift(PARSER_VALUE_STATE);
                    break;
                }
                case PARSER_VALUE_STATE:
                {
                    // A scalar ends the value: it is added to the node the = belongs to, and
                    // reduce returns to the enclosing list's separator state, or to the initial
                    // state at top level.
                    if (value.equals("{")) { //$NON-NLS-1$
                        shift(PARSER_ARG_LIST_END_STATE);
                    } else {
                        Object obj = processStringOrNumber(value);
                        if (obj != null) {                            
                            current.putAttr(obj);                            
                            reduce();
                        } else if (type == StreamTokenizer.TT_WORD) {
                            current.putAttr(value);
                            reduce();
                        } else {
                            throwParserException("Unexpected token "+value);                                 //$NON-NLS-1$
                        }
                    }
                    break;
                }
                case PARSER_ARG_LIST_END_STATE:
                {
                    // end list or new arg in list or key
                    if (value.equals("}")) { //$NON-NLS-1$
                        reduce();
                    } else {
                        // Numbers and quoted strings inside a list are positional entries.
                        Object obj = processStringOrNumber(value);
                        if (obj != null) {                           
                            current.putAttr(obj);
                            shift(PARSER_SEP_OR_END_LIST_STATE);
                        } else if (type == StreamTokenizer.TT_WORD) {
                            // A word inside a list starts a named child: the list state becomes
                            // the separator state, and PARSER_OPT_EQUAL_STATE is pushed above it
                            // to learn whether a value follows.
                            DataObject n = new DataObject(value, current);
                            current.putAttr(n);
                            current = n;
                            popState();
                            pushState(PARSER_SEP_OR_END_LIST_STATE);
                            pushState(PARSER_OPT_EQUAL_STATE);
                        } else {
                            throwParserException("Unexpected token "+value);                
                        }
                    }
                    break;
                }
                case PARSER_SEP_OR_END_LIST_STATE:
                {
                    // next value or end
                    if (value.equals("}")) { //$NON-NLS-1$
                        // The closing brace moves current to its parent and lets the state below
                        // take over.
                        reduce();
                    } else if (value.equals(",")) { //$NON-NLS-1$
                        shift(PARSER_ARG_LIST_END_STATE);
                    } else {
                        throwParserException("Unexpected token "+value);                
                    }
                    break;
                }
                case PARSER_OPT_EQUAL_STATE:
                {
                    if (value.equals("=")) { //$NON-NLS-1$
                        shift(PARSER_VALUE_STATE);
                    } else {
                        // a bare word without a value: store it as a plain value and reprocess the token
                        correctData();
                        reduce();
                        // continue re-runs the switch with the same token in the parent's
                        // separator state, so {ALLOC, 5} stores "ALLOC" under "0" and 5 under "1".
                        continue;
                    }
                    break;
                }
                default:
                {
                    throwParserException("Unknown state " + state);                
                }
                }
                return true;
            }
        }
    }

    /**
     * Undoes the child added for a bare word: position steps back so the string takes the child's
     * slot, the child is removed by identity, and its name is stored as a positional string. A
     * parent always exists here because such children are only created inside a list.
     */
    private void correctData() {
        DataObject ident = current;
        DataObject parent = current.parent;
        parent.position--;
        parent.getAttr().values().remove(ident);
        parent.putAttr(ident.name);
    }

    /**
     * Moves current up one level, staying put at the root, and drops the top state.
     */
    private void reduce() {
        if (current.parent != null)
            current = current.parent;
        popState();
    }

    private void shift(int state) {
        popState();
        pushState(state);
    }

    private void pushState(int state) {
        stack.push(new Integer(state));
    }

    private int popState() {
        Integer pop = (Integer)stack.pop();
        return pop.intValue();
    }

    protected int peekState() {
        Integer p = (Integer)stack.peek();
        return p.intValue();
    }

    /**
     * @param value
     * @return Long for number or String if string or null
     */
    private Object processStringOrNumber(String value) {
        // Quoted strings come back as is, even when they look like numbers. Other tokens starting
        // with a digit parse as hex after 0x or as decimal, e.g. 0x1f gives 31; anything that
        // fails to parse, such as 12ab or a hex value too large for a signed long, gives null.
        if (tokenizer.ttype == '"')
            return value;
        boolean isDigit = Character.isDigit(value.charAt(0));
        if (isDigit) {
            try {
                long val;
                if (value.startsWith("0x")) //$NON-NLS-1$
                    val = Long.parseLong(value.substring(2),16);
                else 
                    val = Long.parseLong(value,10);
                return new Long(val);
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /**
     * Connects the reader to a new tokenizer.
     */
    public synchronized void setReader(Reader r) {
        // The syntax is rebuilt from scratch: letters, digits, '.', '_' and characters 160-255
        // form words, so 0x1f and free.cnt are single tokens; '"' delimits strings, '#' starts a
        // comment to the end of the line, and every other printable character such as = { } , is a
        // one-character token. Line ends come back as tokens so line can be counted.
        tokenizer = new StreamTokenizer(r);
        
        tokenizer.resetSyntax();
        tokenizer.commentChar('#');
        tokenizer.quoteChar('\"');
        tokenizer.eolIsSignificant(true);
        tokenizer.wordChars('a', 'z');
        tokenizer.wordChars('A', 'Z');
        tokenizer.wordChars('0', '9');
        tokenizer.wordChars(160, 255);
        tokenizer.wordChars('.', '.');
        tokenizer.wordChars('_', '_');
        tokenizer.whitespaceChars(0, 32);
        
        tokenizer.lowerCaseMode(false);        
    }

    /**
     * Tokenizer of this parser. Useful for checking current line, column.
     */
    protected StreamTokenizer getTokenizer() {
        return tokenizer;
    }
    /**
     * Data object being processed
     */
    protected DataObject getDataObject() {
        return current;
    }
    /**
     * Process an event file.
     * @param file
     */
    @Override
    public void processFile(String file) throws IOException, EventParserException {
        Reader fileReader = new FileReader(file);
        try {
            processReader(fileReader);
        }
        finally {
            fileReader.close();
        }
    }
    /**
     * Runs the whole reader to its end on the calling thread; the state stack and line count carry
     * over from any earlier input.
     */
    public void processReader(Reader reader) throws IOException, EventParserException {
        Reader br = new BufferedReader(reader);
        
        setReader(br);
        while(processToken());        
        //last flush is not triggered by next record which would be E in this case.
        flush();
    }

    /**
     * Never reset once set.
     */
    public boolean isEndOfStream() {
        return streamEnd;
    }

	public int getLine() {
		return line;
	}
    
}
