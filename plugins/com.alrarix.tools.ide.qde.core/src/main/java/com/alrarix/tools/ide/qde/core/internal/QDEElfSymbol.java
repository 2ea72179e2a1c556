/*
 * Lazily resolves an ELF symbol's demangled name, source file and line range through the owning
 * binary's c++filt, addr2line and cygpath helpers. Whichever getter first finds its field unset
 * runs one update pass that fills every field it can. That pass locks the binary, and a class-wide
 * lock guards the shared one-entry path-translation cache.
 */
package com.alrarix.tools.ide.qde.core.internal;

import java.io.IOException;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr2line;
import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.cdt.utils.CygPath;
import org.eclipse.cdt.utils.elf.parser.GNUSymbol;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class QDEElfSymbol extends GNUSymbol {
	// Cache of the last translated file name; handy when many symbols share one file
	private static String lastFilename = null;
	/**
	 * Paired with lastFilename, and only read or written under the class lock so the pair stays
	 * consistent.
	 */
	private static String lastCygPathFilename = null;

	/**
	 * -1 means not yet resolved; without addr2line, update leaves it at -1, so every getter call
	 * retries.
	 */
	private int startLine = -1;
	private int endLine = -1;
	private String filtname = null;
	private Path filename = null;

	public QDEElfSymbol(QDEBinaryObject binary, String name, int type, IAddress addr, long size) {
		super(binary, name, type, addr, size);
	}

	public int getEndLine() {
		if (endLine == -1) {
			update();
		}
		return endLine;
	}

	public IPath getFilename() {
		if (filename == null) {
			update();
		}
		return filename;
	}

	@Override
	public String getName() {
		if (filtname == null) {
			update();
		}
		// Falls back to the raw symbol name when c++filt is unavailable or failed.
		return filtname == null ? super.getName() : filtname;
	}

	public int getStartLine() {
		if (startLine == -1) {
			update();
		}
		return startLine;
	}

	private void update() {
		QDEBinaryObject binary = (QDEBinaryObject)getBinaryObject();
		synchronized (binary) {
			Addr2line symbolLoadingAddr2line = binary.getAddr2line(true);
			CPPFilt symbolLoadingCPPFilt = binary.getCPPFilt(true);
			CygPath symbolLoadingCygWin = binary.getCygPath(true);
			String name = super.getName();
            if (symbolLoadingCPPFilt != null) {
                try {
                    filtname = symbolLoadingCPPFilt.getFunction(name);
                } catch (IOException e) {
                    symbolLoadingCPPFilt = null;
                }
            }
			IAddress addr = super.getAddress();
			long size = super.getSize();
			if (symbolLoadingAddr2line != null) {
				try {
					String lFilename = symbolLoadingAddr2line.getFileName(addr);
					// "??" is addr2line's marker for an unknown location; it becomes an empty
					// path.
					if (lFilename != null && !lFilename.equals("??")) {
						if (symbolLoadingCygWin != null) {
							synchronized (QDEElfSymbol.class) {
								if (lFilename.equals(lastFilename)) {
									lFilename = lastCygPathFilename;
								} else {
									try {
										String cygPathFilename = symbolLoadingCygWin.getFileName(lFilename);
										lastFilename = lFilename;
										// If cygpath throws, lFilename keeps the untranslated name
										// and the cache is left unchanged.
										lastCygPathFilename = lFilename = cygPathFilename;
									} catch (IOException e) {
										symbolLoadingCygWin = null;
									}
								}
							}
						}
					}
					else {
						lFilename = "";
					}
					filename = new Path(lFilename);
					startLine = symbolLoadingAddr2line.getLineNumber(addr);
					// Queries the symbol's last byte, e.g. address 0x1000 with size 16 gives
					// 0x100F.
					endLine = symbolLoadingAddr2line.getLineNumber(addr.add(size - 1));
				} catch (IOException e) {
					// Sets 0 rather than -1, so the getters stop retrying after an addr2line
					// failure.
					filename = Path.EMPTY;
					startLine = 0;
					endLine = 0;
				}
			}
		}
	}
}
