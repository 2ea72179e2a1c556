/*
 * Resolves a runtime address to a source file, function and line by parsing an ELF binary through
 * CDT and querying its Addr2line helper. translate picks the binary and rebases the address,
 * findSymbols parses the binary or a sidecar symbol file, and binaryObjectToTranslatedAddress runs
 * the lookups. Addr2LineMap holds one Addr2LineWrapper per binary path, so calls share one
 * Addr2line. A background thread disposes that Addr2line after ten idle seconds.
 */
package com.alrarix.tools.ide.addresstranslator.core.translators;

import com.alrarix.tools.ide.addresstranslator.core.AddressTranslator;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlockInstance;
import com.alrarix.tools.ide.addresstranslator.core.IAddressToSymbolTranslator;
import com.alrarix.tools.ide.addresstranslator.core.TranslatedAddress;
import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;

import java.util.HashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.Addr2line;
import org.eclipse.cdt.utils.elf.parser.GNUElfBinaryObject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class CDTBinaryParserTranslator implements IAddressToSymbolTranslator {
	/**
	 * These are appended in order to the binary's location, so "app" is retried as "app.symbols"
	 * and then as "app.sym" when the binary itself yields nothing.
	 */
	final String[] extensions = new String[] { "symbols", "sym" };

	@Override
	public TranslatedAddress translate(AddressTranslator executionUnit, IAddress rawAddress, BinaryBlockInstance item) {
		IFile binaryFile = null;
		IAddress lookupAddress;

		if (item != null) {
			binaryFile = item.getFile();
		} else {
			// Without an instance, the execution unit's principal binary is searched.
			binaryFile = executionUnit.getPrincipalBinary();
		}
		if (item != null && item.doesRelocate()) {
			// the item is a shared library that
			// has presumably been relocated
			// in the address space.
			// change the address to
			// be in reference to the base
			// address of the .so
			lookupAddress = rawAddress.add(item.getLoadAddress().getValue()
					.negate());
		} else {
			lookupAddress = rawAddress;		
		}

		TranslatedAddress translatedAddress = findSymbols(binaryFile, null, lookupAddress, rawAddress);

		// An empty result counts as a miss just like null. The first non-empty alternate result
		// wins; otherwise the last attempt's result is returned.
		if (translatedAddress == null || translatedAddress.isEmpty()) {

			for (int i = 0; i < extensions.length; i++) {
				translatedAddress = findSymbols(binaryFile, createAlternatePath(binaryFile, extensions[i]), lookupAddress, rawAddress);
				if (null != translatedAddress && !translatedAddress.isEmpty()) {
					return translatedAddress;
				}
			}
		}
		return translatedAddress;
	}

	protected IPath createAlternatePath(IFile mainBinary, String extension) {
		IPath path = mainBinary.getLocation();
		return path.addFileExtension(extension);
	}

	protected TranslatedAddress findSymbols(IFile mainBinary, IPath symbolLocation, IAddress lookupAddress, IAddress rawAddress) {
		if (symbolLocation == null)
			symbolLocation = mainBinary.getLocation();

		IBinaryParser.IBinaryExecutable binaryExecutable = null;
		try {
			// first try the binary parsers configured for the project
			ICExtensionReference[] refs = CCorePlugin.getDefault().getBinaryParserExtensions(mainBinary.getProject());
			int i = 0;
			// The loop stops at the first parser whose getBinary call returns without throwing,
			// keeping whatever it returned; parsers that throw are skipped.
			for (; i < refs.length; i++) {
				try {
					IBinaryParser cdtParser = (IBinaryParser) refs[i].createExtension();
					binaryExecutable = (IBinaryParser.IBinaryExecutable) cdtParser.getBinary(symbolLocation);
					break;					
				} catch (Exception ex) {
					continue;
				}
			}
			
			// The QDEElfParser is tried only when the project has no binary parsers configured at
			// all; its failures leave binaryExecutable null.
			if (binaryExecutable == null && refs.length == 0) {
				// some more special treatment to support the QDE ELF parser
				try {
					QDEElfParser qdeCdtParser = new QDEElfParser();
					binaryExecutable = (IBinaryParser.IBinaryExecutable) qdeCdtParser.getBinary(symbolLocation);					
				} catch (Exception ex) {
				}			
			}
		} catch (CoreException ce) {
			return null;
		}

		if (binaryExecutable == null)
			return null;

		return binaryObjectToTranslatedAddress(mainBinary, rawAddress,
				lookupAddress, binaryExecutable);
	}

	/**
	 * Holds one wrapper per parsed binary path for the life of this translator. The reaper disposes the
	 * Addr2line inside, but the wrapper stays.
	 */
	HashMap Addr2LineMap = new HashMap();

	protected TranslatedAddress binaryObjectToTranslatedAddress(IFile file,
			IAddress rawAddress, IAddress lookupAddress,
			IBinaryParser.IBinaryObject binaryExecutable) {
		Addr2line addr2Line;
		GNUElfBinaryObject bin;
		String sourceName = null;
		String sourceFunction = null;
		int sourceLine = -1;

		// Only GNU ELF objects provide an Addr2line here, so other binary kinds yield no
		// translation.
		if (!(binaryExecutable instanceof GNUElfBinaryObject))
			return null;

		bin = (GNUElfBinaryObject) binaryExecutable;

		// Reusing the wrapper per path lets repeated lookups share one Addr2line instead of
		// starting a new one each time.
		Addr2LineWrapper addr2LineWrapper = (Addr2LineWrapper) Addr2LineMap.get(bin.getPath());
		if (addr2LineWrapper == null) {
			addr2LineWrapper = new Addr2LineWrapper(bin);
			Addr2LineMap.put(bin.getPath(), addr2LineWrapper);
		}

		// getAddr2Line raises the wrapper's user count and releaseAddr2line lowers it again, so
		// the reaper can dispose the helper only between lookups.
		addr2Line = addr2LineWrapper.getAddr2Line();
		if (addr2Line == null)
			return null;

		try {
			sourceFunction = addr2Line.getFunction(lookupAddress);
			// addr2line reports "??" for an unknown function or file, and that is mapped to null
			// here.
			if (sourceFunction.compareTo("??") == 0)
				sourceFunction = null;
		} catch (Exception ex) {
			sourceFunction = null;
		}

		try {
			sourceName = addr2Line.getFileName(lookupAddress);
			if (sourceName.compareTo("??") == 0)
				sourceName = null;
		} catch (Exception ex) {
			sourceName = null;
		}
		if (sourceName != null) {
			try {
				sourceLine = addr2Line.getLineNumber(lookupAddress);
			} catch (Exception ex) {
				sourceLine = -1;
			}
		}

		addr2LineWrapper.releaseAddr2line();

		// A result needs at least one of file, function or line; otherwise null signals that
		// nothing was found.
		if (sourceName == null && sourceFunction == null && sourceLine == -1)
			return null;

		return new TranslatedAddress(file, rawAddress, sourceName,
				sourceFunction, sourceLine);
	}

	protected TranslatedAddress symbolToTranslatedAddress(IFile file,
			IAddress rawAddress, IAddress lookupAddress, IBinaryParser.ISymbol symbol) {
		IPath sourceName = null;
		String sourceFunction = null;
		int sourceLine = -1;

		try {
			sourceFunction = symbol.getName();
		} catch (Exception ex) {
			sourceFunction = null;
		}

		try {
			IPath path = symbol.getFilename();
			sourceName = path;
		} catch (Exception ex) {
			sourceName = null;
		}
		if (sourceName != null) {
			try {
				// The line is looked up by the offset of lookupAddress from the symbol's start; a
				// symbol at 0x1000 and a lookup of 0x1010 give an offset of 16.
				sourceLine = symbol.getLineNumber(symbol.getAddress()
						.distanceTo(lookupAddress).longValue());
			} catch (Exception ex) {
				sourceLine = -1;
			}
		}

		if (sourceName == null && sourceFunction == null && sourceLine == -1)
			return null;

		return new TranslatedAddress(file.getLocation(), rawAddress,
				sourceName, sourceFunction, sourceLine);
	}

	/**
	 * Shares one lazily created Addr2line for a binary. fUserCount counts callers between
	 * getAddr2Line and releaseAddr2line, and fLastAccess holds the time of the latest getAddr2Line
	 * call; both are guarded by the wrapper's monitor.
	 */
	class Addr2LineWrapper {
		GNUElfBinaryObject fBinaryObject;
		Addr2line fAddr2Line;
		int fUserCount;
		long fLastAccess;
		Runnable fReaperRunnable;
		Thread fReaperThread;

		public Addr2LineWrapper(GNUElfBinaryObject bin) {
			fBinaryObject = bin;
			fUserCount = 0;
			fAddr2Line = null;

			// Create an Addr2Line object on demand, cached and reaped once it
			// is unused and has not been accessed for over ten seconds.
			fReaperRunnable = new Runnable() {
				public void run() {
					// The thread wakes every ten seconds. It exits when interrupted, when the
					// helper is already gone, or after disposing it. Disposal needs no active
					// users and more than ten seconds since the last access.
					while (true) {
						try {
							Thread.sleep(10 * 1000);
						} catch (InterruptedException ex) {
							break;
						}
						synchronized (Addr2LineWrapper.this) {
							if (fAddr2Line == null)
								break;
							if (fUserCount == 0
									&& (System.currentTimeMillis() - fLastAccess) > 10 * 1000) {
								fAddr2Line.dispose();
								fAddr2Line = null;
								break;
							}
						}
					}
				}
			};
		}

		Addr2line getAddr2Line() {
			synchronized (this) {
				fUserCount++;
				fLastAccess = System.currentTimeMillis();
				// Once the reaper has disposed the helper, the next call creates a fresh Addr2line
				// and starts a new reaper thread for it.
				if (fAddr2Line == null) {
					fAddr2Line = fBinaryObject.getAddr2line(false);
					fReaperThread = new Thread(fReaperRunnable);
					fReaperThread.start();
				}
			}
			return fAddr2Line;
		}

		void releaseAddr2line() {
			synchronized (this) {
				fUserCount--;
			}
		}
	}
}
