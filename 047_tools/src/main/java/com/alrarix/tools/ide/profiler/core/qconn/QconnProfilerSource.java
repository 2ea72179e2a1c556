/*
 * Reads profiling data for one process from a target agent and hands it to the profiler input as
 * raw samples and call arcs. It keeps a list of code mappings that resolves sample addresses to
 * the binary they fall in. The constructor selects the process, resolves the main executable
 * through the project's binary parsers and loads the initial mappings; update then loops over
 * agent reads until the agent stops asking for more. Mappings come from the agent's code-mapping
 * query or, once that fails, from the process memory map read through a system-info service.
 */
package com.alrarix.tools.ide.profiler.core.qconn;

import com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping;
import com.alrarix.tools.ide.profiler.core.IProfilerInput;
import com.alrarix.tools.ide.profiler.core.IProfilerInputSource;
import com.alrarix.tools.ide.profiler.core.ProfilerPlugin;
import com.alrarix.tools.ide.profiler.core.ProfilerUpdateStatus;
import com.alrarix.tools.ide.profiler.core.RawCallArc;
import com.alrarix.tools.ide.profiler.core.RawSample;
import com.alrarix.tools.ide.profiler.internal.core.LibFinder;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceProfiler;
import com.alrarix.tools.utils.target.TargetServiceProfiler.Arcs;
import com.alrarix.tools.utils.target.TargetServiceProfiler.CodeMappings;
import com.alrarix.tools.utils.target.TargetServiceProfiler.Params;
import com.alrarix.tools.utils.target.TargetServiceProfiler.Sample;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoMmap;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.Elf.PHdr;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class gets and processes the Profile Session's update job.
 */
public class QconnProfilerSource implements IProfilerInputSource {
	
	private final TargetServiceProfiler qconnAgent;
	private final ProfilerUpdateStatus fUpdateStatus;
	private final IProject fProject;
	private LibFinder fLibFinder;
	private final IBinaryParser fBinaryParser;	
	/**
	 * Raw list of QconnCodeMapping. The main executable's mapping goes in first; library mappings
	 * are appended and never removed.
	 */
	private ArrayList codeMappings = new ArrayList();
	private Params params;
	/**
	 * Set by dispose so that an update cut off by the closed connection reports cancel instead of
	 * an I/O error.
	 */
	private boolean bDisposed;
	/**
	 * Cleared for good the first time the agent's code-mapping query fails. From then on, mappings
	 * come from the memory map.
	 */
	private boolean qconnSupportsCodeMapping = true;

	/**
	 * Constructor for QconnProfilerSource.
	 * @throws IOException 
	 */
	public QconnProfilerSource(IProject project, IPath[] paths, IQConnDescriptor qd, int pid, long ud_rate, IPath exe) throws IOException, CoreException {
		super();
		fProject = project;
		qconnAgent = new TargetServiceProfiler(qd);
		// Any failure below leaves initialised false, and the finally releases the agent
		// connection before the exception propagates.
		boolean initialised = false;
		try {
			qconnAgent.selectProcess(pid);
			params = qconnAgent.getParams();
			fUpdateStatus = new ProfilerUpdateStatus( ud_rate );
			fBinaryParser = initialiseExeBinaryMapping(exe);
			fLibFinder = new LibFinder(project, paths, qconnAgent.getTargetCPU());
			// Needs the parser and library finder set above. The null input means no overflow
			// warning can be raised during construction.
			updateCodeMappings(null);
			initialised = true;
		} finally {
			if (!initialised)
				qconnAgent.dispose();
		}
	}


	private IBinaryParser initialiseExeBinaryMapping(IPath binaryPath) throws CoreException, IOException {
		IBinaryExecutable binary = null;
		ICExtensionReference parsers[] = CCorePlugin.getDefault().getBinaryParserExtensions(fProject);
		IBinaryParser parser = null;
		// The first parser whose getBinary does not throw is kept. A parser that throws is
		// skipped, though parser may still be left pointing at it.
		for (int i = 0; i < parsers.length; ++i) {
			try {
				parser = (IBinaryParser)parsers[i].createExtension();
				binary = (IBinaryExecutable)parser.getBinary(binaryPath);
				break;
			} catch (CoreException e) {
			} catch (IOException e) {
			}
		}		        
		// The default parser is used only when no extension could be created at all.
		if (parser == null) {
			parser = CCorePlugin.getDefault().getDefaultBinaryParser();
			if (parser == null)
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler.core", -1, "Error: No binary parsers are set or support this file format", null));
		}                

		if (binary != null) {
			// A null load address and size -1 place the executable at its linked address, with
			// relocation 0 and an alignment-rounded size.
			codeMappings.add(createCodeMapping(binary, null, -1));
		}
		return parser;
	}


	/**
	 * Creates a mapping from the first loadable executable ELF segment of the binary.
	 * A null load address uses the segment's own address, a size of -1 the aligned segment size.
	 */
	private QconnCodeMapping createCodeMapping(IBinaryExecutable binary, IAddress loadAddress, long size) throws IOException {		
		Elf elf = new Elf(binary.getPath().toOSString());
		try {
			PHdr[] phdrs = elf.getPHdrs();
			for(int i = 0; i<phdrs.length; i++) {
				// In the ELF standard, p_type 1 is a loadable segment (PT_LOAD) and flag bit 1
				// marks it executable (PF_X). Only the first such segment is used.
				if(phdrs[i].p_type==1 && (phdrs[i].p_flags&1)==1) {
					// Rounds the memory size up to the alignment: memsz 0x1234 with align 0x1000
					// gives 0x2233 & ~0xFFF = 0x2000.
					if(size==-1)
						size = phdrs[i].p_memsz + phdrs[i].p_align-1 & ~(phdrs[i].p_align-1);
					IAddress addr = binary.getAddressFactory().createAddress(
							BigInteger.valueOf(phdrs[i].p_vaddr.getValue().longValue()));
					if(loadAddress==null)
						loadAddress = addr;				
					// Relocation is load address minus linked address. For example, linked 0x1000
					// loaded at 0x78001000 gives 0x78000000; it is 0 when no load address was
					// given.
					BigInteger reloc = addr.distanceTo(loadAddress);					
					return new QconnCodeMapping(binary, reloc.longValue(), loadAddress, size);
				}
			}
		} finally {
			// The ELF file is released on both the return path and the error path.
			elf.dispose();
		}
		// Reached when the binary has no loadable executable segment.
		throw new IOException("Missing Elf info");
	}
	
	private QconnCodeMapping createCodeMapping(IBinaryExecutable binary, SystemInfoMmap mmap) throws IOException {
		IAddress addr = binary.getAddressFactory().createAddress(
				BigInteger.valueOf(mmap.vaddr));
		// The memory-map size is passed as is, so no alignment rounding happens on this path.
		return createCodeMapping(binary, addr, mmap.size);
	}
	
	private QconnCodeMapping createCodeMapping(IBinaryExecutable binary, CodeMappings mapping) {		
		IAddress addr = binary.getAddressFactory().createAddress(
				BigInteger.valueOf(mapping.getLoadAddress()));
		// Relocation and size come from the agent unchanged, and no ELF data is read.
		return new QconnCodeMapping(binary, mapping.getReloc(), addr, mapping.getSize());
	}
	
	public String getAttribute(String name) {
		// Only sample_rate is recognised; any other name yields null.
		if("sample_rate".equals(name)) {
			return Integer.toString(params.getProfRate());
		} else {
			return null;
		}
	}

	public void setThreadProfiling(boolean enabled) throws IOException {		
		// Flips one capability bit and writes back only when its state differs from the request,
		// keeping all other bits as read.
		int caps = qconnAgent.getCapabilites();
		if(enabled && (caps&0x20000)==0) {
			qconnAgent.setCapabilities(caps|0x20000);
		} else if(!enabled && (caps&0x20000)!=0) {
			qconnAgent.setCapabilities(caps&~0x20000);
		}
	}

	public void setSharedLibProfiling(boolean enabled) throws IOException {
		// Same read-compare-write pattern as setThreadProfiling, for a different capability bit.
		int caps = qconnAgent.getCapabilites();
		if(enabled && (caps&0x40000)==0) {
			qconnAgent.setCapabilities(caps|0x40000);
		} else if(!enabled && (caps&0x40000)!=0) {
			qconnAgent.setCapabilities(caps&~0x40000);
		}		
	}

	public void startSampling() throws IOException {
		qconnAgent.start();
	}

	public void stopSampling() throws IOException {
		qconnAgent.stop();
	}
	
	public IProfilerCodeMapping getCodeMappingFor(IAddress address) {
		QconnCodeMapping mapping = findMapping(address);
		// A miss is followed by a refresh and retry only in memory-map mode. With agent code
		// mappings, refreshes happen in update when the target signals a change.
		if(mapping==null && qconnSupportsCodeMapping==false) {
			updateCodeMappings(null);
			mapping = findMapping(address);
		}
		return mapping;
	}

	
	
	private synchronized void updateCodeMappings(IProfilerInput input) {
		try {
			CodeMappings[] qconnMappings = new  CodeMappings[0];
			try {
				qconnMappings = qconnAgent.getCodeMappings();
			} catch (IOException e) {
				// An I/O failure becomes UnsupportedOperationException so that control jumps to
				// the memory-map fallback below.
				throw new UnsupportedOperationException();
			}			
			for (int i=0; i<qconnMappings.length; i++) {
				CodeMappings mappings = qconnMappings[i];
				// A reported mapping counts as known if an existing range contains its load
				// address; only unknown ones are created.
				QconnCodeMapping mapping = findMapping(new Addr32(mappings.getLoadAddress()));
				if (mapping == null) {
					QconnCodeMapping newMapping;
					IPath libPath = fLibFinder.find(mappings.getName());
					try {
						IBinaryExecutable binary = (IBinaryExecutable)fBinaryParser.getBinary(libPath);
						newMapping = createCodeMapping(binary, mappings);					
					} catch (IOException e) {		
						// When the library binary can't be read, a name-only mapping of type 1
						// still lets addresses in its range be attributed.
						newMapping = new QconnCodeMapping(mappings.getName(), 1, mappings.getReloc(), new Addr32(mappings.getLoadAddress()), mappings.getSize());
					}
					codeMappings.add(newMapping);
					mapping = newMapping;
				}
				// Loaded state and call-arc bits are refreshed for every reported mapping, new or
				// existing.
				mapping.setIsLoaded(mappings.isLoaded());
				mapping.setMcountOverflow(mappings.mcountOverflow());
				mapping.setMcountOn(mappings.mcountOn());
				// The warning needs an input to report to, so it is raised only from update.
				// Because the bit is sticky, it repeats on every later refresh.
				if (input != null && (mapping.getCallArcStatus() & QconnCodeMapping.CALL_ARC_STATUS_OVERFLOW) != 0) {
					IStatus status = new Status(IStatus.WARNING, ProfilerPlugin.getUniqueIdentifier(), -1, 
							new StringBuffer("Profiler call arc overflow detected - ").append(mapping.getName()).toString(), null);
					input.setStatus(status);
				}
			}
		} catch (UnsupportedOperationException e) {
			// Set first, so that later lookup misses retry through this path.
			qconnSupportsCodeMapping = false;
			TargetServiceSysInfo sysinfo = null;
			try {
				sysinfo = new TargetServiceSysInfo(qconnAgent.getQConnSocket());
				SystemInfoMmap[] mmaps = sysinfo.getProcessMmaps(qconnAgent.getProcess());
				for (int i=0; i < mmaps.length; i++) {
					SystemInfoMmap mmap = mmaps[i];
					// Only mappings flagged as ELF code are used, and the path is cut to its last
					// component for the library search, e.g. /a/b/libx.so becomes libx.so.
					if (QNXMMap.isELFCode(mmap.flags)) {
						String name = mmap.name;
						int slash = name.lastIndexOf('/');
						if (slash != -1)
							name = name.substring(slash + 1);
						QconnCodeMapping newMapping;
						// Existing mappings are left untouched, so loaded state and call-arc bits
						// are not updated in this mode.
						if (findMapping(new Addr32(mmap.vaddr)) == null) {
							IPath libPath = fLibFinder.find(name);
							try {
								IBinaryExecutable binary = (IBinaryExecutable)fBinaryParser.getBinary(libPath);
								newMapping = createCodeMapping(binary, mmap);
								codeMappings.add(newMapping);
							} catch (IOException e1) {
								// Relocation 0 is assumed when the binary can't be read.
								newMapping = new QconnCodeMapping(name, 1, 0, new Addr32(mmap.vaddr), mmap.size);
								codeMappings.add(newMapping);
							}
						}
					}
				}
			} catch (IOException e1) {
			} finally {
				// The system-info connection is released either way. A read error is dropped and
				// leaves the list as it was.
				if (sysinfo != null)
					sysinfo.dispose();
			}
		}
	}

	private synchronized QconnCodeMapping findMapping(IAddress address) {
		Iterator iter = codeMappings.iterator();
		BigInteger distance;
		QconnCodeMapping mapping;
		
		// Linear scan that returns the first mapping with load <= address < load + size. For
		// example, load 0x1000 with size 0x2000 matches 0x2800 (distance 0x1800) but not 0x3000
		// (distance 0x2000). Returns null on an empty list or when nothing matches.
		do {
			if (iter.hasNext() ==  false)
				return null;

			mapping =  ((QconnCodeMapping)iter.next());
			IAddress loadAdress = mapping.getAddress();
			
			distance = loadAdress.distanceTo(address);
			
		} while (distance.signum()<0 || distance.longValue() >= mapping.getSize());

		return mapping;
	}
	
	public synchronized IStatus update(IProfilerInput input, IProgressMonitor monitor) {
		int lastFlags = 0;
		boolean lastScan = false;		
		ArrayList list = new ArrayList();
		monitor.beginTask("QCONN Profiler Reader...", 0); //$NON-NLS-1$
		try {
			int i;
			// Each pass reads samples, then arcs, merging the agent's flags after every request.
			// The loop continues while bit 1 is set and the monitor is not canceled.
			do {
				lastFlags = 0;
				//samples
				Sample[] samples = qconnAgent.getSamples();				
				lastFlags |= qconnAgent.getLastFlags();
				for (i = 0; i < samples.length; i++) {
					list.add(new RawSample(samples[i].getAddr(), 1, samples[i].getTid()));
				}
				// 0x8: code mappings changed on the target
				if((lastFlags&8)==8) {
					// The refresh runs before the batch is handed over, so the mapping list
					// includes newly loaded code. Bit 8 is then cleared and the flags reported
					// after the refresh are merged in.
					updateCodeMappings(input);
					lastFlags &= ~8;
					lastFlags |= qconnAgent.getLastFlags();
				}

				if (list.size() > 0) {
					// Drops the references to the agent records once they have been converted.
					Arrays.fill(samples, null);
					input.addSamples((RawSample[]) list.toArray(new RawSample [0]));
					list.clear();							
				}
				//arcs
				Arcs[] arcs = qconnAgent.getArcs();						
				lastFlags |= qconnAgent.getLastFlags();
				for (i = 0; i < arcs.length; i++) {
					list.add(new RawCallArc(arcs[i].getFrompc(), arcs[i].getSelfpc(), arcs[i].getCount(), arcs[i].getTid()));	
				}
				if((lastFlags&8)==8) {
					updateCodeMappings(input);
					lastFlags &= ~8;
					lastFlags |= qconnAgent.getLastFlags();
				}
				if (list.size() > 0) {
					Arrays.fill(arcs, null);
					input.addArcs((RawCallArc[]) list.toArray(new RawCallArc[0]));				
					list.clear();	
				}

				// Bit 0x10000 becomes a sampler-overflow warning on the input; the loop carries
				// on.
				if ((lastFlags&0x10000) == 0x10000) {
					IStatus status = new Status(IStatus.WARNING, ProfilerPlugin.getUniqueIdentifier(), -1, 
							new StringBuffer("Profiler sampler overflow detected - ").append(qconnAgent.getQConnSocket().toString()).toString(), null);
					input.setStatus(status);
				}
				// 0x4: last record; read once more before stopping
				if (! lastScan && (lastFlags&4) == 4) {
					// Forcing bit 1 runs one more pass, and lastScan stops this from repeating.
					// Because lastFlags is reset at the top of that pass, the loop then ends
					// unless the agent sets bit 1 itself.
					lastScan  = true;
					lastFlags |= 1;
				}
				
			} while ((lastFlags&1) == 1 && !monitor.isCanceled()); 
		} catch (IOException e) {
			// After dispose, the failure is swallowed and control falls through to the status
			// choice below.
			if(!bDisposed) {
				MultiStatus status = new MultiStatus(ProfilerPlugin.getUniqueIdentifier(), -1, "Profiler I/O Error", null);
				if(e.getLocalizedMessage()!=null)									
					status.add(new Status(IStatus.ERROR, ProfilerPlugin.getUniqueIdentifier(), -1, e.getLocalizedMessage(), null));
				else 
					status.add(new Status(IStatus.ERROR, ProfilerPlugin.getUniqueIdentifier(), -1, e.toString(), null));
				return status;
			}
		} finally {
			monitor.done();
		}
		// Bit 4 in the last pass means the last record was read, giving OK. Otherwise a disposed
		// source reports cancel and a live one returns fUpdateStatus, built from the update rate.
		if((lastFlags&4) == 4) {
			return Status.OK_STATUS;
		} else if(bDisposed) {
			return Status.CANCEL_STATUS;
		} else {
			return fUpdateStatus;
		}
	}


	public void dispose() {
		// The flag is set before the agent is closed, so an update running concurrently sees
		// bDisposed when its read fails.
		bDisposed = true;
		qconnAgent.dispose();
	}

}
