/*
 * Each factory builds a Guava Function that reads one property (kind, target OS or target CPU)
 * from an IForeignToolchain through Functions2.forMethod. ForeignToolchainPredicates composes
 * these functions with equality tests.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Function;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.collect.Functions2;

public class ForeignToolchainFunctions {
	
	private ForeignToolchainFunctions()   {
	}

	public static Function<IForeignToolchain, ToolchainKind> getKind() {
		// The string names the getter to call, so it must be kept in step if
		// IForeignToolchain.getKind is renamed.
		return Functions2.forMethod(IForeignToolchain.class, "getKind", null, IForeignToolchain.class, ToolchainKind.class, Functions2.VARIABLE);
	}

	public static Function<IForeignToolchain, TargetOS> getTargetOS() {
		return Functions2.forMethod(IForeignToolchain.class, "getTargetOS", null, IForeignToolchain.class, TargetOS.class, Functions2.VARIABLE);
	}

	public static Function<IForeignToolchain, TargetCPU> getTargetCPU() {
		return Functions2.forMethod(IForeignToolchain.class, "getTargetCPU", null, IForeignToolchain.class, TargetCPU.class, Functions2.VARIABLE);
	}
}
