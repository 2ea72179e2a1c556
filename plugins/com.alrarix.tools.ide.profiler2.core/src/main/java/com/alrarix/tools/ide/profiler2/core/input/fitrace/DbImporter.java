/*
 * Turns instrumented call events (enter, exit, or a complete call with a duration) plus
 * statistical samples and call arcs into records in a ProfDb. Each thread id owns a stack of
 * AggrRecord frames, whose bottom may be a placeholder root with no caller location. An enter
 * merges a new frame under the current top and pushes the result; an exit pops a frame and merges
 * it into the new top. A per-CPU table of the last seen thread drives context switches, which
 * pause the duration clock of every frame of the outgoing thread and restart it for the incoming
 * one. record passes every time through recordTimes before any stack work, and inputFinished runs
 * finish before saving the session data.
 */
package com.alrarix.tools.ide.profiler2.core.input.fitrace;

import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.CallPair;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.PTableItem;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterEventListener;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterInstr;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.input.LocationResolver;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawCallArc;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawSample;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Imports profiling data into a profiler database.
 * The class records information about calls between functions 
 * and statistical samples. Calls and samples for each thread are aggregated separately 
 */ 
public class DbImporter implements IProfilerImporter, IProfilerImporterInstr, IProfilerImporterSampling  
{
	private ProfDb db;
	private LocationResolver res;
	private boolean started = false;
	private PrintStream log;
	/**
	 * Per-thread frame stacks indexed by thread id; getStack grows the array and creates stacks on
	 * demand.
	 */
	private Stack[] current = new Stack[10];
	/**
	 * Thread last seen on each CPU, indexed by cpu, so cpu must be 0 to 7; the value 0 means no
	 * thread has been seen on that CPU yet.
	 */
	private int[] activeThread = new int[8];
	private Location dumpAddr;
	private Location startThreadAddr;
	/**
	 * lasttime is the last time after the offset was added, timebase the sum of offsets added so
	 * far, and firsttime the first raw time, used as the origin of the logged offsets.
	 */
	private long lasttime, timebase, firsttime;
	private IQSession session;
	private HashMap threadNames = new HashMap();
	private boolean cpuprof = true;
	private long samplingRate;
	
	public DbImporter(IQSession session, ProfDb db, LocationResolver res) {
		this.db = db;
		this.res = res;
		this.session = session;
	}
	
	public LocationResolver getResolver(){
		return res;
	}

	/**
	 * Reuses the database the session manager holds for the session, creating one only when getDb
	 * returns null.
	 */
	public static DbImporter createDbImporter(IQSession session, IAddressResolver ares)
	{
		ProfDb db = ProfilerSessionManager.getInstance().getDb( session );
		if (db == null) {
			db = ProfilerSessionManager.getInstance().initDb( session );
		}
		return new DbImporter(session,db,new LocationResolver(db, ares,true));
	}
	
	/**
	 * With no session, inputFinished skips saving the session data.
	 */
	public static DbImporter createDbImporter(ProfDb db, IAddressResolver ares)
	{
		return new DbImporter(null,db,new LocationResolver(db, ares,true));
	}
	
	@Override
	public void setCycles(long cyc) {
		db.setCyc_per_sec(cyc);
	}
	
	@Override
	public void setCpuProfiling(boolean cpuprof){
		this.cpuprof = cpuprof;
		// Data type 0 marks CPU profiling and 1 anything else; with it off, record maps every
		// event to CPU 0 and recordTimes skips the time base correction.
		db.setDataType( cpuprof ? 0 : 1);
	}
	
	@Override
	public void setLogStream(PrintStream log) {
		this.log = log;
	}

	@Override
	public PrintStream getLogStream() {
		return this.log;
	}

	public AggrRecord record(boolean enter, long fromAddr, long toAddr, int tid, long time, int cpu)
	{
		// true becomes kind 1 and false kind 2, with no duration, so this overload never produces
		// a complete call.
		return record(enter?1:2, fromAddr, toAddr,  tid, time, cpu, 0);
	}
	
	/**
	 * Records a call event: 1 is an enter, 2 is an exit, anything else is a
	 * complete call with the given duration.
	 */
	@Override
	public AggrRecord record(int enter, long fromAddr, long toAddr, int tid, long time1, int cpu, long diff) 
	{
		// The time is adjusted first, so the stacks, the durations and the log all work on the
		// corrected time line.
		long time= recordTimes(time1);
		
		if (!cpuprof) {
			cpu = 0;
		}
		
		// The caller side resolves as a sample location and the callee as a symbol location; exits
		// later find their frame by comparing these Location objects by reference.
		Location fromLoc = res.getSampleLocation(fromAddr);
		Location toLoc = res.getSymbolLocation(toAddr);
		
		if(enter == 1)
			return processEnter(fromLoc,toLoc,tid,time, cpu);
		else if(enter == 2)
			return processExit(fromLoc,toLoc,tid,time, cpu);
		// both ends resolve to the called symbol when the addresses are equal
		if(fromAddr == toAddr)
		{
			 fromLoc = res.getSymbolLocation(toAddr);
			 toLoc = res.getSymbolLocation(toAddr);	
		}
		// Any kind other than 1 or 2, for example 3, becomes one closed frame that is never
		// pushed, with diff added as its duration.
		return processEnEx(fromLoc,toLoc,tid,time, cpu,diff);
	}

	/**
	 * For x from 1 to 2^32, returns the smallest power of two not below x. For example, 5 becomes
	 * 4 after the decrement, 7 after the shifts and 8 after the increment. An input of 0 gives 1,
	 * and any result above 2^32 is cut to 2^32.
	 */
	long roundUpToNextPowerOfTwo(long x)
	{
	    long n = x;
	    if(n == 0)
	        return 1;
	    
		// Decrementing first keeps an exact power of two, such as 8, from being doubled to 16.
		n--;
	    n |= n >> 1;   // Divide by 2^k for consecutive doublings of k up to 32,
	    n |= n >> 2;   // and then or the results.
	    n |= n >> 4;
	    n |= n >> 8;
	    n |= n >> 16;
	    n++;           // next power of two, capped at 2^32
	    if(n > 0x100000000L)
	    	n =0x100000000L;
	    return n;
	}
	
	/**
	 * mergeRecord on the current top returns either the new frame itself or another record it was
	 * merged into, and whichever comes back is pushed as the thread's new top.
	 */
	private AggrRecord processEnter(Location fromLoc, Location toLoc, int tid, long time, int cpu) {
		// The switch must run first, so that the outgoing thread's frames are charged up to this
		// time before this thread's frames restart.
		contextSwitch(tid, time, cpu);
		AggrRecord recN;
		AggrRecord rec;
		Function tofunc = getFunc(toLoc);
		recN = new AggrRecord(time, fromLoc,tofunc, tid);
		recN.setCpu(cpu);
		recN.setClosed(false);
		recN.setCount(1);
		
		AggrRecord par = findParent(fromLoc, tid, time);
		
		rec = par.mergeRecord(recN);
		
		// a new record is added to the database only if it was not merged
		// into an existing one
		if(recN == rec){
			db.add(rec);
		}
		
		pushCurrentForThread(tid,rec);
					
		// The pushed record must hang under the frame it was offered to; any other parent throws
		// IllegalStateException.
		if(rec.getParent() != par)
		{
			throw new IllegalStateException();
		}
	    if(log != null)
	    {
	    	logRecord(1,fromLoc,toLoc,tid,time,rec);
	    }
	    return rec;
	}
	
	/**
	 * Built and merged like an enter, but the frame is closed at once with the given duration and
	 * never pushed, so later events on the thread keep the same parent.
	 */
	private AggrRecord processEnEx(Location fromLoc, Location toLoc, int tid, long time, int cpu, long duration){
		contextSwitch( tid, time, cpu );
		Function tofunc = getFunc(toLoc);
		AggrRecord recN = new AggrRecord(time, fromLoc, tofunc, tid);
		recN.setCpu(cpu);
		recN.setClosed(false);
		recN.setCount(1);
		
		AggrRecord par = findParent(fromLoc, tid, time);
		AggrRecord rec= par.mergeRecord(recN);
		if(recN == rec)
		{
			db.add(rec);
		}
		rec.appendDuration(duration);
		rec.setClosed(true);
		if(rec.getParent() != par)
		{
			throw new IllegalStateException();
		}
		if(log != null)
	    {
	    	logRecord(3,fromLoc,toLoc,tid,time,rec);
	    }
		return rec;
	}

	/**
	 * Closes the frame whose caller is fromLoc, exiting deeper frames first when needed. Returns
	 * null when the top frame has a caller and no frame on the stack has this one.
	 */
	private AggrRecord processExit(Location fromLoc, Location toLoc, int tid,
			long time, int cpu) {
		
		contextSwitch( tid, time, cpu );
		AggrRecord par;
		AggrRecord rec = findCurrent(fromLoc,tid,time);
		
		if(rec == null)
		{
			if(log != null)
		    {
				log.println("#exit record is skipped");
		    }
			return null;
		}
		
		rec.setCpu(cpu);
		
		boolean repair = false;
// we set the from and count parameters right in the existing record		
		if(rec.getFrom() == null)
		{
			if(toLoc != null)
			{
				rec.setFrom( fromLoc );
				Function tofunc = getFunc(toLoc);
				rec.setToFunc( tofunc );
			}
			rec.setCount(1);
			repair = true;
		}
		
		popCurrentForThread(tid);
		
		// A last enter time of -1 means the thread is paused and its time was already charged in
		// suspendThread, so nothing more is added.
		long enter = rec.getLastEnterTime();
		long dur = enter != -1? time-enter: 0;
		rec.appendDuration(dur);
		rec.setClosed(true);

		// The parent is looked up after the pop; if the stack is now empty, a new placeholder is
		// pushed, timed at this frame's enter time.
		par = getCurrentForThreadAlways(tid, rec.getEnterTime());
		AggrRecord merged = par.mergeRecord(rec);

		// Only a repaired placeholder still needs adding, since a frame pushed by processEnter was
		// already added or merged there.
		if(merged == rec && repair){
			db.add(rec);
		}
		
	   	if(log != null)
	   	{
	   		logRecord(2,fromLoc,toLoc,tid,time,rec);
	   	}
	   	return rec;
	}

	/**
	 * Frames gain time only while their thread runs on the CPU: when the thread on a CPU changes,
	 * the old thread's frames stop at time and the new thread's frames restart from it.
	 */
	private void contextSwitch(int tid, long time, int cpu){
		int activeTid = activeThread[cpu];
		if(activeTid == tid) // the same thread, do nothing
			return;
		if(activeTid == 0) { // no scheduling in data, the stored thread
							// here is a marker
			activeThread[cpu] = tid;
			return;
		}
		//contxt switch
		if(log != null) {
			log.println("--> switch [" + tid + "] at " + time + " on " +
						cpu);
		}
		// For example, with thread 5 on CPU 1 whose frames last started at 100 and thread 7
		// arriving at 150, each frame of thread 5 gains 50 and is marked paused, and each paused
		// frame of thread 7 restarts at 150.
		suspendThread( activeTid, time, cpu );
		activeThread[cpu] = tid;
		resumeThread(tid, time, cpu);
	}

	/**
	 * Adds the elapsed time to every frame on the stack, not just the top, then marks each as
	 * paused with -1.
	 */
	private void suspendThread(int tid, long time, int cpu) {
		Stack stack = getStack( tid );
		if(stack == null)
			return;
		Iterator iterator;
		for(iterator = stack.iterator(); iterator.hasNext();){
			AggrRecord rec = (AggrRecord) iterator.next();
			long enter = rec.getLastEnterTime();
			long dur = enter != -1? time-enter: 0;
			rec.appendDuration(dur);
			rec.setLastEnterTime(-1);	
		}
		
	}

	/**
	 * Only paused frames restart, so a frame that is already running keeps its earlier last enter
	 * time.
	 */
	private void resumeThread(int tid, long time, int cpu) {
		Stack stack = getStack( tid );
		if(stack == null)
			return;
		Iterator iterator;
		for(iterator = stack.iterator(); iterator.hasNext();){
			AggrRecord rec = (AggrRecord) iterator.next();
			
			long enter = rec.getLastEnterTime();
			if(enter == -1)
			{
			rec.setLastEnterTime(time);
			}
		}
		
	}

	/**
	 * The parent is the top of the thread's stack, or a new placeholder root at time when the
	 * stack is empty.
	 */
	private AggrRecord findParent(Location fromLoc, int tid, long time)
	{
		return getCurrentForThreadAlways(tid, time);
	}

	/**
	 * The top is returned when it is a placeholder or its caller is fromLoc by reference.
	 * Otherwise, if a deeper frame has that caller, each frame above it is exited at the same time
	 * through processExit, whose own lookup matches the top at once. With no such frame, the
	 * result is null.
	 */
	private AggrRecord findCurrent(Location fromLoc, int tid, long time)
	{
		AggrRecord rec = getCurrentForThreadAlways( tid, time );
		if(rec.getFrom() == null || rec.getFrom() == fromLoc)
			return rec;
		
		Iterator iterator;
		boolean found = false;
		// The stack iterator walks from top to bottom.
		for(iterator = getStackIterator(tid);iterator.hasNext();)
		{
			AggrRecord cur =  (AggrRecord)iterator.next();
			if(cur.getFrom() == fromLoc)
			{
				found = true;
				break;
			}
		}
		
		if(! found)  // exit does not belong to current stack
			return null;
		
		// Unwinding also stops at an empty stack or at a placeholder, and the final lookup then
		// returns that placeholder or a new one.
		while(rec.getFrom() != fromLoc){
			processExit(rec.getFrom(), rec.getTo(), tid, time, rec.getCpu());
			rec = getCurrentForThread(tid);
			if( rec == null || rec.getFrom() == null){
				break;
			}
		}
		rec = getCurrentForThreadAlways( tid, time );
		return rec;
	}

	/**
	 * Maps the recorded time onto a continuous time line. When, in CPU
	 * profiling, the time falls back by more than 0x7fff against the last
	 * recorded time, the time base is advanced by the next power of two of the
	 * elapsed span, and the base is added to every recorded time.
	 */
	private long recordTimes(long time)
	{
		if(!started)
		{
			// The first raw time is stored as "timestamp" and kept as the origin of the logged
			// offsets.
			started = true;
			firsttime = time;
			db.getProperyTable().set("timestamp", time);
		}
		if(time != lasttime)
		{
			// Example: with lasttime 0x10000, timebase 0 and a new time of 0x100, the fall back is
			// 0xFF00, above 0x7fff, so timebase grows by the next power of two of 0x10000, which
			// is 0x10000, and the time becomes 0x10100.
			if( cpuprof  && lasttime - timebase - time > 0x7fff )
			{
				long base = roundUpToNextPowerOfTwo(lasttime - timebase);
				timebase += base;
			}
			time += timebase;
			
			lasttime = time;
			db.getProperyTable().set("last_time", lasttime);
		}
		return time;
	}
	
	/**
	 * count carries the event time, logged together with its offset from the first raw time; kinds
	 * other than 1 also print the frame's count and total duration.
	 */
	private void logRecord(int enter,Location fromLoc, Location toLoc, int tid, long count, AggrRecord rec) 
	{
		if (log == null) {
			return;
		}
		String prefix = "[" + tid + "] ";
		String fromStr = fromLoc.getFunction().getName();
		String toStr = toLoc.getFunction().getName();
		if (enter == 1)	{
			log.println(prefix+"-> "+fromStr+" => "+toStr+" ("+getLocation(fromLoc, toLoc)+") "
									+count+" at +"+(count-firsttime));
		} 
		else{
			log.println(prefix+(enter == 2?"<- ":"<-> ")+fromStr+" => "+toStr+" ("+getLocation(fromLoc, toLoc)+") "
									+count+" at +"+(count-firsttime)+"{"+rec.getCount()+"/"+rec.getDuration()+"}");
		}
	}
	
	/**
	 * Line -1 marks a location without a source line, so only the two addresses are printed;
	 * otherwise the file's base name and line come first.
	 */
	private String getLocation(Location fromLoc, Location toLoc){
		if (fromLoc.getLine() == -1) {
			return fromLoc.getAddrHex() + "->" + toLoc.getAddrHex();
		}
		return new File(fromLoc.getFilename()).getName() + ":"
					+ fromLoc.getLine() + " - " + fromLoc.getAddrHex() + "->" + toLoc.getAddrHex();
	}

	/**
	 * Closes everything still open at the last adjusted time. For each thread, every frame above
	 * the bottom one is exited through processExit on CPU 0, and the bottom frame is popped and
	 * charged with its remaining running time.
	 */
	public void finish()
	{
		AggrRecord rec;
		AggrRecord frame;
		for(int tid = 0; tid < current.length; tid++)
		{
			Stack<AggrRecord> stack = getStack( tid );
			while(stack.size() > 1){
				frame = stack.peek();
				if(!frame.isClosed()){
					processExit(frame.getFrom(), frame.getTo(), tid, lasttime, 0);
				}
			}
			
			if(stack.size() == 1)
			{
				rec = (AggrRecord)popCurrentForThread( tid );
				rec.appendDuration(rec.getLastEnterTime() != -1 ? lasttime - rec.getLastEnterTime() : 0);
			}
		}
		

	}

	private AggrRecord getCurrentForThread(int tid) {
		Stack stack = getStack( tid );
		if(stack.isEmpty())
			return null;
		return (AggrRecord)stack.peek();
	}

	/**
	 * Never returns null: an empty stack gets a placeholder root with no caller or callee, timed
	 * at timestamp, which then stays at the bottom.
	 */
	private AggrRecord getCurrentForThreadAlways(int tid, long timestamp) {
		AggrRecord rec = getCurrentForThread( tid );
		if(rec == null)
		{
			// placeholder root record for the thread
			rec = new AggrRecord( timestamp, null, null, tid);
			pushCurrentForThread(tid, rec);
		}
		return rec;
	}

	/**
	 * Pops without a check, so an empty stack throws EmptyStackException; every caller pops only
	 * after a lookup or size check has ensured a frame is there.
	 */
	private PTableItem popCurrentForThread(int tid)
	{
		return (PTableItem)getStack(tid).pop();
	}

	/**
	 * Iterates a Stack from its last element, the top, down to the bottom, without copying it;
	 * remove deletes the element last returned by next.
	 */
	static class StackIterator implements Iterator
	{
		int index;
		Stack stack;
		public StackIterator(Stack stack)
		{
			index = stack.size();
			this.stack = stack;
		}

		@Override
		public boolean hasNext()
		{
			if(index > 0)
				return true;
			return false;
		}

		@Override
		public Object next()
		{
			index--;
			return stack.get(index);
		}

		@Override
		public void remove()
		{
			stack.remove(index);
		}
	}
	
	private Iterator getStackIterator(int tid)
	{
		return new StackIterator(getStack(tid));
	}
	
	/**
	 * Growth example: with 10 slots and tid 25, the array becomes max(21, 26) = 26 long; a
	 * negative tid throws.
	 */
	private Stack getStack(int tid) {
		if(tid >= current.length)
		{
			Stack[] oldcurrent = current;
			current = new Stack[Math.max(current.length*2+1,tid+1)];
			System.arraycopy(oldcurrent,0,current,0,oldcurrent.length);
		}
		if(current[tid] == null)
			current[tid] = new Stack();
		
		return current[tid];
	}

	private void pushCurrentForThread(int tid, PTableItem rec) {
		getStack(tid).push(rec);
	}
	
	private Function getFunc(Location loc)
	{
		return loc.getFunction();
	}

	@Override
	public void setDumpAddr(Long addr) {
		// Only the first call takes effect; the function at the address is renamed "__prof", and
		// the raw address is stored under the same key.
		if(dumpAddr != null)
			return;
		Location loc = res.getSymbolLocation(addr.longValue());
		dumpAddr = loc;
		dumpAddr.getFunction().setName("__prof");
		db.getProperyTable().set("__prof", addr.longValue());
	}

	@Override
	public void setThreadStartAddr(Long addr) {
		// Same first-call-only rule as setDumpAddr, with the name and key "__start_thread".
		if(startThreadAddr != null)
			return;
		Location loc = res.getSymbolLocation(addr.longValue());
		startThreadAddr = loc;
		startThreadAddr.getFunction().setName("__start_thread");
		db.getProperyTable().set("__start_thread", addr.longValue());
	}

	/* ---------------------------- not used functionality -----------------------------------*/	
	@Override
	public void setStatus(IStatus status) {
		// not used
	}

	@Override
	public void addEventListener(IProfilerImporterEventListener l) {
		// not used
	}
	
	@Override
	public void removeEventListener(IProfilerImporterEventListener l) {
		// not used
	}

	/* ---------------------------- end of not used functionality ----------------------------*/	
 
	@Override
	public IStatus getStatus() {
		return Status.OK_STATUS;
	}

	@Override
	public void inputFinished() {
		// finish runs before saving, so that the frames still open are closed and their durations
		// added.
		finish();
		if( session != null ){
			try{
				ProfilerSessionManager.getInstance().saveSessionData( session );
			}catch( IOException e ){
				Activator.getDefault().log( e );
			}
		}
	}

	@Override
	public IQSession getSession() {
		return session;
	}

	@Override
	public void setThreadName( int id, String name ) { 
		threadNames.put( Integer.valueOf( id ) , name );
		// The name is also stored in the database property table under "thread_" followed by the
		// id, for example "thread_3".
		db.getProperyTable().set("thread_"+id, name);
	}

	@Override
	public void addSamples( RawSample[] samples ) {
		if(samples == null || samples.length == 0)
			return;
		// Holds the samples collection's lock for the whole batch, so that batches arriving
		// concurrently are not interleaved, and adds one Sample per raw entry.
		synchronized (db.getSamples()){
			for (int i = 0; i < samples.length; i++) {
				RawSample rawSample = samples[i];
				Location loc = res.getSampleLocation( rawSample.getAddress() );
				Sample sample = new Sample(rawSample.getCount(), loc, rawSample.getTid());
				db.getSamples().addOrUpdate( sample );			
			}
		}
	}

	@Override
	public void addArcs( RawCallArc[] arcs ) {
		if(arcs == null || arcs.length == 0)
			return;
		// Under the call pair collection's lock, the caller address resolves as a return location
		// and the callee as a symbol location.
		synchronized (db.getCallpairs()){
			for (int i = 0; i < arcs.length; i++) {
				RawCallArc arc = arcs[i];
				Location from = res.getReturnLocation( arc.getFrom() );
				Location self = res.getSymbolLocation( arc.getSelf() );
				CallPair pair = new CallPair(from, self, arc.getCount(), arc.getTid());
				db.getCallpairs().addOrUpdate( pair );
			}
		}
	}

	@Override
	public void setSamplingRate(long rate) {
		samplingRate = rate;
		// The rate is kept locally for getSamplingRate and also passed to the database.
		db.setSampingRate( samplingRate );
	}

	@Override
	public long getSamplingRate() {
		return samplingRate;
	} 
	
}
