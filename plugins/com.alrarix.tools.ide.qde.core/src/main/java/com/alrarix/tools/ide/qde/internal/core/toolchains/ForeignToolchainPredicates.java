/*
 * Builds Guava predicates over toolchains by composing Predicates.equalTo with the property
 * functions from ForeignToolchainFunctions, then combining them with Predicates.and. Callers can
 * test a toolchain by kind, target OS, target CPU, supported OS or ID.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;

public class ForeignToolchainPredicates {

	private ForeignToolchainPredicates() {
	}

	public static Predicate<IForeignToolchain> isA(ToolchainKind kind) {
		return Predicates.compose(Predicates.equalTo(kind), ForeignToolchainFunctions.getKind());
	}

	public static Predicate<IForeignToolchain> targeting(TargetOS os) {
		return Predicates.compose(Predicates.equalTo(os), ForeignToolchainFunctions.getTargetOS());
	}

	public static Predicate<IForeignToolchain> targeting(TargetCPU cpu) {
		return Predicates.compose(Predicates.equalTo(cpu), ForeignToolchainFunctions.getTargetCPU());
	}

	public static Predicate<IForeignToolchain> targeting(TargetOS os, TargetCPU cpu) {
		return Predicates.and(targeting(os), targeting(cpu));
	}

	/**
	 * The parameters come as kind, CPU, OS, unlike targeting(os, cpu). Predicates.and tests the
	 * kind first and stops at the first check that fails.
	 */
	public static Predicate<IForeignToolchain> isATargeting(ToolchainKind kind, TargetCPU cpu,
			TargetOS os) {
		return Predicates.and(isA(kind), targeting(os), targeting(cpu));
	}

	public static Predicate<IForeignToolchain> isSupported() {
		return Predicates.compose(TargetOS.IS_SUPPORTED, ForeignToolchainFunctions.getTargetOS());
	}
	
	/**
	 * Matches on the value IEnumerator.KEY_FUNCTION yields rather than calling getID; for
	 * ForeignToolchain, key() returns the ID.
	 */
	public static Predicate<? super IForeignToolchain> isIdentifiedBy(String id) {
		return Predicates.compose(Predicates.equalTo(id), IEnumerator.KEY_FUNCTION);
	}

}
