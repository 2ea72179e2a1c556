/*
 * Turns raw addresses into Backtrace entries using symbol data from the executable's binary. The
 * constructor finds the executable file and asks the project's binary parsers for an object file.
 * getBacktrace then looks each address up in a shared cache and, on a miss, resolves it through
 * that object's symbols. When no parser yields a binary object, every address resolves to an
 * address-only Backtrace.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BacktraceResolver implements IBacktraceResolver {

	/**
	 * Keyed by address BigInteger; the synchronized wrapper lets concurrent lookups share it.
	 */
	Map fBacktraceCache;
	IBinaryParser.IBinaryObject fBinaryObject;
	IAddressFactory fAddressfactory;
	
	public BacktraceResolver(
			String projectName, 
			IPath[] ldLibPaths,
			ISearchFolder[] searchFolders,
			String executableLocation) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IPath execFile = new Path(executableLocation);
		
		fBinaryObject = getBinaryObject(project, ldLibPaths, searchFolders, execFile);
		if (fBinaryObject!=null) {
			fAddressfactory = fBinaryObject.getAddressFactory();
		}
		
		fBacktraceCache = Collections.synchronizedMap( new HashMap( ) );
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.impl.IBacktraceResolver#getBacktrace(java.lang.String, java.lang.String, java.math.BigInteger, java.math.BigInteger)
	 */
	public Backtrace getBacktrace(
			String dllName,
			String functionName,
			BigInteger base,
			BigInteger value) {
		// The key is the address alone: dllName, functionName and base take no part in lookup or
		// resolution. Two threads that miss on the same address both resolve it, and the later put
		// replaces the earlier one.
		Backtrace back = (Backtrace) fBacktraceCache.get( value );
		if (back == null) {
			back = findBacktraceElement(value);
			fBacktraceCache.put( value, back );
		}
		
		return back;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.impl.IBacktraceResolver#processTerminated()
	 */
	public void processTerminated() {
	}

	private Backtrace findBacktraceElement(BigInteger value) {
		Backtrace bt = null;
		
		if (fAddressfactory != null) {
			IAddress address = fAddressfactory.createAddress(value); 
			IBinaryParser.ISymbol symbol = fBinaryObject.getSymbol(address);
			if (symbol != null) {
				String functionName = null;
				String fileName = null;
				// -1 marks an unknown line, whereas the address-only constructor stores 0.
				int sourceLine = -1;
				String name = symbol.getName();
				if (name != null && name.length() > 0) {
					functionName = name;
				}
				IPath path = symbol.getFilename();
				if (path != null && !path.isEmpty()) {
					fileName = path.toOSString();
				
				
					IAddress symAddress = symbol.getAddress();
					if (symAddress != null) {
						// The line is looked up by offset from the symbol's start: a symbol at
						// 0x1000 and an address at 0x1010 pass 16 to getLineNumber. A line is only
						// sought when the symbol names a file.
						int line = symbol.getLineNumber(symAddress.distanceTo(address).longValue());
						if (line > -1) {
							sourceLine = line;
						}
					}
				}
				bt = new Backtrace(null, fileName, functionName, sourceLine, null, value);
			}
		}
		// Reached when there is no address factory or no symbol covers the address.
		if (bt == null) {
			bt = new Backtrace( value );
		}
		return bt;
	}
	
	private static IBinaryParser.IBinaryObject getBinaryObject(IProject project, IPath[] ldLibPaths, ISearchFolder[] searchFolders, IPath execFile) throws CoreException{
		// A relative path is first taken as a project member. If the file still does not exist it
		// is tried under the search folders, then under the library paths; each step runs only
		// while the file is missing.
		if (!execFile.isAbsolute()) {
			IResource res = project.findMember(execFile.toString());
			if (res != null) {
				execFile =  res.getLocation();
			}
		}
		if (!execFile.toFile().exists()) {
			IPath p = searchFolders(searchFolders, execFile);
			if (p != null) {
				execFile = p;
			}
		}
		if (!execFile.toFile().exists()) {
			IPath p = searchFolders(ldLibPaths, execFile);
			if (p != null) {
				execFile = p;
			}
		}
		ICExtensionReference[] binaryParsersExt = CCorePlugin.getDefault().getBinaryParserExtensions( project );
		// Parsers are tried in the project's configured order, and the first one that yields a
		// binary object wins. A parser that throws, or that returns a binary that is not an
		// object, is skipped.
		for ( int i = 0; i < binaryParsersExt.length; i++ ) {
			try {
				IBinaryParser parser = (IBinaryParser) binaryParsersExt[i].createExtension();
				IBinaryParser.IBinaryFile binaryFile = parser.getBinary(execFile);
				if (!(binaryFile instanceof IBinaryParser.IBinaryObject)) {
					continue;
				}
				return (IBinaryParser.IBinaryObject) binaryFile;
			} catch (CoreException e) {
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Returns the first path, in list order, under which execFile exists; returns null for a null
	 * list or when nothing matches.
	 */
	private static IPath searchFolders(IPath[] paths, IPath execFile) {
		IPath p = null;
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				IPath pathName = paths[i].append(execFile);
				if (pathName.toFile().exists()) {
					p = pathName;
					break;
				}
			}
		}
		return p;
	}

	private static IPath searchFolders(ISearchFolder[] searchFolders, IPath execFile) {
		IPath p = null;
		if (searchFolders != null) {
			for (int i = 0; i < searchFolders.length; i++) {
				// Recursive folders search their whole subtree; others are checked only directly.
				if (searchFolders[i].isRecursive()) {
					File file = searchFolders[i].getPathName().toFile();
					p = searchFolder(file, execFile);
					if (p != null) {
						break;
					}
				} else {
					IPath pathName = searchFolders[i].getPathName().append(execFile);
					if (pathName.toFile().exists()) {
						p = pathName;
						break;
					}
				}
			}
		}
		return p;
	}

	/**
	 * Depth-first: a file directly under this folder wins before any subdirectory is searched, and
	 * subdirectories are visited in listFiles order, which is unspecified.
	 */
	private static IPath searchFolder(File folder, IPath execFile) {
		IPath p = null;
		File exec = new File(folder, execFile.toOSString());
		if (exec.exists()) {
			p = new Path(exec.getAbsolutePath());
		}
		if (p == null && folder.isDirectory()) {
			File[] children = folder.listFiles(new FileFilter(){
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}});
			// unreadable folders yield no listing
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					p = searchFolder(children[i], execFile);
					if (p != null) {
						break;
					}
				}
			}
		}
		return p;
	}
}
