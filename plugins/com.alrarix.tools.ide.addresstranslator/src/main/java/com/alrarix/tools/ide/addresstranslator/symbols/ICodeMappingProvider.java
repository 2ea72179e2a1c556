/*
 * Supplies an address's code mapping; ComponentAddressResolver treats null as no known binary.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import org.eclipse.cdt.core.IAddress;

public interface ICodeMappingProvider {
	public ICodeMapping getCodeMappingFor(IAddress address);
}
