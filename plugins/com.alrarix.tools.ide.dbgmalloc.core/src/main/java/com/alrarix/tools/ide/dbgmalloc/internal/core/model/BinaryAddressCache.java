package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * A mapping of addresses to source elements and backtrace elements for a
 * single binary file.
 */
public class BinaryAddressCache {

	// Maps addresses to source location data for this binary.
	private Map fAddress2SourceMap;
	// Maps addresses to backtrace location data for this binary.
	private Map fAddress2BacktraceMap;

	// Canonical source elements, keyed by themselves
	private Map fSourceKeyMap;
		
	// The binary owning this mapping
	private IBinary fBinary;
	private IBinaryExecutable fBinaryExecutable = null;
	private boolean fGotExecutable = false;
	
	// the session project and the resources (with their parent folders)
	// associated with source elements in this cache
	private Set /*IResource*/ fResources;

	/**
	 * One shared placeholder is cached for addresses without symbol info, so a failed lookup is
	 * not repeated for that address.
	 */
	final private SourceElement fDummySource;

	/** no resources constant */
	private static final  IResource[] NO_RESOURCES = new IResource[0]; 

	/**
	 * A null source element associating a backtrace element with the binary, but for
	 * which resolving an address to a binary symbol failed to find any symbol information
	 * at that address.
	 */
	public class NullSourceElement extends SourceElement {
		/**
		 * A null function and path, with -1 offset and line, mark an address that has no symbol
		 * info.
		 */
		public NullSourceElement(IBinary b) {
			super(b, null, -1, null, -1);
		}
	}

	public BinaryAddressCache(IBinary binary) {
		fBinary = binary;
		fAddress2SourceMap = new HashMap();
		fAddress2BacktraceMap = new HashMap();
		fSourceKeyMap = new HashMap();
		fDummySource = new NullSourceElement(binary);
		fResources = new HashSet();
		// The session project is always present, so it is reported as a member of the workspace
		// root.
		fResources.add(fBinary.getSession().getSessionProject());
	}

	public void insert(IBacktraceElement e) {
		IAddress address = e.getAddress();
		// The first element stored for an address wins; later ones with the same address are
		// ignored.
		if (fAddress2BacktraceMap.get(address) == null) {
			fAddress2BacktraceMap.put(address, e);
		}
	}
	
	public void remove(IBacktraceElement e) {
		IAddress address = e.getAddress();
		// The address's source mapping is dropped together with its backtrace entry. The canonical
		// source keys are left as they are.
		fAddress2SourceMap.remove(address);
		fAddress2BacktraceMap.remove(address);
	}
	
	public IBacktraceElement getBacktraceElement(IAddress a) {
		return (IBacktraceElement)fAddress2BacktraceMap.get(a);
	}
		
	public void associate(ISourceElement se, IBacktraceElement bte) {
		insert(bte);
		// se becomes a canonical key even if it ends up not mapped to this address.
		insert(se);
		IAddress address = bte.getAddress();
		// The binary is consulted only to decide. A real symbol found here keeps se from being
		// mapped, but it is not cached.
		ISourceElement found = (ISourceElement) fAddress2SourceMap.get(address);
		if (found == null)
			found = lookupAddressInBinary(address);
		// if this is the first source label for the given address
		// then we associate them.
		if (found == null || found instanceof NullSourceElement) {
			fAddress2SourceMap.put(address, se);
			addResource(se);
		}
	}
	
	/**
	 * Add the analysis resources for the given source element
	 * 
	 * @param se
	 */
	private void addResource(ISourceElement se) {
        // The resource and its parent folders are added, stopping before the project or workspace
        // root. For example, src/a/b.c adds b.c, a and src. The project itself is added in the
        // constructor.
        IResource res = se.getResource();
        if (res != null) {
	        do {
	            fResources.add(res);
	            res = res.getParent();
            } while (res != null && res.getType() != IResource.PROJECT && res.getType() != IResource.ROOT);
        }	    
	}
	
	// NB. There is no BacktraceElement specific method for manipulating an ISourceElement
	public void insert(ISourceElement se) {
		// The element is keyed by itself, so an equal temporary element finds the stored instance
		// through equals and hashCode.
		fSourceKeyMap.put(se, se);
	}
	
	public void remove(ISourceElement se) {
		fSourceKeyMap.remove(se);
	}

	public ISourceElement getSourceElement(IBinary binary, String function, int functionOffset, IPath sourcePath, int sourceLine) {
		// Note: create a temporary element just to use it as a hash key. We do not
		// want to add this element because it has invalid address data
		ISourceElement se = new SourceElement(binary, function, functionOffset, sourcePath, sourceLine);
		ISourceElement found = (ISourceElement) fSourceKeyMap.get(se);
		if (found == null) {
			// On a key miss, the source is mapped back to an address through the symbols.
			// Resolving that address caches its result, which may be the placeholder.
			IAddress address = lookupSourceInBinary(se);
			if (address != null)
				found = getSourceElement(address, false);
		}
		return found;
	}
	
	public ISourceElement getSourceElement(IAddress address, boolean cacheOnly) {
		// With cacheOnly false the result is never null. A miss caches the lookup result, or the
		// placeholder, so the binary is read once per address.
		ISourceElement found = (ISourceElement) fAddress2SourceMap.get(address);
		if (!cacheOnly && found == null) {
			found = lookupAddressInBinary(address);
			if (found == null) {
				found = fDummySource;
			}
			fAddress2SourceMap.put(address, found);
			addResource(found);
		}
		return found;
	}
	
	public IBacktraceElement getBacktraceElement(ISourceElement se, boolean cacheOnly) {
		// There is no reverse array for source elements
		return null;
	}

	private ISourceElement lookupAddressInBinary(IAddress address) {
		// The binary is parsed at most once. fGotExecutable also records a failed attempt, so a
		// null result is not retried.
		if (fBinaryExecutable == null) {
			if (!fGotExecutable) {
				fBinaryExecutable = getBinaryExecutable(fBinary);
				fGotExecutable = true;//don't bother with multiple execs - only get it once!
			}
		}
		if (fBinaryExecutable != null) {
			return findSourceElement(address, fBinaryExecutable);
		}
		return null;
	}
	
	private ISourceElement findSourceElement(IAddress address, IBinaryExecutable exe) {
		ISymbol sym = exe.getSymbol(address);
		if (sym != null) {
			String function = null;
			IPath source = null;
			int line = -1;
			String name = sym.getName();
			// An empty symbol name is treated as no function name.
			if (name != null && name.length() > 0) {
				function = name;
			}
			IPath srcPath = sym.getFilename();
			if (srcPath != null && !srcPath.isEmpty()) {
				source = srcPath;
				IAddress base = sym.getAddress();
				if (base != null) {
					// The line comes from the address's offset within the symbol. For example, a
					// symbol at 0x1000 and an address of 0x1010 give an offset of 16.
					int lineNumber = sym.getLineNumber(base.distanceTo(address).longValue());
					if (lineNumber > -1) {
						line = lineNumber;
					}
				}
			}
			// At least a function or a file is needed. Otherwise null is returned and callers fall
			// back to the placeholder. The offset is always -1 here.
			if (function != null || source != null) {
				return new SourceElement(fBinary, function, -1, source, line);
			}
		}
		return null;
	}

	private IAddress lookupSourceInBinary(ISourceElement source) {
		if (fBinaryExecutable == null) {
			if (!fGotExecutable) {
				fBinaryExecutable = getBinaryExecutable(fBinary);
				fGotExecutable = true;//don't bother with multiple execs - only get it once!
			}
		}
		if (fBinaryExecutable != null) {
			return findSourceAddress(source, fBinaryExecutable);
		}
		return null;
	}

	private IAddress findSourceAddress(ISourceElement source, IBinaryExecutable exe) {
		IPath sourceFile = source.getSourcePath();
		int sourceLine = source.getSourceLine();
		String funcName = source.getFunctionName();
		int funcOffset = source.getFunctionOffset();
		ISymbol[] symbols = exe.getSymbols();
		// Symbols are scanned in order, and the first match by file and start line, or by function
		// name, wins.
		for (int m = 0; m < symbols.length; m++) {
			ISymbol symbol = symbols[m];
			if (source.isSourceAvailable()) {
				IPath file = symbol.getFilename();
				if (file != null && file.equals(sourceFile)) {
					int line = symbol.getStartLine();
					if ((line != -1) && (line == sourceLine)) {
						return symbol.getAddress();
					}
				}
			}
			if (funcName != null && 
				symbol.getType() == IBinaryParser.ISymbol.FUNCTION &&
				funcName.equals(symbol.getName())) {
				IAddress addr = symbol.getAddress();
				if( funcOffset != -1 ) {
					// A function match adds the offset, where -1 means none. For example, a
					// function at 0x2000 with offset 8 gives 0x2008.
					return addr.add(funcOffset); 
				}
				return addr;
			}
		}
		return null;
	}
	
	/**
	 * Finds the parsed executable or shared library for the given binary
	 * using the binary parsers configured for the session project.
	 */
	private static IBinaryExecutable getBinaryExecutable(IBinary proxy) {
		IBinaryParser.IBinaryExecutable result = null;
		try {
			IProject p = proxy.getSession().getSessionProject();
			IPath loc = proxy.getLocation();
			ICExtensionReference[] binaryParsersExt = CCorePlugin.getDefault().getBinaryParserExtensions(p);
			// Parsers are tried in configured order. The first file whose type matches the
			// binary's kind is used. An IOException skips that parser, and a CoreException leaves
			// the result null.
			for (int i = 0; i < binaryParsersExt.length; ++i) {
				IBinaryParser parser = (IBinaryParser) binaryParsersExt[i].createExtension();
				try {
					IBinaryFile b = parser.getBinary(loc);
					if (b == null) {
						continue;
					}
					if (proxy.isExecutable()
							&& b.getType() == IBinaryFile.EXECUTABLE) {
						result = (IBinaryExecutable) b;
						break;
					} else if (proxy.isSharedLib()
							&& b.getType() == IBinaryFile.SHARED) {
						result = (IBinaryExecutable) b;
						break;
					}
				} catch (IOException e) {
					continue;
				}
			}
		} catch (CoreException e) {
		}
		return result;
	}

	/**
	 * Returns the analysis resources currently known in this cache that are
	 * direct children for the given container.
	 * 
	 * @param container
	 * @return the analysis resources for the given container
	 */
	public IResource[] getAnalysisResources(IContainer container) {
		try {
			// Only direct children are returned. If listing the members fails, the result is
			// empty.
			IResource [] allChildren = container.members();
			ArrayList  cList = new ArrayList(allChildren.length);
			for (int i = 0; i < allChildren.length; i++) {
				IResource c = allChildren[i];
				if (fResources.contains(c)) {
					cList.add(c);
				}
			}
			IResource[] result = new IResource[cList.size()]; 
			cList.toArray(result);
			return result;		
		} catch (CoreException e) {
			return NO_RESOURCES;
		}
	}
	
}
