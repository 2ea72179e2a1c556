/*
 * Pulls samples and call arcs for one target process from a qconn profiler service and feeds them
 * to a sampling importer. The constructor selects the process and reads its parameters. It also
 * parses the executable to seed the list of code mappings, then asks the target for the regions it
 * has loaded. update() loops over fetches and forwards each batch, refreshing mappings whenever
 * the target flags a change. The mapping list is shared between update() and getCodeMappingFor(),
 * and findMapping searches it by address range. When the target cannot report mappings, the
 * process mmaps are scanned instead, and any lookup that misses triggers a rescan.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc.qconn;

import com.alrarix.tools.ide.addresstranslator.symbols.ComponentAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMapping;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.addresstranslator.symbols.LibFinder;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerStoppable;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerUpdateStatus;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawCallArc;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawSample;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceProfiler;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class QconnProfilerSource implements IProfilerInputSource, IProfilerStoppable {

	private final TargetServiceProfiler qconnAgent;
	private ProfilerUpdateStatus fUpdateStatus;
	private final IProject fProject;
	private LibFinder fLibFinder;
	private final IBinaryParser fBinaryParser;
	private ArrayList codeMappings = new ArrayList();
	private TargetServiceProfiler.Params params;
	private volatile boolean bDisposed = false;
	private boolean qconnSupportsCodeMapping = true;
	private ComponentAddressResolver resolver;

	/**
	 * The steps run in a fixed order: the binary parser and LibFinder must exist before
	 * updateCodeMappings runs, and the resolver is built last because it receives this. If any
	 * step throws, the finally block disposes the agent before the exception leaves.
	 */
	public QconnProfilerSource(IProject project, IPath[] searchPaths, IQConnDescriptor qd, int pid, long ud_rate, IPath exe) throws IOException, CoreException {
		fProject = project;
		qconnAgent = new TargetServiceProfiler(qd);
		boolean initialised = false;
		try {
			qconnAgent.selectProcess(pid);
			params = qconnAgent.getParams();
			fUpdateStatus = new ProfilerUpdateStatus(ud_rate);
			fBinaryParser = initialiseExeBinaryMapping(exe);
			fLibFinder = new LibFinder(project, searchPaths, qconnAgent.getTargetCPU());
			updateCodeMappings(null);
			resolver = new ComponentAddressResolver(this);
			initialised = true;
		} finally {
			if (!initialised)
				qconnAgent.dispose();
		}
	}

	/**
	 * Tries each project parser extension in turn and stops at the first one whose getBinary call
	 * returns without throwing. The parser keeps the last extension created even if its getBinary
	 * failed, so the default parser is used only when no extension could be created at all.
	 */
	private IBinaryParser initialiseExeBinaryMapping (IPath binaryPath) throws CoreException, IOException {
		IBinaryParser.IBinaryExecutable binary = null;
		ICExtensionReference[] parsers = CCorePlugin.getDefault().getBinaryParserExtensions(fProject);
		IBinaryParser parser = null;
		for (int i = 0; i < parsers.length; ++i) {
			try {
				parser = (IBinaryParser)parsers[i].createExtension();
				binary = (IBinaryParser.IBinaryExecutable)parser.getBinary(binaryPath);
				break;
			} catch (CoreException e) {
				// Keep trying other parsers
			} catch (IOException e) {
				// Problems with executable format, keep trying other parsers
			}
		}

		if (parser == null) {
			// No parser extension could be created, fall back to the default parser
			parser = CCorePlugin.getDefault().getDefaultBinaryParser();
			if (parser == null) {
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1, "Error: No binary parsers are set or support this file format", null));
			}
		}

		// The executable is added with a null load address and size -1, so both come from its
		// first executable ELF segment and its relocation is 0.
		if (binary != null)	{
            codeMappings.add(createCodeMapping(binary, null, -1));
		}
		return parser;
	}
	
    /**
     * Takes only the first loadable, executable program header. With size -1 the size is memsz
     * rounded up to the alignment, for example (0x1234 + 0xFFF) & ~0xFFF = 0x2000. The relocation
     * is the distance from the segment's link-time vaddr to the load address: link 0x8048000 and
     * load 0x8050000 give 0x8000.
     */
    private QconnCodeMapping createCodeMapping(IBinaryParser.IBinaryExecutable binary, IAddress loadAddress, long size) throws IOException {

		/* There can be several code sections in the below binary that 
		 * we aren't capable of telling apart. Therefore, the relocation offset will be for the 
		 * first section that we find 
		 */
        Elf elf = new Elf(binary.getPath().toOSString());
        try {
        	Elf.PHdr [] phdrs = elf.getPHdrs();
	        for (int i = 0; i < phdrs.length; i++) {
	            // Loadable (type 1) and executable (flag 1) segment
	            if (phdrs[i].p_type == 1 && (phdrs[i].p_flags & 1) == 1) {
	            	if (size == -1)
	            		size = (phdrs[i].p_memsz + phdrs[i].p_align - 1) & ~(phdrs[i].p_align - 1);
	            	IAddress addr = binary.getAddressFactory().createAddress(BigInteger.valueOf(phdrs[i].p_vaddr.getValue().longValue()));
	            	if (loadAddress == null)
	            		loadAddress = addr;
	            	BigInteger reloc = addr.distanceTo(loadAddress);
	            	return new QconnCodeMapping(binary, reloc.longValue(), loadAddress, size);
	            }
	        }
        } finally {
        	// Runs whether or not a segment was found.
        	elf.dispose();
        }
        // updateCodeMappings catches this and falls back to a name-only mapping. During
        // construction it propagates instead.
        throw new IOException("Missing Elf info");
    }

    /**
     * Uses the mmap's address and size, while the relocation is still computed from the ELF
     * headers.
     */
    private QconnCodeMapping createCodeMapping(IBinaryParser.IBinaryExecutable binary, TargetServiceSysInfo.SystemInfoMmap mmap) throws IOException {
    	IAddress addr = binary.getAddressFactory().createAddress(BigInteger.valueOf(mmap.vaddr));
    	return createCodeMapping(binary, addr, mmap.size);
    }
    
    /**
     * Takes the relocation as the target reports it and reads no ELF data.
     */
    private QconnCodeMapping createCodeMapping(IBinaryParser.IBinaryExecutable binary, TargetServiceProfiler.CodeMappings mapping) { 
    	IAddress addr = binary.getAddressFactory().createAddress(BigInteger.valueOf(mapping.getLoadAddress()));
    	return new QconnCodeMapping(binary, mapping.getReloc(), addr, mapping.getSize());
    }
    
	private long getSamplingRate() {
		return params.getProfRate();
	}

	/**
	 * Writes the capabilities only when this bit differs from the requested state, leaving the
	 * other bits untouched.
	 */
	public synchronized void setThreadProfiling( boolean enabled ) throws IOException {
		int caps = qconnAgent.getCapabilites();
		if (enabled && (caps & 0x20000) == 0)
			qconnAgent.setCapabilities(caps |= 0x20000);
		else if (!enabled && (caps & 0x20000) != 0)
			qconnAgent.setCapabilities(caps &= ~0x20000);
	}
	
	public synchronized void setSharedLibProfiling( boolean enabled ) throws IOException {
		int caps = qconnAgent.getCapabilites();
		if (enabled && (caps & 0x40000) == 0)
			qconnAgent.setCapabilities(caps |= 0x40000);
		else if (!enabled && (caps & 0x40000) != 0)
			qconnAgent.setCapabilities(caps &= ~0x40000);
	}
	
	public synchronized void startSampling() throws IOException {
		qconnAgent.start();
	}

	public synchronized void stopSampling() throws IOException {
		qconnAgent.stop();
	}

	/**
	 * On a miss, and only when the target lacks mapping support, rescans the mmaps and retries
	 * once. With mapping support, new regions arrive through update() instead.
	 */
	public ICodeMapping getCodeMappingFor(IAddress address) {
		QconnCodeMapping mapping = findMapping(address);
		if (mapping == null && !qconnSupportsCodeMapping) {
			updateCodeMappings(null);
			mapping = findMapping(address);
		}
		return mapping;
	}

	/**
	 * Reported regions are matched to existing mappings by load address, so a region whose start
	 * lies inside a known mapping reuses it. Its loaded flag and call-arc bits are refreshed each
	 * time. An overflow warning goes to input only when input is non-null, and the constructor
	 * passes null. An IOException from the query is turned into UnsupportedOperationException to
	 * reach the mmap fallback, and the code mapping query is still tried first on every later
	 * call.
	 */
	private synchronized void updateCodeMappings(IProfilerImporter input) {
		try {
			TargetServiceProfiler.CodeMappings[] qconnMappings;
			try {
				qconnMappings = qconnAgent.getCodeMappings();				
			} catch (IOException e) {
				// An error has occurred getting the code mappings, assume the target does not support it.
				throw new UnsupportedOperationException();
			}
			for (int i = 0; i < qconnMappings.length; ++i) {
				TargetServiceProfiler.CodeMappings mappings = qconnMappings[i];
				QconnCodeMapping mapping = findMapping(new Addr32(mappings.getLoadAddress()));
				if (mapping == null) {
					IPath libPath = fLibFinder.find(mappings.getName());
					QconnCodeMapping newMapping;
					try {
						IBinaryParser.IBinaryExecutable binary = (IBinaryParser.IBinaryExecutable)fBinaryParser.getBinary(libPath);
						newMapping = createCodeMapping(binary, mappings);
					} catch (IOException e) {
						// Reached when the library cannot be parsed or has no executable segment;
						// the mapping then carries only the name and the target's relocation.
						newMapping = new QconnCodeMapping(mappings.getName(), 1, mappings.getReloc(), new Addr32(mappings.getLoadAddress()), mappings.getSize());
					}
					codeMappings.add(newMapping);
					mapping = newMapping;
				}
				mapping.setIsLoaded(mappings.isLoaded());
				mapping.setMcountOverflow(mappings.mcountOverflow());
				mapping.setMcountOn(mappings.mcountOn());
				if (input != null && (mapping.getCallArcStatus() & QconnCodeMapping.CALL_ARC_STATUS_OVERFLOW) != 0) {
					IStatus status = new Status(IStatus.WARNING, "com.alrarix.tools.ide.profiler2.core", -1, "Profiler call arc overflow detected - " + mapping.getName(), null);
					input.setStatus( status );
				}
			}
		} catch (UnsupportedOperationException e) {
			// Target doesn't support code mappings, do the best we can and scan all the mmaps
			qconnSupportsCodeMapping = false;
			TargetServiceSysInfo sysinfo = null;
			try {
				sysinfo = new TargetServiceSysInfo(qconnAgent.getQConnSocket());
				TargetServiceSysInfo.SystemInfoMmap[] mmaps = sysinfo.getProcessMmaps(qconnAgent.getProcess());
				for (int i = 0; i < mmaps.length; ++i) {
					TargetServiceSysInfo.SystemInfoMmap mmap = mmaps[i];
					// Only ELF code mmaps are kept, and the name is cut to its last path component
					// for LibFinder, so "/usr/lib/libc.so" becomes "libc.so".
					if (QNXMMap.isELFCode(mmap.flags)) {
						String name = mmap.name;
						int slash = name.lastIndexOf('/');
						if (slash != -1)
							name = name.substring(slash + 1);
						if (findMapping(new Addr32(mmap.vaddr)) == null) {
							IPath libPath = fLibFinder.find(name);
							try {
								IBinaryParser.IBinaryExecutable binary = (IBinaryParser.IBinaryExecutable)fBinaryParser.getBinary(libPath);
								QconnCodeMapping newMapping = createCodeMapping(binary, mmap);
								codeMappings.add(newMapping);
							} catch (IOException e1) {
								// Relocation 0, since no ELF data is available for this region.
								QconnCodeMapping newMapping = new QconnCodeMapping(name, 1, 0, new Addr32(mmap.vaddr), mmap.size);
								codeMappings.add(newMapping);
							}
						}
					}
				}
			} catch (IOException e1) {
			} finally {
				if (sysinfo != null)
					sysinfo.dispose();
			}
		}
	}

	/**
	 * Linear scan returning the first mapping with load <= address < load + size. With load 0x1000
	 * and size 0x2000, 0x2FFF matches but 0x3000 does not. Where mappings overlap, the one added
	 * earliest wins.
	 */
	private synchronized QconnCodeMapping findMapping(IAddress address) {
		for (Iterator iter = codeMappings.iterator(); iter.hasNext(); ) {
			QconnCodeMapping mapping = (QconnCodeMapping)iter.next();
			IAddress loadAdress = mapping.getAddress();
			BigInteger distance = loadAdress.distanceTo(address);
			if (distance.signum() >= 0 && distance.longValue() < mapping.getSize()) {
				return mapping;
			}
		}
		return null;
	}

	/**
	 * Each pass resets lastFlags and ORs in the flags from every agent call. The mappings are
	 * refreshed before a batch is passed on, so the importer already has the new regions when it
	 * receives those samples. The loop runs while bit 1 is set and the monitor is not cancelled.
	 */
	public synchronized IStatus update(IProfilerImporter importer, IProgressMonitor monitor) {
		IProfilerImporterSampling input = (IProfilerImporterSampling)importer;
		input.setSamplingRate(getSamplingRate());
		int i = 0;
		int lastFlags = 0;
		boolean lastScan = false;
		ArrayList list = new ArrayList();
		monitor.beginTask("QCONN Profiler Reader...", 0);
		try {
			do {
				lastFlags = 0;
				TargetServiceProfiler.Sample[] samples = qconnAgent.getSamples();
				lastFlags |= qconnAgent.getLastFlags();
				for (i = 0; i < samples.length; ++i) {
					list.add(new RawSample(samples[i].getAddr(), 1, samples[i].getTid()));
				}
				// Flag 8: the code mappings have changed
				if ((lastFlags & 8) == 8) {
					updateCodeMappings(input);
					// Bit 8 is cleared and the flags are read again so that anything raised during
					// the mappings query is still seen.
					lastFlags &= ~8;
					lastFlags |= qconnAgent.getLastFlags();
				}
				if (list.size() > 0) {
					input.addSamples((RawSample[]) list.toArray(new RawSample[list.size()]));
					list.clear();
				}

				TargetServiceProfiler.Arcs[] arcs = qconnAgent.getArcs();
				lastFlags |= qconnAgent.getLastFlags();
				for (i = 0; i < arcs.length; ++i) {
					list.add(new RawCallArc(arcs[i].getFrompc(), arcs[i].getSelfpc(), arcs[i].getCount(), arcs[i].getTid()));
				}
				if ((lastFlags & 8) == 8) {
					updateCodeMappings(input);
					lastFlags &= ~8;
					lastFlags |= qconnAgent.getLastFlags();
				}
				if (list.size() > 0) {
					Arrays.fill(arcs, null);
					input.addArcs((RawCallArc[]) list.toArray(new RawCallArc[list.size()]));
					list.clear();
				}	
				// Flag 0x10000: the sampler has overflowed
				if ((lastFlags & 0x10000) == 0x10000) {
					IStatus status = new Status(IStatus.WARNING, "com.alrarix.tools.ide.profiler2.core", -1, "Profiler sampler overflow detected - " + qconnAgent.getQConnSocket().toString(), null);
					input.setStatus( status );
				}
				// Flag 4: final data; do one more pass by forcing the running flag (1)
				if (!lastScan && (lastFlags & 4) == 4) {
					lastScan = true;
					lastFlags |= 1;
				}
			} while ((lastFlags & 1) == 1 && !monitor.isCanceled());
		} catch (IOException e) {
			// An IOException after dispose() is not reported; control falls through to the status
			// checks below, which return CANCEL unless bit 4 was seen.
			if( !bDisposed ) {
				MultiStatus status = new MultiStatus( "com.alrarix.tools.ide.profiler2.core", -1, "Profiler I/O Error", null );
				if( e.getLocalizedMessage() != null ) {
					status.add( new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1, e.getLocalizedMessage(), null ) );
				} else {
					status.add( new Status( IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1, e.toString(), null ) );
				}
				return status;
			}
		} finally {
			monitor.done();
		}
		// Returns OK once final data was seen and CANCEL after disposal. Otherwise, including a
		// monitor cancel, it returns the update-rate status.
		if ((lastFlags & 4) == 4) {
			return Status.OK_STATUS;
		} else if (bDisposed) {
			return Status.CANCEL_STATUS;
		}
		
		return fUpdateStatus;
	}

	/**
	 * Not synchronized, so it can run while update() holds the lock; bDisposed is volatile so that
	 * update() sees the change.
	 */
	public void dispose() {
		bDisposed = true;
		qconnAgent.dispose();
	}

	public ICodeSymbol findSymbol( IAddress laddr ) {
		return resolver.findSymbol(laddr);
	}

	public boolean isPauseResumeSupported() {
		return true;
	}

	public void pauseProfiling() throws CoreException {
		try {
			stopSampling();
		} catch (IOException e) {
			IStatus stat = Activator.getDefault().getErrorStatus( e );
			throw new CoreException( stat );
		}
	}

	public void resumeProfiling() throws CoreException {
		try {
			startSampling();
		} catch (IOException e) {
			IStatus stat = Activator.getDefault().getErrorStatus( e );
			throw new CoreException( stat );
		}
	}

	public void setUpdateRate( long updateRateMillis ) {
        // The new object is what later update() calls return when the data is not yet final.
        fUpdateStatus = new ProfilerUpdateStatus( updateRateMillis );
	}

	/**
	 * Complete means disposed, not that the final data was read.
	 */
	public boolean isComplete() {
		return bDisposed;
	}

}
