/*
 * Collects profiling data for one target process and routes it, by address, to per-binary
 * ProfilerComponent objects. start picks an input: a target agent reading the live process's
 * memory mappings, or a parser over gmon files. It runs that input on a producer thread that calls
 * addSamples, addArcs, addProfilerParams and update. A daemon ContentNotifier thread, woken by
 * update, asks every component to check its listeners. The profiler keeps a caller/callee map and
 * per-thread sample counts, and forwards component deltas to its own content listeners; start must
 * come before input is consumed, and dispose ends the profiler.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerArc;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerListener;
import com.alrarix.tools.ide.profiler.core.IProfilerModule;
import com.alrarix.tools.ide.profiler.core.IProfilerSymbol;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;
import com.alrarix.tools.ide.profiler.core.ProfilerEvent;
import com.alrarix.tools.ide.profiler.core.ProfilerPlugin;
import com.alrarix.tools.ide.profiler.core.ProfilerTargetInfo;
import com.alrarix.tools.utils.ListenerList;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoMmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

public class Profiler extends AProfilerComponent implements IProfiler,
        IProfilerInput, IProfilerContentListener {
	/**
	 * Lifecycle values stored in profilerState; only the fire methods change it, and it starts as
	 * stopped.
	 */
	private static final int PROFILER_STARTED = 0;

	private static final int PROFILER_STOPPED = 1;

	private static final int PROFILER_DISPOSED = 2;

	private final IProfilerTarget fTarget;

	private final ProfilerTargetInfo fInfo;

	/**
	 * The component for the main executable, created by start and used as the source of the
	 * address factory for components that have no local file.
	 */
	ProfilerComponent exeComponent = null;

	/**
	 * Created at most once, by newComponent, and only when bit 4 of the info flags is set;
	 * addresses that match no mapping go to it.
	 */
	private ProfilerComponent fUnknownComponent;

	/**
	 * Lookups and snapshots lock this list itself; ContentNotifier copies it under that lock
	 * before calling out to components.
	 */
	ArrayList fComponents = new ArrayList(1);

	/**
	 * Maps an arc endpoint (from or self) to the arcs that call it and that it calls;
	 * getFunctionCallers and getFunctionsCalled look it up with an IAddress.
	 */
	private HashMap fFunctionHierarchy = new HashMap(100, 0.5f);

	/**
	 * Sum of the counts added to components; samples attributed to the _mcount symbol are kept out
	 * of it.
	 */
	private int totalCounts = 0;

	/**
	 * Stays 0 until the input reports a "sample_rate" parameter.
	 */
	private int profRate = 0;

	private ListenerList eventListeners = new ListenerList(2);

	private GmonParser gmon;

	private Thread producerThread;

	/**
	 * addSamples and addArcs check this on each record, so stop makes them drop the rest of a
	 * batch.
	 */
	private boolean profilerRunning = false;

	private int profilerState = PROFILER_STOPPED;

	private ContentNotifier contentNotifier;

	private LibFinder fLibFinder;

	private TargetServiceSysInfo targetSysInfo;

	/**
	 * The first symbol whose name contains "_mcount"; its samples count as profiling overhead and
	 * go to fOverHead instead of the normal totals.
	 */
	private IProfilerSymbol _mcountSym = null;

	private ProfilerSample fOverHead = null;

	/**
	 * Guarded by this profiler's monitor, shared by updateThreadInfo and getThreadInfo.
	 */
	private ArrayList fThreads = new ArrayList(1);

	public Profiler(IProfilerTarget target, ProfilerTargetInfo info) {
		this.fInfo = info;
		this.fTarget = target;
	}

	public ProfilerTargetInfo getInfo() {
		return fInfo;
	}

	public IProfilerTarget getTarget() {
		return fTarget;
	}

	public String getName() {
		return getLabel();
	}

	/**
	 * Coalescing wake-up thread: several notifyData calls made before it runs lead to a single
	 * checkListeners pass over all components.
	 */
	private static class ContentNotifier extends Thread {
		final Profiler profiler;

		private boolean dataReady;

		ContentNotifier(Profiler profiler, String name) {
			super(name);
			this.profiler = profiler;
			this.dataReady = false;
		}

		public synchronized void notifyData() {
			// Setting the flag before notify means a notification sent while the thread is busy is
			// not lost; it is seen at the next wait check.
			dataReady = true;
			this.notify();
		}

		public void run() {
			while (!interrupted()) {
				try {
					synchronized (this) {
						// Looping on the flag guards against spurious wakeups; an interrupt while
						// waiting ends the thread.
						while (!dataReady)
							wait();
						dataReady = false;
					}
				} catch (InterruptedException e) {
					return;
				}

				ProfilerComponent[] components;
				// Components are copied under the list lock and called outside it, so
				// checkListeners never runs while fComponents is locked.
				synchronized (profiler.fComponents) {
					components = (ProfilerComponent[]) profiler.fComponents
							.toArray(
									components = new ProfilerComponent[profiler.fComponents
											.size()]);
				}
				for (int i = 0; i < components.length; i++)
					components[i].checkListeners();
			}
		}
	}

	public void start(IProgressMonitor monitor) throws CoreException {
		// A second start while running does nothing.
		if (profilerRunning)
			return;

		Runnable input = null;
		monitor.beginTask("QNX Application Profiler...", 100);
		monitor.worked(10);
		IPath filePath = fInfo.getExecutable();
		if (exeComponent == null) {
			try {
				monitor.subTask("Reading symbol information...");
				if (!fInfo.isFile()) {
					// Target Access case
					ProfilerComponent component = null;
					String remoteExeName = null;
					if (fInfo.getRemoteExecutable() == null) {
						// Placeholder name; it is replaced by the name of the first ELF code
						// mapping below.
						remoteExeName = fInfo.getExecutable().lastSegment()
								.toString();
					} else
						remoteExeName = fInfo.getRemoteExecutable()
								.lastSegment().toString();

					targetSysInfo = new TargetServiceSysInfo(fInfo
							.getQConnDescriptor());
					SystemInfoMmap maps[] = targetSysInfo.getProcessMmaps(fInfo
							.getPid());
					// The first ELF code mapping becomes the executable component and sets up
					// LibFinder with its CPU and byte order; later mappings of type 5 that are ELF
					// code become library components, but only when LibFinder finds a local file.
					for (int i = 0; i < maps.length; i++) {
						if (exeComponent == null
								&& QNXMMap.isELFCode(maps[i].flags)) {
							remoteExeName = new Path(maps[i].name)
									.lastSegment().toString();
							SystemInfoMmap[] componentMaps = getComponentMappings(
									maps, remoteExeName);
							exeComponent = new ProfilerComponent(this,
									1,
									filePath.lastSegment(), filePath,
									(fInfo.getFlags() & 1) == 1,
									componentMaps);
							IBinaryExecutable binary = exeComponent.getBinary();
							fLibFinder = new LibFinder(fInfo.getProject(),
									fInfo.getLibSearchPaths(), binary.getCPU(),
									binary.isLittleEndian());

							component = exeComponent;
						} else if (exeComponent != null
								&& QNXMMap.getType(maps[i].flags) == 5
								&& QNXMMap.isELFCode(maps[i].flags)) {
							File lib = fLibFinder.find(maps[i].name);
							if (lib != null) {
								SystemInfoMmap[] componentMaps = getComponentMappings(
										maps, maps[i].name);
								component = new ProfilerComponent(
										this,
										2,
										maps[i].name,
										(lib != null ? new Path(lib.getAbsolutePath())
												: null),
										(fInfo.getFlags() & 1) == 1,
										componentMaps);
							}
						}

						// Common logic for executable or shared libs
						if (component != null) {
							// Components are wired to this profiler only when someone already
							// listens; registerContentListener wires the existing ones later
							// otherwise.
							if (!contentListeners.isEmpty())
								component.registerContentListener(this);
							fComponents.add(component);
							component = null;
						}

					}
					// The mappings are read before this check, so a negative pid fails here as an
					// IOException, which is wrapped in a CoreException.
					if (fInfo.getPid() < 0) {
						throw new IOException("No pid");
					}
					PAgentSource pagent = new PAgentSource(fInfo
							.getQConnDescriptor(), fInfo.getPid(), this, fInfo
							.getUpdateRate());
					input = pagent;
				} else {
					// GMON case
					if (gmon == null) {
						fComponents
								.add(exeComponent = new ProfilerComponent(
										this,
										1,
										filePath.lastSegment(),
										filePath,
										(fInfo.getFlags() & 1) == 1,
										null));
						if (!contentListeners.isEmpty())
							exeComponent.registerContentListener(this);
						gmon = new GmonParser(fInfo.getGmonFiles(),
								exeComponent.getBinary().isLittleEndian(), this);
						input = gmon;
					}
				}
			} catch (IOException e) {
				throw new CoreException(new Status(Status.ERROR,
						"com.alrarix.tools.ide.profiler.core", -1, e.getMessage(),
						e));
			}
		}

		monitor.worked(90);
		monitor.subTask("Starting...");

		// The notifier starts before the producer, so the first update call from the input already
		// finds it running.
		contentNotifier = new ContentNotifier(this,
				"Profiler Data Notify Thread");
		contentNotifier.setDaemon(true);
		contentNotifier.start();

		producerThread = new Thread(input, "Profiler Input Thread");
		producerThread.setPriority(Thread.NORM_PRIORITY - 1);
		// Set before the producer starts so its first batch of samples is not dropped by the
		// profilerRunning checks.
		profilerRunning = true;
		producerThread.start();
		fireStart();
		fireEvent(new ProfilerEvent(this, 5));

		monitor.done();
	}

	/**
	 * Called when the input is done: a last notification flushes pending data to listeners, then
	 * the profiler stops.
	 */
	public void finished() {
		contentNotifier.notifyData();
		stop();
	}

	public void dispose() {
		clear();

		fireDispose();
	}

	public void stop() {
		// Only one caller gets past this block; later calls return at once.
		synchronized (this) {
			if (!profilerRunning)
				return;
			profilerRunning = false;
		}

		// stop may run on the producer thread itself (through finished or update), and joining the
		// current thread would wait forever, so the join is skipped then.
		if (Thread.currentThread() != producerThread) {
			producerThread.interrupt();
			try {
				producerThread.join();
			} catch (InterruptedException e) {
			}
		}
		producerThread = null;
		contentNotifier.interrupt();
		contentNotifier = null;

		fireStop();
	}

	private void clear() {
		// Stops first so the producer thread is not adding data while the collections are cleared.
		stop();

		fFunctionHierarchy.clear();

		Iterator list = fComponents.listIterator();
		while (list.hasNext())
			((ProfilerComponent) list.next()).clear();
		fComponents.clear();
		fOverHead = null;
		gmon = null;
	}

	/**
	 * Linear scan: returns the first component whose isInComponent accepts the address, or null.
	 */
	private ProfilerComponent getComponent(IAddress vma) {
		ProfilerComponent pc;
		synchronized (fComponents) {
			Iterator list = fComponents.listIterator();
			while (list.hasNext()) {
				pc = (ProfilerComponent) list.next();
				if (pc.isInComponent(vma)) {
					return pc;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves an address no component covers: it reads the process mappings again and looks for a
	 * type 5 mapping that contains the address. For vaddr 0x1000 and size 0x2000, 0x1000 through
	 * 0x2FFF match and 0x3000 does not. If nothing matches, or reading fails, it falls back to the
	 * unknown component, which may be null.
	 */
	private ProfilerComponent newComponent(IAddress vma) {

		try {
			if (!fInfo.isFile()) {
				SystemInfoMmap[] maps = targetSysInfo.getProcessMmaps(fInfo
						.getPid());
				for (int i = 0; i < maps.length; i++) {
					IAddress vaddr = new Addr32(maps[i].vaddr);
					if ((vma.compareTo(vaddr) >= 0)
							&& (vma.compareTo(vaddr.add(maps[i].size)) < 0)
							&& (QNXMMap.getType(maps[i].flags) == 5)) {
						SystemInfoMmap[] componentMaps = getComponentMappings(
								maps, maps[i].name);
						File lib = fLibFinder.find(maps[i].name);
						ProfilerComponent component;
						// Without a local file, the component gets the executable's address
						// factory in place of a path.
						if (lib != null) {
							component = new ProfilerComponent(
									this,
									2,
									maps[i].name,
									new Path(lib.getAbsolutePath()),
									(fInfo.getFlags() & 1) == 1,
									componentMaps);
						} else {
							component = new ProfilerComponent(
									this,
									2,
									maps[i].name,
									exeComponent.getBinary()
											.getAddressFactory(),
									(fInfo.getFlags() & 1) == 1,
									componentMaps);
						}
						if (!contentListeners.isEmpty())
							component.registerContentListener(this);
						synchronized (fComponents) {
							fComponents.add(component);
						}
						fireEvent(new ProfilerEvent(this, 5));
						return component;
					}
				}
			}

			// Add unknown component if it's our first
			if ((fInfo.getFlags() & 4) == 4
					&& fUnknownComponent == null) {
				synchronized (fComponents) {
					fComponents
							.add(fUnknownComponent = new ProfilerComponent(
									this,
									0,
									null,
									exeComponent.getBinary()
											.getAddressFactory(), false, null));
				}
				fireEvent(new ProfilerEvent(this, 5));
			}
		} catch (IOException e) {
			// Ignore
		}

		// Must be unknown code... OK, that's fine too!
		return fUnknownComponent;
	}

	/**
	 * Keeps the mappings whose basename equals componentName and that have flag 0x400 set; for
	 * example, "/lib/libc.so.2" is compared as "libc.so.2".
	 */
	private SystemInfoMmap[] getComponentMappings(SystemInfoMmap[] maps,
			String componentName) {
		ArrayList result = new ArrayList(maps.length);
		for (int i = 0; i < maps.length; i++) {
			String mmapName;
			int slash = maps[i].name.lastIndexOf('/');
			if (slash != -1) {
				mmapName = maps[i].name.substring(slash + 1);
			} else {
				mmapName = maps[i].name;
			}
			if (mmapName.equals(componentName)
					&& (maps[i].flags & 0x400) == 0x400) {
				result.add(maps[i]);
			}
		}
		return (SystemInfoMmap[]) result.toArray(new SystemInfoMmap[result
				.size()]);
	}

	private void updateThreadInfo(SampleRec sample) {
		// A fresh info is built only to search with; indexOf matches an existing entry only if
		// ProfilerThreadInfo.equals treats two infos with the same tid as equal.
		ProfilerThreadInfo tinfo = new ProfilerThreadInfo(this, sample.getTid());
		int ndx;
		synchronized (this) {
			if ((ndx = fThreads.indexOf(tinfo)) >= 0) {
				tinfo = (ProfilerThreadInfo) fThreads.get(ndx);
				// Existing threads give update deltas and new ones give addition deltas;
				// contentChanged skips thread infos from components, so this is where thread
				// deltas come from.
				addUpdateDeltas(tinfo);
			} else {
				fThreads.add(tinfo);
				addNewDeltas(tinfo);
			}
			tinfo.fSampleCount += sample.getCount();
		}

	}

	/**
	 * Runs on the producer thread. Each sample goes to the component that covers its address,
	 * which is created on demand. Type 0 (the unknown component) is never checked for _mcount.
	 */
	public void addSamples(SampleRec[] samples) {
		for (int i = 0; i < samples.length && profilerRunning; i++) {
			SampleRec sample_rec = samples[i];
			ProfilerComponent component;
			component = getComponent(sample_rec.getAddress());
			if (component == null) {
				component = newComponent(sample_rec.getAddress());
			}

			// Skip samples that belong to no component
			if (component != null) {
				//collect _mcount samples
				if (component.getType() != 0) {
					IProfilerSymbol sym = component.getSymbol(sample_rec
							.getAddress());
					if (sym != null) {
						// Only the first symbol whose name contains "_mcount" is taken; fOverHead
						// is bound to that symbol's component and load address.
						if (_mcountSym == null
								&& sym.getBinarySymbol().getName().indexOf(
										"_mcount") != -1) {
							_mcountSym = sym;
							if (fOverHead == null) {
								fOverHead = new ProfilerFunctionSample(
										component, this, sym.getLoadAddress());
							}
						}

						//update overhead and continue
						if (_mcountSym == sym) {
							fOverHead.updateSample(sample_rec);
							// Overhead samples skip totalCounts, the component histogram and
							// thread counts.
							continue;
						}
					}
				}
				totalCounts += sample_rec.getCount();
				component.addSample(sample_rec);
				updateThreadInfo(sample_rec);
			}
		}
	}

	/**
	 * Endpoints for one function key; each list holds an arc once, compared by equals, at a linear
	 * cost per add.
	 */
	class CallHiearchyData {
		final ArrayList callers = new ArrayList();

		final ArrayList called = new ArrayList();

		void addCaller(Object element) {
			if (!callers.contains(element))
				callers.add(element);
		}

		void addCalled(Object element) {
			if (!called.contains(element))
				called.add(element);
		}
	}

	/**
	 * The owning component is found from the arc's self address. A null arc from addArc skips the
	 * record, and the hierarchy is left as it was.
	 */
	public void addArcs(ArcRec[] arcs) {
		for (int i = 0; i < arcs.length && profilerRunning; i++) {
			ArcRec arc_rec = arcs[i];
			ProfilerComponent component;
			component = getComponent(arc_rec.getSelf());
			if (component == null) {
				component = newComponent(arc_rec.getSelf());
			}
			if (component == null)
				continue;

			IProfilerArc arc = component.addArc(arc_rec);
			if (arc == null)
				continue;

			synchronized (fFunctionHierarchy) {
				// The arc is stored as a callee under its from key and as a caller under its self
				// key, so getFunctionCallers(x) returns arcs whose self is x.
				Object key = arc.from();
				CallHiearchyData hdata = (CallHiearchyData) fFunctionHierarchy
						.get(key);
				if (hdata == null) {
					hdata = new CallHiearchyData();
					fFunctionHierarchy.put(key, hdata);
				}
				hdata.addCalled(arc);

				key = arc.self();
				hdata = (CallHiearchyData) fFunctionHierarchy.get(key);
				if (hdata == null) {
					hdata = new CallHiearchyData();
					fFunctionHierarchy.put(key, hdata);
				}
				hdata.addCaller(arc);
			}

			component.addCall(arc_rec);
		}
	}

	public void addProfilerParams(String name, String value) {
		if (name.equals("sample_rate")) {
			// Integer.parseInt throws NumberFormatException on a non-numeric value, and that
			// exception reaches the input thread.
			profRate = Integer.parseInt(value);
		}
	}

	/**
	 * Called by the input after each batch; the thrown InterruptedException tells it that the
	 * profiler has stopped.
	 */
	public void update() throws InterruptedException {
		contentNotifier.notifyData();

		if (!profilerRunning)
			throw new InterruptedException();
	}

	public void reportException(Exception e) {
		ProfilerPlugin
				.getDefault()
				.getLog()
				.log(
						new Status(Status.ERROR,
								ProfilerPlugin.getUniqueIdentifier(),
								Status.ERROR, e.toString(), e));
	}

	public void sampleOverflow() {
	}

	/**
	 * Stops at the first component that is out of sync; with no components it returns true.
	 */
	public boolean IsInSync() {
		boolean inSync = true;
		synchronized (fComponents) {
			Iterator list = fComponents.listIterator();
			ProfilerComponent pc;
			while (inSync && list.hasNext()) {
				pc = (ProfilerComponent) list.next();
				inSync = pc.IsInSync();
			}
		}
		return inSync;
	}

	/**
	 * Snapshot copy, so callers may iterate it while the list changes.
	 */
	public IProfilerComponent[] getComponents() {
		synchronized (fComponents) {
			return (IProfilerComponent[]) fComponents
					.toArray(new IProfilerComponent[0]);
		}
	}

	public IProfilerArc[] getFunctionCallers(IAddress address) {
		synchronized (fFunctionHierarchy) {
			CallHiearchyData hdata = (CallHiearchyData) fFunctionHierarchy
					.get(address);
			if (hdata != null) {
				return (IProfilerArc[]) hdata.callers
						.toArray(new IProfilerArc[0]);
			}
		}
		return new IProfilerArc[0];
	}

	public IProfilerArc[] getFunctionsCalled(IAddress address) {
		synchronized (fFunctionHierarchy) {
			CallHiearchyData hdata = (CallHiearchyData) fFunctionHierarchy
					.get(address);
			if (hdata != null) {
				return (IProfilerArc[]) hdata.called.toArray(new IProfilerArc[0]);
			}
		}
		return new IProfilerArc[0];
	}

	public int getSampleCountTotal() {
		return totalCounts;
	}

	public int getSampleRate() {
		return profRate;
	}

	public void addEventListener(IProfilerListener listener) {
		eventListeners.add(listener);
	}

	public void removeEventListener(IProfilerListener listener) {
		eventListeners.remove(listener);
	}

	public String getLabel() {
		try {
			return fTarget.getName();
		} catch (DebugException e) {
			return "";
		}
	}

	public int getType() {
		return 4;
	}

	public IProfilerSymbol getSymbol(IAddress address) {
		IProfilerComponent component = getComponent(address);
		return component == null ? null : component.getSymbol(address);
	}

	public IProfilerFunctionSample getSample(IAddress address) {
		IProfilerComponent component = getComponent(address);
		return component == null ? null : component.getSample(address);
	}

	public void resetIncrementalCounts() {
		synchronized (fComponents) {
			Iterator list = fComponents.listIterator();
			while (list.hasNext()) {
				ProfilerComponent pc = (ProfilerComponent) list.next();
				pc.resetIncrementalCounts();
			}
		}
	}

	private static Class cachedThreadInfoClass;

	private static Class cachedArcClass;

	private static Class cachedModuleClass;

	private static Class cachedFunctionSampleClass;

	public IProfilerThreadInfo[] getThreadInfo(IProfilerContentListener listener) {
		// The interface class is resolved by name once and cached in a static field; if two
		// threads race, both resolve the same class.
		Class c = cachedThreadInfoClass;
		if (c == null) {
			try {
				c = Class
						.forName("com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedThreadInfoClass = c;
		}
		// The element type is passed to the base class's resetListener before the snapshot is
		// taken.
		resetListener(listener, c);

		synchronized (this) {
			return (IProfilerThreadInfo[]) fThreads
					.toArray(new IProfilerThreadInfo[0]);
		}
	}

	public IProfilerArc[] getFunctionArcs(IProfilerContentListener listener) {
		ArrayList tmpArray = new ArrayList();
		Class c = cachedArcClass;
		if (c == null) {
			try {
				c = Class
						.forName("com.alrarix.tools.ide.profiler.core.IProfilerArc");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedArcClass = c;
		}
		resetListener(listener, c);
		synchronized (fComponents) {
			Iterator list = fComponents.listIterator();
			while (list.hasNext()) {
				ProfilerComponent pc = (ProfilerComponent) list.next();
				// Each component is queried with this profiler as the listener, and the results
				// are merged into one array.
				IProfilerArc[] arcs = pc.getFunctionArcs(this);
				tmpArray.addAll(Arrays.asList(arcs));
			}
		}
		return (IProfilerArc[]) tmpArray
				.toArray(new IProfilerArc[tmpArray.size()]);
	}

	public IProfilerModule[] getModules(IProfilerContentListener listener) {
		ArrayList tmpArray = new ArrayList();
		Class c = cachedModuleClass;
		if (c == null) {
			try {
				c = Class
						.forName("com.alrarix.tools.ide.profiler.core.IProfilerModule");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedModuleClass = c;
		}
		resetListener(listener, c);
		synchronized (fComponents) {
			Iterator list = fComponents.listIterator();
			while (list.hasNext()) {
				ProfilerComponent pc = (ProfilerComponent) list.next();
				IProfilerModule[] modules = pc.getModules(this);
				tmpArray.addAll(Arrays.asList(modules));
			}
		}
		return (IProfilerModule[]) tmpArray.toArray(new IProfilerModule[tmpArray
				.size()]);
	}

	public IProfilerFunctionSample[] getFunctionHistogram(
			IProfilerContentListener listener) {
		ArrayList tmpArray = new ArrayList();
		Class c = cachedFunctionSampleClass;
		if (c == null) {
			try {
				c = Class
						.forName("com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedFunctionSampleClass = c;
		}
		resetListener(listener, c);
		synchronized (fComponents) {
			Iterator list = fComponents.listIterator();
			while (list.hasNext()) {
				ProfilerComponent pc = (ProfilerComponent) list.next();
				IProfilerFunctionSample[] samples = pc.getFunctionHistogram(this);
				tmpArray.addAll(Arrays.asList(samples));
			}
		}
		return (IProfilerFunctionSample[]) tmpArray
				.toArray(new IProfilerFunctionSample[tmpArray.size()]);
	}

	public void registerContentListener(IProfilerContentListener listener) {
		// With the first listener, this profiler subscribes to every existing component, so
		// component changes reach contentChanged.
		if (contentListeners.isEmpty()) {
			// The first listener registering
			synchronized (fComponents) {
				Iterator list = fComponents.listIterator();
				while (list.hasNext()) {
					ProfilerComponent pc = (ProfilerComponent) list.next();
					pc.registerContentListener(this);
				}
			}
		}
		super.registerContentListener(listener);
	}

	public void deregisterContentListener(IProfilerContentListener listener) {
		super.deregisterContentListener(listener);
		if (contentListeners.isEmpty()) {
			// If the delegate input thread is still active, deregister ourself
			// from it as a component content listener so that if it generates
			// any deltas, we will not forward them.
			synchronized (fComponents) {
				Iterator list = fComponents.listIterator();
				while (list.hasNext()) {
					ProfilerComponent pc = (ProfilerComponent) list.next();
					pc.deregisterContentListener(this);
				}
			}

		}

	}

	/**
	 * Forwards a component's addition and update deltas as this profiler's own deltas, then
	 * notifies its listeners.
	 */
	public void contentChanged(IProfilerComponent component) {

		IProfilerElement[] ele = component.getAdditionDeltas(this);
		for (int i = 0; i < ele.length; i++) {
			if (!(ele[i] instanceof ProfilerThreadInfo)) {
				addNewDeltas(ele[i]);
			}
		}
		ele = component.getUpdateDeltas(this);
		for (int i = 0; i < ele.length; i++) {
			if (!(ele[i] instanceof ProfilerThreadInfo)) {
				addUpdateDeltas(ele[i]);
			}
		}

		checkListeners();
	}

	public IProfiler getProfiler() {
		return this;
	}

	private void fireEvent(ProfilerEvent event) {
		Object[] listeners = eventListeners.getListeners();
		for (int i = 0; i < listeners.length; i++)
			((IProfilerListener) listeners[i]).handleEvent(event);
	}

	private void fireStart() {
		// The state is set before the event, so listeners that call isStopped see the new state.
		profilerState = PROFILER_STARTED;
		fireEvent(new ProfilerEvent(this, 2));
	}

	private void fireDispose() {
		profilerState = PROFILER_DISPOSED;
		fireEvent(new ProfilerEvent(this, 3));
	}

	private void fireStop() {
		profilerState = PROFILER_STOPPED;
		fireEvent(new ProfilerEvent(this, 1));
	}

	public boolean isStopped() {
		// True only after fireStop (or before any start); after dispose it returns false.
		if (profilerState == PROFILER_STOPPED)
			return true;
		return false;
	}

	/**
	 * The source lookup of the launch the target belongs to, if it has one.
	 */
	public ISourceLookupDirector getSourceLookup() {
		ISourceLocator locator = fTarget.getLaunch().getSourceLocator();
		return locator instanceof ISourceLookupDirector ? (ISourceLookupDirector) locator : null;
	}
}
