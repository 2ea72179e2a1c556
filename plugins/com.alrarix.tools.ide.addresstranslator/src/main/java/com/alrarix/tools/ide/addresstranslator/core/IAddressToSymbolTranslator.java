package com.alrarix.tools.ide.addresstranslator.core;

import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;

import org.eclipse.cdt.core.IAddress;

/** Interface to parse symbols from a given binary file.
 * <p>
 * This interface is used by AddressTranslator as a strategy to parse a binary and return a ICodeSymbol for a given address.
 * </p> 
 * <p>
 * <b>TODO</b>: Replace with extension point.
 * </p>
 * @see AddressTranslator
 * @see ICodeSymbol
 */
public interface IAddressToSymbolTranslator
{
    /** Parse a binary and transform an address from that binary to a code symbol.
     * <p>
     * <b>TODO</b>: Discard the AddressTranslator parameter to help decouple the two entities.
     * </p>
     * @param translator Address translator which controls this.
     * @param address Address to resolve to a code symbol.
     * @param bbi Binary to parse for symbols.
     * @return ICodeSymbol resolved from an address and binary file.
     */
    public ICodeSymbol translate(AddressTranslator translator, IAddress address, BinaryBlockInstance bbi);
}
