/*
 * Turns raw addresses from a running process into Backtrace entries that name the library,
 * function, source file and line. A synchronized list of ObjectMapping load ranges starts with the
 * main executable at construction. It grows from the target's memory maps, or from
 * addLibraryMapping, when an address falls outside every known range. A matching mapping's
 * relocation offset makes the address relative to its binary, and that binary's symbol array is
 * binary-searched. Parsed binaries, symbol arrays and finished backtraces each have their own
 * cache map, and the constructor starts a thread that preloads the executable's needed shared
 * libraries.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino.mapping;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.IBacktraceResolver;
import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Resolver for one process; in the code here its caches only grow, so a resolved value keeps its
 * first result for the life of the instance.
 */
public class ObjectMappingResolver implements IBacktraceResolver 
{
	final int fPID;
	/**
	 * Iteration over this list locks the list itself, because a synchronized list does not guard
	 * its iterators.
	 */
	final List fObjectMappings = Collections.synchronizedList(new ArrayList());
	final IProject fProject;
	final LibFinder fLibFinder;
	final IBinaryParser fBinaryParser;
	final IPath fExec;
	/**
	 * Holds both BigInteger keys and four-element List keys in one map.
	 */
	final Map fBacktraceCache;
	final Map fBinaryExecutableCache;
	/**
	 * Maps each binary to its symbol array, which findSymbol binary-searches by address.
	 */
	final Map fSymbolCache;
	/**
	 * Null when no connection was given, when building the service failed, or after
	 * processTerminated; updateCodeMappings then does nothing.
	 */
	TargetServiceSysInfo fSysinfo;
	
	public ObjectMappingResolver(String projectName, String arch, IPath[] libPath, ISearchFolder[] sourcePath, QConnSocket qcs, int pid, IPath exec ) throws CoreException,IOException
	{
		if(projectName!=null&&projectName.length()>0){
			fProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}else{
			fProject = null;
		}
		// A relative executable path is resolved inside the project so the ELF reader can open it;
		// if no member matches, the path stays relative.
		if(!exec.isAbsolute()&&fProject!=null){
			IResource res = fProject.findMember(exec.toString());
			if(res!=null){
				exec = res.getLocation();
			}
		}
		fExec = exec;
		fPID = pid;
		if(qcs!=null){
			try{
				fSysinfo = new TargetServiceSysInfo(qcs);
			}catch(IOException ex){
			}
		}
		// Also records the executable's own mapping, so it must run before any lookup; the parser
		// it returns is reused for every library.
		fBinaryParser = initialiseExeBinaryMapping(exec);
		
		fLibFinder = new LibFinder(projectName,libPath,sourcePath,arch);
		fBacktraceCache = new HashMap();
		fBinaryExecutableCache = new HashMap();
		fSymbolCache = new HashMap();
		
		// Started last, after every final field is set. The synchronized preload holds this
		// object's lock, so the other methods that take it wait until preloading ends.
		Thread thread = new Thread("Preloading needed libraries"){
			@Override
			public void run ()
			{
				preLoadNeededLibraries();
			}
		};
		thread.start();
		
	}
	
	/**
	 * Synchronized with updateCodeMappings, which calls this after an I/O failure so the target is
	 * not queried again.
	 */
	public synchronized void processTerminated ()
	{
		if(fSysinfo!=null){
			fSysinfo.dispose();
			fSysinfo=null;
		}
	}

	public Backtrace getBacktrace (BigInteger value)
	{
		// The cache key is the value alone here. The overload taking a library name keys its
		// entries on all of its arguments, so entries of different libraries do not collide.
		synchronized (fBacktraceCache) {
			Backtrace back = (Backtrace) fBacktraceCache.get(value);
			// A miss resolves and stores the result, so each value is resolved at most once.
			if(back==null){
				back = findBacktrace(value);
				fBacktraceCache.put(value,back);
			}
			return back;
		}
	}
	
	public Backtrace getBacktrace (String dllName, String functionName,BigInteger base, BigInteger value)
	{
		synchronized (fBacktraceCache) {
			// A List compares element by element, including null elements, so equal argument
			// tuples share one entry.
			Object key = Arrays.asList(new Object[]{dllName,functionName,base,value});
			Backtrace back = (Backtrace) fBacktraceCache.get(key);
			if(back==null){
				// May fall back to getBacktrace(value), which re-enters this monitor; Java locks
				// are reentrant, so this does not deadlock.
				back = findBacktrace(dllName,functionName,base,value);
				fBacktraceCache.put(key,back);
			}
			return back;
		}
	}
	
	public synchronized void preLoadNeededLibraries ()
	{
		ObjectMapping exeMapping = findMapping(fExec.lastSegment());
		if(exeMapping!=null){
			IBinaryParser.IBinaryExecutable exec = exeMapping.getBinary();
			if(exec!=null){
				// Library names come from the executable's dynamic dependency list.
				String[] needed = exec.getNeededSharedLibs();
				preLoadLibraries(needed);
			}
		}
	}
	
	public synchronized void preLoadLibraries (String[] dllNames)
	{
		// A library that fails to load is printed and skipped so the rest still load.
		for (int i = 0; i < dllNames.length; i++) {
			try{
				findBinaryExecutable(dllNames[i]);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	private Backtrace findBacktrace (String dllName, String functionName, BigInteger base, BigInteger value)
	{
		// Without a library name, or when the library cannot be found or read, the address is
		// resolved against the process mappings instead.
		if(dllName==null||dllName.length()==0)return getBacktrace(value);
		try{
			IBinaryParser.IBinaryExecutable exec = findBinaryExecutable(dllName);
			if(exec==null)return getBacktrace(value);
			// A null base means the value is already relative; otherwise value 0x40001234 with
			// base 0x40000000 is looked up as 0x1234.
			if(base==null)base=BigInteger.ZERO;
			IAddress address = createAddress(value.subtract(base));
			IBinaryParser.ISymbol symbol = findSymbol(exec,address);
			return newBacktrace(dllName,functionName,base,address,symbol);		
		}catch(IOException ex){
			return getBacktrace(value);
		}
	}

	private Backtrace findBacktrace (BigInteger value)
	{
		IAddress address = createAddress(value);
		ObjectMapping mapping = findMapping(address);
		if(mapping==null){
			// May need fresh mappings
			updateCodeMappings();
			mapping = findMapping(address);
		}
		if(mapping!=null){
			IBinaryParser.IBinaryExecutable exec = mapping.getBinary();
			if(exec!=null){
				// The offset is the distance from the segment's ELF vaddr to its load address:
				// vaddr 0x1000 loaded at 0x40001000 gives 0x40000000, so 0x40001500 becomes
				// 0x1500.
				long base = mapping.getRelocationOffset();
				IAddress relAddress = address.add(-base);
				IBinaryParser.ISymbol symbol = findSymbol(exec,relAddress);
				String dllName = mapping.getName();
				if(address.getValue().longValue()==3089677140L){
					System.err.println("Resolving "+address+" "+mapping.getName());
					if(symbol!=null)System.err.println("Resolving "+address+" "+symbol.getFilename());
				}
				return newBacktrace(dllName,null,BigInteger.valueOf(base),relAddress,symbol);
			}
		}
		// No mapping or binary: the backtrace carries only the raw address.
		return newBacktrace(null,null,null,address,null);

	}
	
	/**
	 * A non-empty symbol name replaces the caller's functionName. Without a symbol, the file is
	 * null and the line is 0. With a symbol but no file or line, the line stays -1.
	 */
	private Backtrace newBacktrace (String dllName, String functionName, BigInteger base, IAddress address, IBinaryParser.ISymbol symbol)
	{	
		Backtrace bt = null;
		
		BigInteger relativeAddress = address.getValue();
		
		if(symbol!=null){
			String fileName = null;
			int sourceLine = -1;
			String name = symbol.getName();
			if(name!=null&&name.length()>0){
				functionName=name;
			}
			IPath path = symbol.getFilename();
			if(path!=null&&(!path.isEmpty())){
				fileName = path.toOSString();
				IAddress symAddress = symbol.getAddress();
				if(symAddress!=null){
					// The symbol at 0x1400 with address 0x1450 gives distance 0x50, the offset
					// whose line is asked for.
					long distance = symAddress.distanceTo(address).longValue();
					int line = symbol.getLineNumber(distance);
					if(line>-1){
						sourceLine=line;
					}else{
						MATCorePlugin.getDefault().log("Cannot find source line: "+dllName+" "+address);
					}
				}
			}
			bt = new Backtrace(dllName,fileName,functionName,sourceLine,base,relativeAddress);
		}else{
			bt = new Backtrace(dllName,null,functionName,0,base,relativeAddress);
		}
		return bt;
	}
	
	/**
	 * Uses the executable's address factory so the width matches its binary; falls back to Addr32
	 * when the executable mapping or binary is absent.
	 */
	private IAddress createAddress (BigInteger value)
	{
		ObjectMapping exeMapping = findMapping(fExec.lastSegment());
		IAddress address = null;
		if(exeMapping!=null){
			IBinaryParser.IBinaryExecutable exec = exeMapping.getBinary();
			if(exec!=null){
				address = exec.getAddressFactory().createAddress(value);
			}
		}
		if(address==null)address=new Addr32(value.longValue());
		return address;
	}

	/**
	 * Adds only ELF code mappings; forceReplace is false, so names already known keep their
	 * mapping.
	 */
	private synchronized void updateCodeMappings ()
	{
		try {
			
			if(fSysinfo!=null){
				TargetServiceSysInfo.SystemInfoMmap[] mmaps;
				mmaps = fSysinfo.getProcessMmaps(fPID);
				for (int i = 0; i < mmaps.length; i++) {
					TargetServiceSysInfo.SystemInfoMmap mmap = mmaps[i];
					if(QNXMMap.isELFCode(mmap.flags)){
						addLibraryMapping(mmap.name,mmap.vaddr,mmap.size,false);
					}
				}
			}
		} catch (IOException e) {
			processTerminated();
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Reduces the name to its last path segment so it matches findMapping(name) and the library
	 * search.
	 */
	public void addLibraryMapping (String name,long vaddr, long size, boolean forceReplace)
	{
		int slash = name.lastIndexOf('/');
		if(slash!=-1)name=name.substring(slash+1);
		// Check if it already exists
		ObjectMapping old = findMapping(name);
		if(forceReplace || old==null){
			try{
				// Try to generate a real object mapping
				if(old!=null){
					// Removed first; if building the replacement fails, the old mapping is added
					// back.
					fObjectMappings.remove(old);
				}
				IBinaryParser.IBinaryExecutable binary = findBinaryExecutable(name);	
				if(binary==null)throw new IOException("Cannot find "+name);
				IAddress addr = binary.getAddressFactory().createAddress(BigInteger.valueOf(vaddr));
				ObjectMapping newMapping = createObjectMapping(binary,addr,size);
				fObjectMappings.add(newMapping);
			}catch(IOException ex){
				if(old!=null){
					fObjectMappings.add(old);
				}else{
					// Records the range even when no binary is found, so later updateCodeMappings
					// calls do not retry this name.
					ObjectMapping newMapping=new ObjectMapping(name,1,0L,new Addr32(vaddr),size);
					fObjectMappings.add(newMapping);
				}	
			}
		}
	}
	
	/**
	 * Returns the first mapping whose half-open range [load address, load address + size) holds
	 * the address: load 0x40000000 with size 0x4000 matches 0x40003fff but not 0x40004000.
	 */
	private ObjectMapping findMapping (IAddress address)
	{
		synchronized(fObjectMappings){
			for(Iterator iter=fObjectMappings.iterator();iter.hasNext();){
				ObjectMapping mapping = (ObjectMapping)iter.next();
				IAddress loadAdress = mapping.getAddress();
				BigInteger distance = loadAdress.distanceTo(address);
				// A negative distance means the address lies below this mapping's start.
				if(distance.signum()<0){
					continue;
				}
				if(distance.longValue()<mapping.getSize()){
					return mapping;
				}
			}
		}
		return null;
	}
	
	private ObjectMapping findMapping (String name)
	{
		synchronized(fObjectMappings){
			for(Iterator iter=fObjectMappings.iterator();iter.hasNext();){
				ObjectMapping mapping = (ObjectMapping)iter.next();
				if(mapping.getName().equals(name)){
					return mapping;
				}
			}
		}
		return null;
	}

	/**
	 * Relies on the symbol array being sorted by address. An exact hit returns that symbol, and -1
	 * means before the first symbol. Otherwise the preceding symbol is returned if the address is
	 * inside its size, or if its size is zero or less.
	 */
	private synchronized IBinaryParser.ISymbol findSymbol (IBinaryParser.IBinaryExecutable binary, IAddress addr) 
	{
		synchronized(fSymbolCache){
			IBinaryParser.ISymbol[] syms = (IBinaryParser.ISymbol[])fSymbolCache.get(binary);
			if(syms==null){
				syms = binary.getSymbols();
				fSymbolCache.put(binary,syms);
			}
			int insertion = Arrays.binarySearch(syms,addr);
			if(insertion>=0){
				return syms[insertion];
			}else if(insertion==-1){ 
				return null ;
			}else{
				insertion = -insertion-1;
				if (insertion <= 0 || insertion > syms.length) {
					return null;
				}
				IBinaryParser.ISymbol symbol = syms[insertion-1];
				long size = symbol.getSize();
				if(size<=0){
					return symbol; 
				}
				// A symbol at 0x1000 of size 0x40 covers 0x1030, but not 0x1050.
				if(addr.compareTo(symbol.getAddress().add(size))<0){
					return syms[insertion-1];
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns null without caching when no file is found, so later calls search again.
	 */
	private synchronized IBinaryParser.IBinaryExecutable findBinaryExecutable (String name) throws IOException
	{
		synchronized (fBinaryExecutableCache) {
			IBinaryParser.IBinaryExecutable binary = (IBinaryParser.IBinaryExecutable)fBinaryExecutableCache.get(name);
			if(binary==null){
				IPath libPath = fLibFinder.find(name);
				// Workaround: libraries may be stored with a version suffix (e.g. libc.so.2), so retry with the plain .so name
				if(libPath==null){
					int k=name.indexOf(".so.");
					if(k>=0){
						// k+3 keeps ".so": "libc.so.2" has k=4, giving "libc.so".
						String purename=name.substring(0,k+3);
						libPath = fLibFinder.find(purename);
					}
				}
				if(libPath==null)return null;
				binary = (IBinaryParser.IBinaryExecutable)fBinaryParser.getBinary(libPath);
				fBinaryExecutableCache.put(name,binary);
			}
			return binary;
		}
	}
		
	/**
	 * Tries the project's binary parser extensions in order and stops at the first that parses the
	 * file. With no project or no extension, the ELF parser is used. The executable gets a null
	 * load address and size -1, so both come from its ELF headers.
	 */
	private IBinaryParser initialiseExeBinaryMapping (IPath binaryPath) throws CoreException,IOException
	{
		IBinaryParser.IBinaryExecutable binary = null;
		IBinaryParser parser = null;
		if(fProject!=null){
			ICExtensionReference[] parsers = CCorePlugin.getDefault().getBinaryParserExtensions(fProject);
			for(int i=0;i<parsers.length;i++){
				try{
					parser = (IBinaryParser)parsers[i].createExtension();
					binary = (IBinaryParser.IBinaryExecutable)parser.getBinary(binaryPath);
					break;
				}catch(CoreException ce){
				}catch(IOException ex){
				}
			}
		}			
		if(parser==null&&(!binaryPath.isEmpty())){
			parser = new QDEElfParser();
			binary = (IBinaryParser.IBinaryExecutable)parser.getBinary(binaryPath);
		}
		if(binary!=null){
			fObjectMappings.add(createObjectMapping(binary,null,-1));
		}
		return parser;
	}
	
		/*
		 * Sample Binary mapping
		 *  PROG LOAD filesz 0x34bb, memsz 0x37b8, flags 5
  PROG LOAD filesz 0x6c, memsz 0x6c, flags 4
		 */
	
	private ObjectMapping createObjectMapping (IBinaryParser.IBinaryExecutable binary, IAddress loadAddress, long size) throws IOException
	{
		// The Elf handle is released in the finally block whether or not a segment is found.
		Elf elf = new Elf(binary.getPath().toOSString());
		try{
			Elf.PHdr[] phdrs = elf.getPHdrs();
			for(int i=0;i<phdrs.length;i++){
				// Executable PT_LOAD segment
				if(phdrs[i].p_type==1L&&(phdrs[i].p_flags&1L)==1L){
					// Rounds memsz up to a multiple of p_align:
					// memsz 0x37b8 and align 0x1000 give 0x47b7 & ~0xfff = 0x4000. This only works
					// when p_align is a power of two.
					if(size==-1)size = (phdrs[i].p_memsz+phdrs[i].p_align-1)&~(phdrs[i].p_align-1);
					// Assumes the address is at least the same
					IAddress addr = binary.getAddressFactory().createAddress(BigInteger.valueOf(phdrs[i].p_vaddr.getValue().longValue()));
					if(loadAddress==null)loadAddress=addr;
					// The relocation is the load address minus vaddr, and 0 when the executable
					// keeps its own vaddr.
					BigInteger reloc = addr.distanceTo(loadAddress);
					// Found it now
					return new ObjectMapping(binary,reloc.longValue(),loadAddress,size);
				}
			}
		}finally{
			elf.dispose();
		}
		// Reached when no executable load segment exists; addLibraryMapping turns this into a
		// placeholder mapping.
		throw new IOException("Missing Elf info");
	}
	
	private ObjectMapping createObjectMapping (IBinaryParser.IBinaryExecutable binary, TargetServiceSysInfo.SystemInfoMmap mmap) throws IOException
	{
		if(binary==null){
			return null;
		}
		// The size comes from the memory-map entry rather than from rounded ELF memsz.
		IAddress addr = binary.getAddressFactory().createAddress(BigInteger.valueOf(mmap.vaddr));
		return createObjectMapping(binary,addr,mmap.size);
	}
	
}
