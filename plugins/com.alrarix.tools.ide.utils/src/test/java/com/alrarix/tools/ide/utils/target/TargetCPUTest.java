/*
 * Checks the TargetCPU and TargetOS lookups. Variants are built from a CPU, an endian and a CPU
 * variant, and map to keys such as armle-v7 and display names. Resolving a key gives back the same
 * variant instance. Unknown keys and combinations that do not exist give NULL objects rather than
 * null. The last test checks which operating systems are supported by default.
 */
package com.alrarix.tools.ide.utils.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.utils.target.TargetCPU.CPUVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU.Endian;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.utils.target.IVariant;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.EnumSet;

import org.junit.Test;

public class TargetCPUTest {

	@Test
	public void variantKeysAndNames() {
		Variant v7 = TargetCPU.ARM.variant(Endian.LITTLE, CPUVariant.V7);
		// A key is the CPU name, then the endian, then a dash and each CPU variant: arm + le + -v7
		// gives armle-v7.
		assertEquals("armle-v7", v7.key());
		assertEquals("ARM v7 (Little-endian)", v7.displayName());
		// Resolving the key returns the same instance, not an equal copy.
		assertSame(v7, TargetCPU.variantForKey("armle-v7"));
		assertEquals("le-v7", v7.variantsToString());
		assertSame(CPUVariant.V7, v7.cpuVariantForKey("v7"));
		assertEquals(ImmutableSet.of("le", "v7"), ImmutableSet.copyOf(Iterables.transform(v7.variants(), IVariant.VARIANT_KEY_FUNCTION)));
		assertEquals(IVariant.Kind.CPU, IVariant.VARIANT_KIND_FUNCTION.apply(CPUVariant.SPE));

		// x86 keys ignore the endian
		assertEquals("x86", TargetCPU.X86.le().key());
		// x86 has one variant for both endians, and its key is plain x86.
		assertSame(TargetCPU.X86.le(), TargetCPU.X86.be());
		assertSame(TargetCPU.PPC, TargetCPU.variantForKey("ppcbe-spe").cpu());
	}

	@Test
	public void unknownKeysGiveTheNullValues() {
		assertSame(TargetCPU.NULL, TargetCPU.forKey("sparc"));
		// The key's parts are valid, but the arm/big/v7 combination does not exist, so the lookup
		// gives a null variant.
		assertTrue(TargetCPU.variantForKey("armbe-v7").isNull());
		// SH has no big-endian variant
		assertTrue(TargetCPU.SH.be().isNull());
		assertTrue(TargetCPU.allVariants().stream().noneMatch(Variant::isNull));
		// Counts only real variants, never the null ones.
		assertEquals(10, TargetCPU.allVariants().size());
		// The predicate holds for a variant that carries both qualifiers, big endian and SPE.
		assertTrue(TargetCPU.qualifiedBy(ImmutableSet.<IVariant>of(Endian.BIG, CPUVariant.SPE)).apply(TargetCPU.PPC.variant(Endian.BIG, CPUVariant.SPE)));
	}

	@Test
	public void targetOsKeysAndSupport() {
		assertSame(TargetOS.NEUTRINO, TargetOS.forKey("NTO"));
		assertSame(TargetOS.NULL, TargetOS.forKey("vxworks"));
		// only Neutrino is supported unless the system property com.alrarix.tools.ide.target.os says otherwise
		assertEquals(EnumSet.of(TargetOS.NEUTRINO), TargetOS.supportedValues());
		assertTrue(!TargetOS.NULL.isSupported());
	}
}
