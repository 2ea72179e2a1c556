/*
 * Value type that identifies a toolchain by target OS, target CPU and name, and offers a shared
 * Guava function that maps a toolchain to its identifier.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.google.common.base.Function;

/**
 * Identity of a toolchain: its target OS, target CPU and name. Two toolchains with the same
 * identifier are duplicates; the string form is the toolchain's ID.
 */
public final class Identifier {
	private static final Function<IForeignToolchain, Identifier> FUNCTION = new Function<IForeignToolchain, Identifier>() {
		public Identifier apply(IForeignToolchain input) {
			return identifierFor(input);
		}
	};

	private final TargetOS os;
	private final TargetCPU cpu;
	private final String name;

	private Identifier(TargetOS os, TargetCPU cpu, String name) {
		this.os = os;
		this.cpu = cpu;
		this.name = name;
	}

	public static Identifier identifierFor(IForeignToolchain toolchain) {
		return new Identifier(toolchain.getTargetOS(), toolchain.getTargetCPU(), toolchain.getName());
	}

	public static Function<IForeignToolchain, Identifier> function() {
		return FUNCTION;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Identifier)) {
			return false;
		}
		Identifier other = (Identifier) obj;
		// OS and CPU compare by identity. String.valueOf turns a null name into "null", so two
		// null names are equal, and a null name also equals the literal name "null".
		return os == other.os && cpu == other.cpu && String.valueOf(name).equals(String.valueOf(other.name));
	}

	@Override
	public int hashCode() {
		// Hashing the string form agrees with equals, since equal fields give equal strings: OS
		// key o, CPU key c and name n give "o.c.n".
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return os.key() + '.' + cpu.key() + '.' + name;
	}
}
