package com.alrarix.tools.ide.addresstranslator.core.translators;

import com.alrarix.tools.ide.addresstranslator.core.AddressTranslator;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlockInstance;
import com.alrarix.tools.ide.addresstranslator.core.IAddressToSymbolTranslator;
import com.alrarix.tools.ide.addresstranslator.core.TranslatedAddress;

import java.util.HashMap;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Class implementing the translation of addresses using a
 * binary's .map file.
 */
public class MAPFileTranslator implements IAddressToSymbolTranslator {
	
	/**
	 * Keyed by map file name alone, so same-named binaries in different folders share one entry. A
	 * Boolean false records a failed lookup, and that file is never searched for again.
	 */
	static HashMap foundMapFiles = new HashMap();
	

	/**
	 * Returns null when no map file is found for the binary or when the address has no entry in
	 * it.
	 */
	public TranslatedAddress translate(AddressTranslator executionUnit,
			IAddress rawAddress,
			BinaryBlockInstance item) {
		
		// Check if we have enough info to do anything
		IFile binFile;
		if (item != null) {
			binFile = item.getFile();
		} else {
			binFile = executionUnit.getPrincipalBinary();
		}
		
		// Attempt to find the linked .map file
		MAPFileReader mfr = lookupMapFile(binFile);

		// Bail out if we can't do anything
		if (mfr == null) {
			return null;
		}
		
		// Do our best to translate the address in the file.
		MAPFileReader.MapFileAddressEntry entry = mfr.getAddressEntry(rawAddress);
		
		if (entry == null) 
			return null;
		
		return new TranslatedAddress(binFile, rawAddress, null, entry.getFunction(), -1);
	}
	
	protected static MAPFileReader lookupMapFile(IFile binaryFile) {
		
		// The search covers the binary's folder and everything below it.
		final IContainer searchRoot = binaryFile.getParent();
		final String mapFileName = binaryFile.getName()+".map";
		
		Object o = foundMapFiles.get(mapFileName);
		
		if (o == null) {
			
			final IFile[] foundFile = { null };
			
			// Visitor to look for the corresponding map file
			IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
				public boolean visit(IResourceProxy proxy) throws CoreException {
					if (proxy.isAccessible() && mapFileName.equals(proxy.getName())) {
						foundFile[0] = (IFile)proxy.requestResource();
						// Returning false only skips this resource's children. The walk goes on,
						// so if several files match, the last one visited is kept.
						return false;
					}
					return true;
				}
			};

			// Look for the file
			try {
				// Search failures are swallowed and end up cached as "not found".
				searchRoot.accept(visitor, 0);
			} catch (Exception e) {}
			
			
			MAPFileReader mapFileReader = null;
			if (foundFile[0] == null) {
				foundMapFiles.put(mapFileName, new Boolean(false));
			} else {
				try {
					mapFileReader = new MAPFileReader(foundFile[0].getLocation().toOSString());
					foundMapFiles.put(mapFileName, mapFileReader);
				} catch (Exception e) {
				}
				
				if (mapFileReader == null) {
					foundMapFiles.put(mapFileName, new Boolean(false));
				}
			}


			return mapFileReader;
		} else {
			if (o instanceof MAPFileReader) {
				return (MAPFileReader) o;
			}
		}
		return null;
	}

}
