/*
 * Describes one binary as an address range: a base address, a size and a relocation offset that
 * maps runtime addresses back to file addresses. getCodeMappingFor tells whether a runtime address
 * falls in that range, so a list of mappings can be searched. Equality and hash use only the
 * binary's name, so two mappings of one binary at different offsets are equal.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;

public class CodeMapping implements ICodeMapping, ICodeMappingProvider {
	private IAddress baseAddr;
	private long 	 size;
	private IBinaryParser.IBinaryExecutable binary;
	private boolean  isLibrary;
	private long	 reloc;
	
	public IAddress getAddress() {
		return baseAddr;
	}

	public long getRelocationOffset() {
		return reloc;
	}

	public long getSize() {
		return size;
	}

	public String getName() {
		return binary.getName();
	}

	public IBinaryParser.IBinaryExecutable getBinary() {
		return binary;
	}

	public boolean codeInSync() {
		return true;
	}

	public boolean isLoaded() {
		return false;
	}

	public int getType() {
		return isLibrary ? 1 : 0;
	}

	public final void setBaseAddr(IAddress baseAddr) {
		this.baseAddr = baseAddr;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final void setBinary(IBinaryParser.IBinaryExecutable binary) {
		this.binary = binary;
	}

	public final void setLibrary(boolean isLibrary) {
		this.isLibrary = isLibrary;
	}

	public final void setRelocationOffset(long reloc) {
		this.reloc = reloc;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((binary == null) ? 0 : binary.getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final CodeMapping other = (CodeMapping) obj;
		if (binary == null) {
			if (other.binary != null)
				return false;
		} else if (other.binary == null || !binary.getName().equals(other.binary.getName()))
			return false;
		return true;
	}
	
	public ICodeMapping getCodeMappingFor(IAddress address) {
		// With no base address set, no address matches.
		if (this.getAddress() == null) return null;
		// The address is shifted back by the relocation first. With base 0x1000, size 0x2000 and
		// relocation 0x78000000, address 0x78001800 gives distance 0x800 and matches, while
		// 0x78003000 gives 0x2000 and is rejected by the exclusive upper bound.
		BigInteger distance = getAddress().distanceTo(address.add(-getRelocationOffset()));
		if(distance.signum() >= 0 && distance.compareTo(BigInteger.valueOf(getSize())) < 0) {
			return this;
		}
		return null;
	}	
}
