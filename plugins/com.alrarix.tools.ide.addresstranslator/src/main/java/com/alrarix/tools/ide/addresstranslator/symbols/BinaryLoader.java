package com.alrarix.tools.ide.addresstranslator.symbols;

import com.alrarix.tools.ide.addresstranslator.AddressTranslatorPlugin;
import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Holds the main binary's mapping plus the mappings of loaded libraries, and resolves addresses
 * against them.
 */
public class BinaryLoader implements ICodeMappingProvider, IBinaryLoader {
	private  static QDEElfParser parser;
	private CodeMapping binaryMapping;
	private LibFinder libFinder;
	private Collection libMapping;
	private ComponentAddressResolver res ;
	private IProject project;

	private boolean isLittleEndian;
	
	public BinaryLoader(IPath binaryPath, IProject project, List libPath) throws IOException {
		this.project = project;
		this.binaryMapping = loadBinary(binaryPath, project);
		this.libMapping = new ArrayList();
		IPath[] libs = (IPath[]) libPath.toArray(new IPath[libPath.size()]);
		try {
			// The architecture is fixed here. It fills $CPU in search paths and filters referenced
			// project binaries.
			this.libFinder = new LibFinder(project,libs,"armle-v7");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		res = new ComponentAddressResolver(this);
	}
	
	public IAddressResolver getSymbolResolver() {
		return res;
	}
	
	public void loadLibrary(String name, long relocAddress, long size) throws IOException {
		IPath libPath = findLibrary(name);
		if(libPath != null) {
			CodeMapping lib = loadBinary(libPath, project);
			lib.setRelocationOffset(relocAddress);
			
			if (AddressTranslatorPlugin.debugEnabled()) {
				AddressTranslatorPlugin.trace("Mapping " + name + " " + lib.getBinary() + " " + libPath + " " +
					Long.toHexString(relocAddress) +	" " + size + " " + lib.getSize());
			}
			
			// CodeMapping equality compares binary names only. A repeat load of the same library
			// is dropped and keeps its first relocation.
			if (libMapping.contains(lib)) return; // already loaded library
			
			libMapping.add(lib);
		}
	}

	/**
	 * For example, a symbol at file address 0x1000 that is seen at 0x78001000 gives relocation
	 * 0x78000000. This overload does not skip duplicates. A library whose symbol table lacks the
	 * symbol is not mapped.
	 */
	public void loadLibrary(String name, String symbol, long symbolAddress) throws IOException {
		// Relocation is derived from the load address of the given symbol
		IPath libPath = findLibrary(name);
		if(libPath != null) {
			CodeMapping lib = loadBinary(libPath, project);
			BinaryComponent libcomp = new BinaryComponent(lib);
			libcomp.loadSymbols();
			ICodeSymbol codeSymbol = libcomp.findSymbol(symbol);
			if (codeSymbol == null) return; // symbol not in the library, relocation unknown
			IAddress loadAddress = codeSymbol.getLoadAddress();	
			long relocAddress = symbolAddress - loadAddress.getValue().longValue();
			lib.setRelocationOffset(relocAddress);
			
			libMapping.add(lib);
		}
	}

	private IPath findLibrary(String name) {
		if (libFinder == null) return null;
		IPath libPath = libFinder.find(name);
		if (libPath == null) {
			// Falls back to the unversioned name, so "libc.so.3" is retried as "libc.so".
			int k = name.indexOf(".so.");
			if (k >= 0) {
				libPath = libFinder.find(name.substring(0, k+3));
			}
		}
		return libPath;
	}
	
	public ICodeMapping getCodeMappingFor(IAddress address) {
		// The main binary is checked first, then libraries in load order. The first range that
		// contains the address wins.
		ICodeMapping bin = binaryMapping.getCodeMappingFor(address);
		if(bin != null) return bin;
		
		for(Iterator iterator = libMapping.iterator(); iterator.hasNext(); ) { 
			ICodeMappingProvider lm = (ICodeMappingProvider)iterator.next();
			ICodeMapping map = lm.getCodeMappingFor(address);
			if(map != null) return map;
		}
		
		return null;
	}
	
	private CodeMapping loadBinary(IPath binaryPath, IProject project) throws IOException {
		//TODO: We probably shouldn't be returning a valid mapping on failure

		CodeMapping mapping = new CodeMapping();
		
		// The returned mapping has a null base address, so getCodeMappingFor on it always returns
		// null.
		if ((binaryPath == null) || binaryPath.isEmpty()) {
			// do nothing
			return mapping;
		}

		IBinaryParser.IBinaryExecutable binary = null;
		
		if (project != null) {
			try {
				ICExtensionReference[] parsers = CCorePlugin.getDefault().getBinaryParserExtensions(project);
				for (int i = 0; i < parsers.length; i++) {
					try {
						ICExtensionReference ref = parsers[i];
						IBinaryParser binaryParser = (IBinaryParser) ref.createExtension();
						// The loop stops at the first parser that does not throw. If that parser
						// returned null, the ELF parser below is used.
						binary = (IBinaryParser.IBinaryExecutable) binaryParser.getBinary(binaryPath);
						break;
					}
					catch (CoreException e1) {
						
					}
					catch (IOException ex) {
						
					} 
				}
			}
			catch (CoreException e) {
				AddressTranslatorPlugin.getDefault().log(e);
			}
		}
		
		if (binary == null) {
			if (parser == null) {
				synchronized (this) {
					if (parser == null) parser = new QDEElfParser();
				}
			}
			binary = (IBinaryParser.IBinaryExecutable) parser.getBinary(binaryPath);
		}

		// This reflects the most recently loaded binary, which includes libraries.
		isLittleEndian = binary.isLittleEndian();
		
		mapping.setBinary(binary);
		
		/*
		 * The following is a hack to get binary information from
		 * the Elf.  This should be implemented by the Parsers themselves.
		 */
		org.eclipse.cdt.utils.elf.Elf elf = new org.eclipse.cdt.utils.elf.Elf(binaryPath.toOSString());
		try {
		Elf.PHdr[] phdrs = elf.getPHdrs();
		for (int i = 0; i< phdrs.length; i++) {
			// Takes the first PT_LOAD segment with the execute flag (PF_X). For example, memsz
			// 0x1234 with align 0x1000 gives (0x2233 & -0x1000) = 0x2000. If no such segment
			// exists, size and base stay unset.
			if (phdrs[i].p_type == 1 && (phdrs[i].p_flags & 0x1) == 0x1) {
				mapping.setSize((phdrs[i].p_memsz + phdrs[i].p_align - 1) & -phdrs[i].p_align);
				mapping.setBaseAddr(binary.getAddressFactory().createAddress(BigInteger.valueOf(phdrs[i].p_vaddr.getValue().longValue())));
				break;
			}
		}
		} finally {
			elf.dispose();
		}
		
		return mapping;
	}

	public final CodeMapping getMapping() {
		return binaryMapping;
	}
	
	public boolean isLittleEndian() {
		return isLittleEndian;
	}
}
