/*
 * Looks up a raw address in a CSV map file and returns its source file, function and line, but
 * only when the binary being translated has the extension csv. Any other file, or an address the
 * map does not list, yields null. Parsed readers are kept per file in a static cache shared by all
 * instances.
 */
package com.alrarix.tools.ide.addresstranslator.core.translators;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.addresstranslator.AddressTranslatorPlugin;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslator;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlockInstance;
import com.alrarix.tools.ide.addresstranslator.core.IAddressToSymbolTranslator;
import com.alrarix.tools.ide.addresstranslator.core.TranslatedAddress;

import java.util.HashMap;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IFile;

public class CSVFileTranslator implements IAddressToSymbolTranslator {
	
	/**
	 * Keyed by workspace file. Entries are added only after a reader was built and are never
	 * removed here.
	 */
	static HashMap<IFile, CSVFileReader> foundMapFiles = Maps.newHashMap();
	
	public TranslatedAddress translate(AddressTranslator executionUnit, IAddress rawAddress, BinaryBlockInstance item) {
		IFile binFile;
		// A block's own file takes precedence. Without a block, the execution unit's principal
		// binary is checked.
		if (item != null) binFile = item.getFile();
		else binFile = executionUnit.getPrincipalBinary();

		if (binFile.getFileExtension() != null && binFile.getFileExtension().equals("csv")) {
			CSVFileReader mfr = lookupMapFile(binFile);
			if (mfr == null) return null;
			
			CSVFileReader.MapFileAddressEntry entry = mfr.getAddressEntry(rawAddress);
			
			if (entry == null) return null;
			else return new TranslatedAddress(binFile, rawAddress, entry.getSourceFile(), entry.getFunction(), entry.getLineNumber());
			
		} else return null;
	}
	
	/**
	 * Get or create a CSVFileReader to handle requests from a map file
	 */
	protected static CSVFileReader lookupMapFile(IFile csvFile) {
		CSVFileReader result = foundMapFiles.get(csvFile);
		if (result == null) {
			try {
				// A failed parse is logged and not cached, so this call returns null and the next
				// request for the same file tries again.
				result = new CSVFileReader(csvFile.getLocation().toOSString());
				foundMapFiles.put(csvFile, result);
			} catch (Exception ex) {
				AddressTranslatorPlugin.log(ex);
			}
		}
		return result;
	}
}
