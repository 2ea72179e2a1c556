/*
 * Code-mapping provider that also loads libraries at a relocation offset and exposes a resolver.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import java.io.IOException;

public interface IBinaryLoader extends ICodeMappingProvider {

	IAddressResolver getSymbolResolver();

	void loadLibrary(String name, long relocOffset, long size) throws IOException;

}
