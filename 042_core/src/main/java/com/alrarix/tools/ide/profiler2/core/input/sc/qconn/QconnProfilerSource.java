/*
 * Streams profiling data from one target process over a qconn connection into a sampling importer
 * and maps sampled addresses back to the binaries loaded at them. The constructor selects the
 * process, reads its parameters, builds a mapping for the main executable and then loads library
 * mappings before it creates a resolver over this object. update repeatedly drains samples and
 * call arcs from the agent and refreshes the shared code-mapping list when the agent flags a
 * change. findMapping and getCodeMappingFor answer address lookups against that list, and
 * synchronized methods guard it.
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
import com.alrarix.tools.utils.target.TargetServiceProfiler;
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

public class QconnProfilerSource implements IProfilerInputSource, IProfilerStoppable {
    /**
     * Chosen in initialiseExeBinaryMapping and reused by updateCodeMappings to open every library
     * binary, so it must be set before the first updateCodeMappings call.
     */
    private final IBinaryParser fBinaryParser;
    private final TargetServiceProfiler qconnAgent;
    /**
     * Returned by update when the process has not terminated and the source is not disposed;
     * setUpdateRate replaces it.
     */
    private ProfilerUpdateStatus fUpdateStatus;

    private final IProject fProject;
	private LibFinder fLibFinder;

    /** ArrayList<QconnCodeMapping> */
    private ArrayList codeMappings = new ArrayList();
    /**
     * Read once in the constructor after the process is selected; it supplies the sampling rate
     * passed to the importer on each update.
     */
    private TargetServiceProfiler.Params params;
	/**
	 * Volatile because dispose may set it while update is blocked on the agent; update reads it to
	 * turn an I/O error into a cancel result, and isComplete reports it.
	 */
	private volatile boolean bDisposed;
    /**
     * Cleared, and never set again, when the agent fails to return code mappings; from then on
     * mappings come from the process memory maps and lookups may trigger a re-read.
     */
    private boolean qconnSupportsCodeMapping = true;
	private ComponentAddressResolver resolver;
    
    /**
     * The order of steps matters: the process is selected before its parameters are read, and the
     * binary parser and library finder exist before updateCodeMappings uses them.
     */
    public QconnProfilerSource( IProject project, IPath[] searchPaths, IQConnDescriptor qd, int pid, long ud_rate, IPath exe ) throws IOException, CoreException {
        fProject = project;
        qconnAgent = new TargetServiceProfiler( qd );
        // Stays false if any step throws, so the finally block disposes the agent only on the
        // failure path.
        boolean initialised = false;
        try {
        qconnAgent.selectProcess( pid );
        params = qconnAgent.getParams();
        fUpdateStatus = new ProfilerUpdateStatus( ud_rate );

        fBinaryParser = initialiseExeBinaryMapping( exe );

        fLibFinder = new LibFinder( project, searchPaths, qconnAgent.getTargetCPU());
        // A null importer means any error while reading mappings is written to the plugin log.
        updateCodeMappings( null );
        
        resolver = new ComponentAddressResolver(this);
        initialised = true;
        } finally {
        	if( !initialised )
        		qconnAgent.dispose();
        }
    }

    /**
     * Tries each binary parser configured for the project and stops at the first one whose
     * getBinary does not throw. If a parser is created but fails, it stays in parser, and the
     * default parser is used only when no extension could be created at all.
     */
    private IBinaryParser initialiseExeBinaryMapping( IPath binaryPath ) throws CoreException, IOException {
    	IBinaryParser.IBinaryExecutable binary = null;
		ICExtensionReference[] parsers = CCorePlugin.getDefault().getBinaryParserExtensions( fProject );
        IBinaryParser parser = null;
		for (int i=0; i<parsers.length; i++) {
			try {
				parser = (IBinaryParser)parsers[i].createExtension();
				binary = (IBinaryParser.IBinaryExecutable)parser.getBinary(binaryPath);
				break;
			} catch (CoreException e) {
			} catch (IOException e) {
			}
		}
		if( parser == null ){
			parser = CCorePlugin.getDefault().getDefaultBinaryParser();
			if( parser == null ){
				throw new CoreException( new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1, "Error: No binary parsers are set or support this file format", null)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// A null load address and size -1 make createCodeMapping take both from the ELF segment,
		// which gives a relocation of 0.
		if( binary != null )
			codeMappings.add( createCodeMapping( binary, null, -1 ));
		return parser;
    }

    /**
     * Uses the first program header that is loadable and has the execute flag set; the method
     * throws if there is none.
     */
    private QconnCodeMapping createCodeMapping( IBinaryParser.IBinaryExecutable binary, IAddress loadAddress, long size ) throws IOException {
        Elf elf = new Elf( binary.getPath().toOSString()); 
        try {
			Elf.PHdr[] phdrs = elf.getPHdrs();
			for( int i = 0 ; i < phdrs.length; ++i ){
				// first loadable (type 1) executable (flag 1) segment
				if( phdrs[i].p_type == 1L && (phdrs[i].p_flags & 1L)==1L ){
		            if( size == -1 )
		            	size = ((phdrs[i].p_memsz + phdrs[i].p_align - 1) & ~(phdrs[i].p_align-1));
		            IAddress addr = binary.getAddressFactory().createAddress( BigInteger.valueOf(phdrs[i].p_vaddr.getValue().longValue()));
		            if( loadAddress == null ) loadAddress = addr;
					// The relocation is the distance from the linked segment address to the load
					// address, for example vaddr 0x1000 loaded at 0x78001000 gives 0x78000000.
					BigInteger reloc = addr.distanceTo( loadAddress );
		            return new QconnCodeMapping( binary, reloc.longValue(), loadAddress, size );
				}
			}
        } finally {
        	// Releases the ELF reader both when a mapping is returned and when the exception below
        	// is thrown.
        	elf.dispose();
        }
        // updateCodeMappings catches this and falls back to a name-only mapping, but from
        // initialiseExeBinaryMapping it propagates out of the constructor.
        throw new IOException( "Missing Elf info" ); //$NON-NLS-1$
    }

    /**
     * Takes the memory map's vaddr and size as the load address and size, so the relocation comes
     * from the ELF segment address.
     */
    private QconnCodeMapping createCodeMapping( IBinaryParser.IBinaryExecutable binary, TargetServiceSysInfo.SystemInfoMmap mmap ) throws IOException {
        IAddress addr = binary.getAddressFactory().createAddress( BigInteger.valueOf(mmap.vaddr));
        return createCodeMapping( binary, addr, mmap.size );
    }
    
    /**
     * Reads no ELF data: the relocation, load address and size all come from the agent.
     */
    private QconnCodeMapping createCodeMapping( IBinaryParser.IBinaryExecutable binary, TargetServiceProfiler.CodeMappings mapping ){
    	IAddress addr = binary.getAddressFactory().createAddress( BigInteger.valueOf(mapping.getLoadAddress()));
        return new QconnCodeMapping( binary, mapping.getReloc(), addr, mapping.getSize());
    }

	private long getSamplingRate() {
		return params.getProfRate();
	}
    
    // capability bit 0x20000: thread profiling
    public synchronized void setThreadProfiling( boolean enabled ) throws IOException {
    	int caps = qconnAgent.getCapabilites();
    	if( enabled && (caps & 0x20000)==0 ){
    		qconnAgent.setCapabilities( caps | 0x20000 );
    	} else if( !enabled && (caps & 0x20000)!=0 ){
    		qconnAgent.setCapabilities( caps & ~0x20000 );
    	}
    }

    // capability bit 0x40000: shared library profiling
    public synchronized void setSharedLibProfiling( boolean enabled ) throws IOException {
    	int caps = qconnAgent.getCapabilites();
    	if( enabled && (caps & 0x40000)==0 ){
    		qconnAgent.setCapabilities( caps | 0x40000 );
    	} else if( !enabled && (caps & 0x40000)!=0 ){
    		qconnAgent.setCapabilities( caps & ~0x40000 );
    	}
    }
    
    public synchronized void startSampling() throws IOException {
        qconnAgent.start();
    }
    
    public synchronized void stopSampling() throws IOException {
        qconnAgent.stop();
    }
    
    /**
     * On a miss, and only in memory-map fallback mode, the maps are re-read once and the lookup is
     * retried. When the agent supplies mappings, new libraries arrive through flag 8 in update
     * instead.
     */
    public ICodeMapping getCodeMappingFor( IAddress address ) {
    	QconnCodeMapping mapping = findMapping( address );
        if( mapping == null && !qconnSupportsCodeMapping ){
        	updateCodeMappings( null );
        	mapping = findMapping( address );
        }
        return mapping;
    }
	
	/**
	 * An IOException from getCodeMappings is turned into UnsupportedOperationException so control
	 * jumps to the memory-map fallback below.
	 */
	private synchronized void updateCodeMappings( IProfilerImporter input ) {
		IBinaryParser.IBinaryExecutable binary;
		QconnCodeMapping mapping, newMapping;
		try {
			TargetServiceProfiler.CodeMappings mappings[];
			try {
				mappings = qconnAgent.getCodeMappings();
			} catch( IOException e ){
				throw new UnsupportedOperationException();
			}
			for( int i = 0 ; i < mappings.length; ++i ){
				// Any existing mapping that covers the load address counts as a match, so each
				// library is added only once and later calls refresh only its state flags.
				mapping = findMapping( new Addr32( mappings[i].getLoadAddress()));
				if( mapping == null ){
					IPath libPath = fLibFinder.find(mappings[i].getName());
					try {
						binary = (IBinaryParser.IBinaryExecutable) fBinaryParser.getBinary(libPath);
						newMapping = createCodeMapping(binary, mappings[i]);
					} catch( IOException e ){
						// When the library binary cannot be opened, a mapping is still built from
						// the name, relocation, address and size reported by the agent, so
						// findMapping can match addresses in its range.
						newMapping = new QconnCodeMapping( mappings[i].getName(), 
								1, 
								mappings[i].getReloc(), 
								new Addr32( mappings[i].getLoadAddress()), mappings[i].getSize());
					}
					codeMappings.add( newMapping );
					mapping = newMapping;
				}
				mapping.setIsLoaded( mappings[i].isLoaded());
				mapping.setMcountOverflow( mappings[i].mcountOverflow());
				mapping.setMcountOn( mappings[i].mcountOn());

				// Reports a call-arc overflow only when an importer is present to receive the
				// warning.
				if( input != null && (mapping.getCallArcStatus() & 1)!= 0 ){
	                IStatus status = new Status( IStatus.WARNING, "com.alrarix.tools.ide.profiler2.core", -1, "Profiler call arc overflow detected - " + mapping.getName(), null ); //$NON-NLS-1$ //$NON-NLS-2$
					input.setStatus( status );
				}
			}
		} catch( UnsupportedOperationException e ) {
			// fall back to reading the process memory maps
			qconnSupportsCodeMapping = false;
			TargetServiceSysInfo sysinfo = null;
			try {
				sysinfo = new TargetServiceSysInfo( qconnAgent.getQConnSocket());
				TargetServiceSysInfo.SystemInfoMmap mmaps[] = sysinfo.getProcessMmaps( qconnAgent.getProcess());
				for( int i = 0 ; i < mmaps.length; ++i ){
					TargetServiceSysInfo.SystemInfoMmap mmap = mmaps[i];
					if( QNXMMap.isELFCode( mmap.flags )){
						String name = mmap.name;
						// Strips the directory so the library finder gets the base name, for
						// example "/lib/libfoo.so" becomes "libfoo.so".
						int slash = name.lastIndexOf('/');
						if( slash != -1 ){
							name = name.substring( slash + 1 );
						}
						if( findMapping( new Addr32( mmap.vaddr )) == null ){
							IPath libPath = fLibFinder.find(name);
							try {
								binary = (IBinaryParser.IBinaryExecutable) fBinaryParser.getBinary(libPath);
								newMapping = createCodeMapping( binary, mmap );
								codeMappings.add( newMapping );
							} catch( IOException e1 ){
								// The fallback mapping uses relocation 0, because the ELF segment
								// address is unknown.
								newMapping = new QconnCodeMapping( name, 1, 0, new Addr32( mmap.vaddr ), mmap.size );
								codeMappings.add( newMapping );
							}
						}
					}
				}
			} catch (IOException ee) {
				// Errors go to the importer when there is one and otherwise to the plugin log.
				IStatus stat = Activator.getDefault().getErrorStatus( ee );
				if( input != null )
					input.setStatus( stat );
				else
					Activator.getDefault().getLog().log( stat );
			} finally {
				if( sysinfo != null )
					sysinfo.dispose();
			}
		}
	}
    
    /**
     * Does a linear scan and returns the first mapping whose range [load address, load address +
     * size) contains the address; for example, load 0x1000 with size 0x2000 matches 0x2FFF but not
     * 0x3000.
     */
    private synchronized QconnCodeMapping findMapping( IAddress address ){
        for( Iterator iter = codeMappings.iterator(); iter.hasNext(); ){
            QconnCodeMapping mapping = (QconnCodeMapping) iter.next();
        	IAddress loadAdress = mapping.getAddress();
        	BigInteger distance = loadAdress.distanceTo(address);
            if( distance.signum() >= 0 && distance.longValue() < mapping.getSize()){
                return mapping;
            }
        }
        return null;
    }

    /**
     * The importer must be an IProfilerImporterSampling, or the cast throws. Each pass of the loop
     * below drains samples and then arcs and merges the agent's flags from every call.
     */
    public synchronized IStatus update( IProfilerImporter importer, IProgressMonitor monitor ) {
        int flags = 0;
        boolean once = false;
        TargetServiceProfiler.Sample[] samples;
        int i;

        IProfilerImporterSampling input = (IProfilerImporterSampling) importer;

        input.setSamplingRate(getSamplingRate());
        
        TargetServiceProfiler.Arcs[] arcs;

        ArrayList list = new ArrayList();

        monitor.beginTask( "QCONN Profiler Reader...", 0 ); //$NON-NLS-1$
        try {
            // flags: 0x1 more data, 0x4 process terminated, 0x8 code mappings changed, 0x10000 sampler overflow
            do
            {
                // Reset on each pass so that only this round's flags decide whether the loop
                // continues.
                flags = 0;

                samples = qconnAgent.getSamples();
                flags |= qconnAgent.getLastFlags();

                for( i = 0 ; i < samples.length ; ++i ) {
                    list.add(new RawSample( samples[i].getAddr(), 1, samples[i].getTid()));
                }
                // Flag 8 is handled before this batch goes to the importer, so the mapping list
                // already holds newly loaded libraries. The flag is cleared and the flags are
                // re-read because updateCodeMappings made further agent calls.
                if(( flags&8 ) == 8 ){
                	updateCodeMappings( input );
                	flags &= ~8;
                	flags |= qconnAgent.getLastFlags();
                }	
                if( list.size() > 0 ) {
                    input.addSamples((RawSample[])list.toArray( new RawSample[list.size()] ));
                    list.clear();
                }

                arcs = qconnAgent.getArcs();
                flags |= qconnAgent.getLastFlags();
                
                for( i=0; i<arcs.length; ++i ){
                	list.add( new RawCallArc( arcs[i].getFrompc(), arcs[i].getSelfpc(), arcs[i].getCount(), arcs[i].getTid()));
                }

                if(( flags&8 ) == 8 ){
                	updateCodeMappings( input );
                	flags &= ~8;
                	flags |= qconnAgent.getLastFlags();
                }	
                if( list.size() > 0 ) {
                	Arrays.fill( arcs, null );
                	input.addArcs((RawCallArc[])list.toArray( new RawCallArc[list.size()] ));
                	list.clear();
                }
                if( (flags & 0x10000) == 0x10000 ){
	                Status status = new Status( IStatus.WARNING, "com.alrarix.tools.ide.profiler2.core", -1, "Profiler sampler overflow detected - " + qconnAgent.getQConnSocket().toString(), null ); //$NON-NLS-1$ //$NON-NLS-2$
					input.setStatus( status );
                }
                
                // Process termination (4) forces exactly one extra pass to drain the remaining
                // data, and once stops it from repeating.
                if( !once && (flags&4)==4 ){
                	once = true;
                	flags |= 1;
                }
            } while(( flags&1 ) == 1 && !monitor.isCanceled() );
        } catch (IOException e) {
            // After dispose, an I/O error is expected from the closed connection, so no error is
            // returned and the result falls through to the checks below.
            if( !bDisposed ){
    			MultiStatus status = new MultiStatus( "com.alrarix.tools.ide.profiler2.core", -1, "Profiler I/O Error", null ); //$NON-NLS-1$ //$NON-NLS-2$
    			if( e.getLocalizedMessage() != null )
    				status.add( new Status( IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1, e.getLocalizedMessage(), null )); //$NON-NLS-1$
    			else
    				status.add( new Status( IStatus.ERROR, "com.alrarix.tools.ide.profiler2.core", -1, e.toString(), null )); //$NON-NLS-1$
    			return status;
            }
        } finally {
        	monitor.done();
        }
        // Termination wins over disposal, and the periodic status is returned only when neither
        // applies.
        if(( flags&4 ) == 4 ) {
        	return Status.OK_STATUS;
        } if( bDisposed ) {
        	return Status.CANCEL_STATUS;
        }
        return fUpdateStatus;
    }

    /**
     * The flag is set before the agent is closed so that a concurrent update failing on the closed
     * connection sees it.
     */
    public void dispose() {
    	bDisposed = true;
        qconnAgent.dispose();
    }

	public ICodeSymbol findSymbol(IAddress addr) {
		return resolver.findSymbol( addr );
	}

	/**
	 * Wraps the agent's IOException in a CoreException that carries the plugin's error status.
	 */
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

	/**
	 * Takes effect on the next update that returns the periodic status.
	 */
	public void setUpdateRate(long updateRateMillis) {
        fUpdateStatus = new ProfilerUpdateStatus( updateRateMillis );
	}

	/**
	 * Reports completion only after dispose, not when the process terminates.
	 */
	public boolean isComplete() {
		return bDisposed;
	}
}
