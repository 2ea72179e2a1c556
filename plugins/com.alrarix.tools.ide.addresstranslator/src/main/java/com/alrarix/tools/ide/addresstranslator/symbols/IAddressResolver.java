/*
 * Address-to-symbol lookup shared by BinaryComponent and ComponentAddressResolver.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import org.eclipse.cdt.core.IAddress;

public interface IAddressResolver {
	public ICodeSymbol findSymbol(IAddress laddr);
}
