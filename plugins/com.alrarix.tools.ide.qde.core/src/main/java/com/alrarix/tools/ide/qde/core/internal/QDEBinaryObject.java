package com.alrarix.tools.ide.qde.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.parser.GNUElfBinaryObject;
import org.eclipse.core.runtime.IPath;

/**
 * An ELF binary read by the QDE ELF parser: its symbols are {@link QDEElfSymbol}s, which give
 * demangled names and source lines.
 */
public class QDEBinaryObject extends GNUElfBinaryObject {

	public QDEBinaryObject(IBinaryParser parser, IPath path, int type) {
		super(parser, path, type);
	}

	@Override
	protected void addSymbols(Elf.Symbol[] array, List<ISymbol> list) {
		List<ISymbol> symbols = new ArrayList<ISymbol>();
		super.addSymbols(array, symbols);
		for (ISymbol symbol : symbols) {
			list.add(new QDEElfSymbol(this, symbol.getName(), symbol.getType(), symbol.getAddress(), symbol.getSize()));
		}
	}
}
