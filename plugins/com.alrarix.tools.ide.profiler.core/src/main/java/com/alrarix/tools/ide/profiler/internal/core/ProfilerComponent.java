/*
 * Holds the profile data of one binary or memory region: it maps runtime addresses to symbols and
 * collects per-function samples, call counts, arcs, modules and thread entries from incoming
 * sample and arc records. The code sections built by the constructors decide which addresses
 * belong here and how to shift them between runtime and symbol-file addresses, and getSymbol uses
 * them before every symbol lookup. addSample, addCall and addArc create or update elements and
 * report each one as a new or updated delta, while the getters return array copies. After
 * construction, every change to the histogram, arc, module and thread collections happens while
 * holding the component's monitor.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerArc;
import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerModule;
import com.alrarix.tools.ide.profiler.core.IProfilerSymbol;
import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;
import com.alrarix.tools.ide.profiler.core.ProfilerPlugin;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoMmap;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.Elf.PHdr;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ProfilerComponent extends AProfilerComponent {
		
	private final String fName;
	private final int fType;
	private final Profiler fProfiler;
	private final IPath fFileName;
	private final boolean bLineGranularity;
	
	/**
	 * Maps each function sample to itself, so a probe sample equal to a stored one finds the
	 * stored instance.
	 */
	private HashMap fFunctionHist = new HashMap(100, 0.5f);
	/**
	 * Keyed by callee symbol, so there is one arc per callee; later records for that callee add to
	 * it whatever their caller address.
	 */
	private HashMap fFunctionArcs = new HashMap(100, 0.5f);
	/**
	 * Keyed by the source file path of the symbols in each module.
	 */
	private HashMap fModules = new HashMap(10, 0.5f);
	private ArrayList fThreads = new ArrayList(1);
	
	/**
	 * An address belongs to this component when any of these sections contains it.
	 */
	List codeSections = new ArrayList();
    private IBinaryExecutable binExe;
    
    /**
     * Filled lazily by the getters and shared by all instances.
     */
    static Class threadInfoClass; 
    static Class arcClass;
    static Class functionSampleClass;
    static Class moduleClass;
	
	/**
	 * One executable range: vma is its runtime start, size its length, and addrAdjust the offset
	 * added to a runtime address to reach the matching address in the symbol file.
	 */
	protected class CodeSection {

		private final long size;
		private final IAddress vma;
		private final boolean targetInSync;
		private final long addrAdjust;
		
		public CodeSection(IAddress addr, long size, IAddress vma, boolean inSync) {
			this.size = size;
			this.vma = vma;
			this.targetInSync = inSync;
			// distanceTo gives addr minus vma, so a segment linked at 0x8048000 and loaded at
			// 0x10000000 gets a negative adjustment and 0x10000100 maps to 0x8048100; a null addr
			// gives zero.
			this.addrAdjust = (addr != null) ? vma.distanceTo(addr).longValue() : 0;
		}
		
		public long getSize() {
			return size;
		}
				
		public long getAddressAdjust() {
			return addrAdjust;
		}
		
		public boolean contains(IAddress other) {
			// The address is inside when its offset from vma lies in [0, size): for vma 0x1000 and
			// size 0x100, 0x10FF is inside and 0x1100 is not.
			BigInteger distance = vma.distanceTo(other);
			
			if (distance.signum() >= 0 && distance.longValue() < size) {
				return true;
			} else {
				return false;
			}
		}

		public boolean targetCodeInSync() {
			return true;
		}
	}
	
	/**
	 * Builds sections straight from target memory maps with no symbol file; file and runtime
	 * addresses match, so the adjustment is zero, and getSymbol returns null because no binary is
	 * parsed.
	 */
	protected ProfilerComponent(Profiler profiler, int type, String name, IAddressFactory factory, boolean line_granularity, SystemInfoMmap[] mmaps) {
		fType = type;
		fName = name;
		fFileName = null;
		fProfiler = profiler;
		bLineGranularity = line_granularity;

		if (mmaps != null)
		{
			for (int i = 0; i < mmaps.length; i++) {
				IAddress vaddr = factory.createAddress(BigInteger.valueOf(mmaps[i].vaddr));
				codeSections.add(new CodeSection(vaddr, mmaps[i].size, vaddr, true));
			}
		}
	}

	protected ProfilerComponent(Profiler profiler, int type, String name, IPath filename, boolean line_granularity,
			SystemInfoMmap[] mmaps) throws IOException {
		fType = type;
		fName = name;
		fFileName = filename;
		fProfiler = profiler;
		bLineGranularity = line_granularity;

		// With no file name, no binary is parsed and no sections are made, so isInComponent is
		// false for every address.
		if(fFileName != null) {
			try {
				ICExtensionReference[] parsers =  CCorePlugin.getDefault().getBinaryParserExtensions(fProfiler.getInfo().getProject());
				// Tries the project's binary parsers in order and stops at the first for which
				// getBinary and getSymbols both complete; a parser that throws only moves the loop
				// on to the next one.
				for(int i = 0; i < parsers.length; i++) {
					try {
		                IBinaryParser binaryParser = (IBinaryParser)parsers[i].createExtension();
		                binExe = (IBinaryExecutable)binaryParser.getBinary(fFileName);
		        		binExe.getSymbols();
		    			break;
			        } catch (CoreException e) {
			            // Try with the next parser.
			        } catch (IOException e) {
			        	// Try with the next parser.
			        }
				}
			}catch(CoreException e) {
				// A failure to list the parsers is logged, and the ELF headers are still read
				// below.
				ProfilerPlugin.getDefault().getLog().log(e.getStatus());
			}

			// Opening or reading the ELF file can throw IOException, which leaves the constructor.
			Elf elf = new Elf(fFileName.toOSString());
			try {

			// Build the code sections from the executable program headers
			PHdr[] phdrs = elf.getPHdrs();

			int j = 0;
			for (int i = 0; i < phdrs.length; i++) {
				// Only loadable segments with the execute flag become sections; 1 and 0x1 are the
				// ELF PT_LOAD type and PF_X flag.
				if (phdrs[i].p_type == 1 /* PT_LOAD */ && (phdrs[i].p_flags & 0x1) == 0x1/* PF_X */) {
					// The sum is computed before the mask, so memsz is rounded up to a multiple of
					// p_align. For example, memsz 0x1234 with align 0x1000 gives 0x2000.
					long size = phdrs[i].p_memsz + phdrs[i].p_align - 1 & ~(phdrs[i].p_align - 1);
					// With memory maps, the j-th executable loadable segment takes the j-th map's
					// runtime address, so mmaps needs at least one entry per such segment, in
					// header order; without maps the segment's link address is used.
					long vaddr = (mmaps != null) ? mmaps[j].vaddr : phdrs[i].p_vaddr.getValue().longValue();
					// True when the rounded segment size equals the mapped size, and always true
					// without maps.
					boolean targetSizeMatch = (mmaps != null) ? (size == mmaps[j].size) : true;
					// The file address is the segment's p_vaddr and the runtime start is vaddr in
					// both branches; the second branch builds it from p_vaddr when no parser
					// supplied an address factory.
					codeSections.add(new CodeSection(phdrs[i].p_vaddr, size, (binExe != null) ? binExe.getAddressFactory().createAddress(
							BigInteger.valueOf(vaddr)) : phdrs[i].p_vaddr.add(BigInteger.valueOf(vaddr).subtract(phdrs[i].p_vaddr.getValue())), targetSizeMatch));
					j++;
				}
			}
			} finally {
			// Releases the ELF reader, also when reading the headers fails.
			elf.dispose();
			}
		}
	}
	
	public IProfiler getProfiler() {
		return fProfiler;
	}
	
	/**
	 * Linear scan that returns the first containing section, or null.
	 */
	private CodeSection getCodeSection(IAddress vma) {
		for (Iterator iter = codeSections.iterator(); iter.hasNext();) {
			CodeSection section = (CodeSection) iter.next();
			
			if (section.contains(vma)) return section;
		}
		
		return null;
	}
	
	protected boolean isInComponent(IAddress vma) {
		return getCodeSection(vma) != null;
	}

	IBinaryExecutable getBinary() {
		return binExe;
	}

	public String getLabel() {
		return fName;
	}
	public int getType() {
		return fType;
	}
	
	/**
	 * True only when every section reports its code in sync, and also when there are no sections.
	 */
	public boolean IsInSync() {
		for (Iterator iter = codeSections.iterator(); iter.hasNext();) {
			CodeSection section = (CodeSection) iter.next();
			
			if (!section.targetCodeInSync()) return false;
		}
		
		return true;
	}
	
	/**
	 * Shifts the runtime address into the file's address space to find the symbol, then wraps it
	 * with the opposite adjustment so its load address is in runtime terms again; null with no
	 * binary, no section or no symbol there.
	 */
	public IProfilerSymbol getSymbol(IAddress vma) {
		if (binExe == null) return null;

		CodeSection section = getCodeSection(vma);
		
		if (section != null) {
			ISymbol sym = binExe.getSymbol(vma.add(section.getAddressAdjust()));
			
			return sym != null ? new ProfilerSymbol(sym, -section.getAddressAdjust()) : null;
		}

		return null;
	}

	/**
	 * Folds the increments of every function sample and arc into their totals, starting a new
	 * counting interval.
	 */
	public synchronized void resetIncrementalCounts() {
		Collection values;
		Iterator itr;

		values = fFunctionHist.values();
		itr = values.iterator();
		while (itr.hasNext())
			((ProfilerFunctionSample) itr.next()).resetIncrementalCounts();

		values = fFunctionArcs.values();
		itr = values.iterator();
		while (itr.hasNext())
			((ProfilerArc) itr.next()).resetIncrementalCount();
	}

	/**
	 * Each getter caches its interface class in a static field on first use, passes it with the
	 * listener to resetListener, and then returns an array copy of the current elements.
	 */
	public synchronized IProfilerThreadInfo[] getThreadInfo(IProfilerContentListener listener) {
		Class c = threadInfoClass;
		if (c == null) {
			try {
				c = Class.forName("com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			threadInfoClass = c;
		}

		resetListener(listener, c);
		return (IProfilerThreadInfo[]) fThreads.toArray(new IProfilerThreadInfo[0]);
	}

	public synchronized IProfilerArc[] getFunctionArcs(IProfilerContentListener listener) {
		Class c = arcClass;
		if (c == null) {
			try {
				c = Class.forName("com.alrarix.tools.ide.profiler.core.IProfilerArc");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			arcClass = c;
		}
		resetListener(listener, c);
		Collection temp = fFunctionArcs.values();
		return (IProfilerArc[]) temp.toArray(new IProfilerArc[0]);
	}

	public synchronized IProfilerFunctionSample[] getFunctionHistogram(IProfilerContentListener listener) {
		Class c = functionSampleClass;
		if (c == null) {
			try {
				c = Class.forName("com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			functionSampleClass = c;
		}
		resetListener(listener, c);
		Collection temp = fFunctionHist.values();
		return (IProfilerFunctionSample[]) temp.toArray(new IProfilerFunctionSample[0]);
	}

	public synchronized IProfilerModule[] getModules(IProfilerContentListener listener) {
		Class c = moduleClass;
		if (c == null) {
			try {
				c = Class.forName("com.alrarix.tools.ide.profiler.core.IProfilerModule");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			moduleClass = c;
		}
		resetListener(listener, c);
		Collection temp = fModules.values();
		return (IProfilerModule[]) temp.toArray(new IProfilerModule[0]);
	}

	/**
	 * The sample built here serves only as a lookup key: the function's load address when a symbol
	 * covers the address, otherwise the raw address; returns null when nothing is stored under
	 * that key.
	 */
	public synchronized IProfilerFunctionSample getSample(IAddress address) {
		IProfilerSymbol symFunction = getSymbol(address);
		ProfilerSample new_sample;
		if (symFunction != null) {
			new_sample = new ProfilerSample(this, null, symFunction.getLoadAddress());
		} else {
			new_sample = new ProfilerSample(this, null, address);
		}
		return (IProfilerFunctionSample) fFunctionHist.get(new_sample);
	}
	
	/**
	 * Finds or creates the module for the symbol's source file and reports a new module as a new
	 * delta; returns null when the symbol has no file, and callers then use the component as
	 * parent.
	 */
	private ProfilerModule getModule(IProfilerSymbol sym) {
		ProfilerModule module = null;
		IPath file = sym.getBinarySymbol().getFilename();
		if (file != null) {
			synchronized (this) {
				module = (ProfilerModule) fModules.get(file);
				if (module == null) {
					module = new ProfilerModule(this, this, file);
					fModules.put(file, module);
					addNewDeltas(module);
				}
			}
		}
		return module;
	}
	
	/**
	 * When an equal thread entry is already listed, it replaces the probe, and the record's count
	 * goes to whichever entry is in the list.
	 */
	private void updateThreadInfo(SampleRec sample) {
		ProfilerThreadInfo tinfo = new ProfilerThreadInfo(fProfiler, sample.getTid());
		synchronized (this) {
			int ndx;
			if ((ndx = fThreads.indexOf(tinfo)) >= 0) {
				tinfo = (ProfilerThreadInfo) fThreads.get(ndx);
				addUpdateDeltas(tinfo);
			} else {
				fThreads.add(tinfo);
				addNewDeltas(tinfo);
			}
			tinfo.fSampleCount += sample.getCount();
		}	
	}
	
	/**
	 * Arc records only ensure that the thread has an entry; they add no sample count.
	 */
	private void updateThreadInfo(ArcRec arc) {
		ProfilerThreadInfo tinfo = new ProfilerThreadInfo(fProfiler, arc.getTid());
		synchronized (this) {
			if (fThreads.indexOf(tinfo) < 0) {
				fThreads.add(tinfo);
				addNewDeltas(tinfo);
			}
		}
	}
	
	/**
	 * Adds an arc record's call count to the callee's function sample, keyed by the function's
	 * load address when a symbol is found and by the raw callee address otherwise.
	 */
	protected void addCall(ArcRec arc) {
		
		IProfilerSymbol sym = null;
		ProfilerModule module = null;
		
		sym = getSymbol(arc.getSelf());
		ProfilerFunctionSample new_sample;
		if (sym == null) {
			new_sample = new ProfilerFunctionSample(this, this, arc.getSelf());
		} else {
			module = getModule(sym);
			new_sample = new ProfilerFunctionSample(this, (module==null)?this:module, sym.getLoadAddress());
		}
		
		ProfilerFunctionSample function = (ProfilerFunctionSample) fFunctionHist.get(new_sample);
		if (function != null) {
			synchronized (this) {
				updateThreadInfo(arc);
				function.updateArc(arc);
				addUpdateDeltas(function);
			}
		} else {
			if (new_sample != null) {
				// Not in the histogram yet: add the function
				new_sample.updateArc(arc);
				synchronized (this) {
					updateThreadInfo(arc);
					fFunctionHist.put(new_sample, new_sample);
					addNewDeltas(new_sample);
					
					if (module != null) {
						module.addSample(new_sample);
					}
				}
			}			
		}
	}

	/**
	 * Adds a sample record's count to the function containing its address; on first sight it
	 * creates that function and links it to its module.
	 */
	protected void addSample(SampleRec sample_rec) {
		IProfilerSymbol sym = getSymbol(sample_rec.getAddress());
		ProfilerFunctionSample function = null;
		ProfilerSample new_sample = null;
		ProfilerModule module = null;
		if (sym == null) {
			new_sample = new ProfilerFunctionSample(this, this, sample_rec.getAddress());
		} else {
			module = getModule(sym);
			new_sample = new ProfilerFunctionSample(this, (module==null)?this:module, sym.getLoadAddress());
		}
		
		// Lookup and insert run under one lock, so two records for the same new function cannot
		// both insert it.
		synchronized (this) {
		function = (ProfilerFunctionSample) fFunctionHist.get(new_sample);
		if (function != null) {
			synchronized (this) {
				updateThreadInfo(sample_rec);
				function.updateSample(sample_rec);
				addUpdateDeltas(function);
			}
		} else {
			if (new_sample != null) {
				// Not in the histogram yet: add the function
				function = (ProfilerFunctionSample) new_sample;
				synchronized (this) {
					updateThreadInfo(sample_rec);
					function.updateSample(sample_rec);
					fFunctionHist.put(function, function);
					
					if (module != null) {
						module.addSample(function);
					}
					addNewDeltas(function);
				}
			}
		}
		}
		
		// With line granularity, the record is also counted per address and per source line inside
		// the function sample.
		if (bLineGranularity) {
			synchronized (this) {
				function.addSample(sample_rec);
			}
		}
	}
	
	/**
	 * Returns null and records nothing when the callee address has no symbol in this component.
	 */
	protected IProfilerArc addArc(ArcRec arc_rec) {
		IProfilerSymbol symSelf = getSymbol(arc_rec.getSelf());
		if (symSelf == null) {
			return null;
		}
			
		ProfilerArc arc = (ProfilerArc) fFunctionArcs.get(symSelf);
		
		synchronized (this) {
			if (arc != null) {
				addUpdateDeltas(arc);
			} else {
				IProfilerElement parent = getModule(symSelf);
				if (parent == null) parent = this;
				
				// The caller is looked up here first and then across the whole profiler; with no
				// symbol anywhere, the arc keeps only the caller address.
				IProfilerSymbol symFrom = getSymbol(arc_rec.getFrom());
				if (symFrom == null) {
					symFrom = getProfiler().getSymbol(arc_rec.getFrom());
				}
				ProfilerArc new_arc;
				if (symFrom != null) {
					new_arc = new ProfilerArc(this, parent, symSelf, symFrom);
				} else {
					new_arc = new ProfilerArc(this, parent, symSelf, arc_rec.getFrom());
				}
				
				fFunctionArcs.put(symSelf, new_arc);
				addNewDeltas(new_arc);
				arc = new_arc;
			}
						
			// New and existing arcs alike add the record's count to their increment.
			arc.updateArc(arc_rec);
		}
		
		return arc;
	}

	/**
	 * Clears only collected data; the code sections and the parsed binary stay, so later records
	 * can still be attributed.
	 */
	protected synchronized void clear() {
		fFunctionArcs.clear();
		fFunctionHist.clear();
		fModules.clear();
		fThreads.clear();
	}
	

	public String getName() {
		return fName;
	}

	public IPath getSymbolFile() {
		return fFileName;
	}

	/**
	 * True once a parser produced an executable for the symbol file.
	 */
	public boolean hasSymbols() {
		return binExe != null;
	}
}
