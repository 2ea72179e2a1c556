/*
 * Parses and renders variant specifier strings built from an output kind, an endianness, CPU
 * variants of a given TargetCPU and a build variant. Instances are created either from parts or by
 * parsing a string whose tokens are separated by '.', '/', '\' or '-'. The release build variant
 * is stored as "" and written as "r" only by canonicalBuildVariant. Equality and hashing use the
 * four parsed parts, so a parsed spec equals one built from the same parts.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetCPU.CPUVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU.Endian;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;

import java.util.List;

/**
 * Parser/serializer and accessor for variant specifier strings.
 * Immutable and equatable.
 */
public final class VariantSpec {
	/**
	 * Parsed from "" against TargetCPU.NULL, so its toString is the empty string.
	 */
	public static final VariantSpec NULL = new VariantSpec(TargetCPU.NULL, "");

	private final Endian endian;
	private final List<CPUVariant> cpuVariant;
	private final OutputKind output;
	private final String buildVariant;
	private final boolean valid;
	private String cachedToString;

	public VariantSpec(Variant cpuVariant, OutputKind output, String buildVariant) {
		this.endian = cpuVariant.endian();
		// Only the CPUVariant elements of the variant's list are kept; "r" is normalized to "" so
		// release is stored one way.
		this.cpuVariant = ImmutableList.copyOf(Iterables.filter(cpuVariant.variants(), CPUVariant.class));
		this.output = output;
		this.buildVariant = "r".equals(buildVariant) ? "" : buildVariant;
		this.valid = (endian != null) && !output.isNull();
	}

	/**
	 * Construct me by parsing the specified variant string for the
	 * given architecture.
	 */
	public VariantSpec(TargetCPU cpu, String spec) {
		// A parsed spec remembers its input, so toString returns the original text rather than a
		// rebuilt one.
		this.cachedToString = spec;

		String[] specs = spec.split("[./\\\\-]");
		Endian endian = null;
		OutputKind output = OutputKind.NULL;
		List<CPUVariant> cpuVariants = Lists.newArrayList();
		String buildVariant = "";

		for(String s : specs) {
			// Each token is tried first as the output kind, but only until one is found, then as
			// the endianness, again only the first; any later token of either kind falls through
			// to the CPU-variant and build-variant checks.
			if((output.isNull()) && !(output = OutputKind.forKey(s)).isNull()) {
				// nothing else to do
			} else if((endian == null) && ((endian = Endian.forKey(s)) != null)) {
				// nothing else to do
			} else {
				CPUVariant variant = cpu.cpuVariantForKey(s);

				if(variant != null) {
					cpuVariants.add(variant);
				} else {
					// A token matching nothing becomes the build variant, so the last such token
					// wins.
					buildVariant = "r".equals(s) ? "" : s;
				}
			}
		}

		// Endianness defaults to little when no token names one, so for a parsed spec validity
		// depends only on an output kind being found.
		this.endian = (endian != null) ? endian : Endian.LITTLE;
		this.cpuVariant = ImmutableList.copyOf(cpuVariants);
		this.output = output;
		this.buildVariant = buildVariant;
		this.valid = (this.endian != null) && !this.output.isNull();
	}

	public Endian endian() {
		return endian;
	}

	public List<CPUVariant> cpuVariant() {
		return cpuVariant;
	}

	public OutputKind output() {
		return output;
	}

	public String buildVariant() {
		return buildVariant;
	}

	public String canonicalBuildVariant() {
		// Reverses the normalization by giving release as "r".
		return isRelease() ? "r" : buildVariant();
	}

	public String binarySuffix() {
		// Invalid specs and release give ""; debug ("g") gives "_g"; a custom variant such as
		// "prof" gives "-prof".
		return !isValid()
				? ""
				: (isRelease())
					? buildVariant()
					: (isDebug())
						? "_" + buildVariant()
						: (buildVariant() != null)
						? "-" + buildVariant()
						: "";
	}

	public boolean isRelease() {
		return "".equals(buildVariant());
	}

	public boolean isDebug() {
		return "g".equals(buildVariant());
	}

	public boolean isCustom() {
		return !(isRelease() || isDebug());
	}

	public boolean isValid() {
		return valid;
	}

	public Variant cpuVariant(TargetCPU cpu) {
		// Builds the CPU's variant from the stored endianness and CPU variants, passing a
		// zero-length array when there are none.
		return cpuVariant.isEmpty() ?
				cpu.variant(endian(), new CPUVariant[0]) :
				cpu.variant(endian(), cpuVariant().toArray(new CPUVariant[cpuVariant().size()]));
	}

	@Override
	public String toString() {
		if(cachedToString == null) {
			// Only specs built from parts reach this line; endianness is always written so the
			// result can be parsed back.
			cachedToString = toString(TargetCPU.NULL, null, true);
		}

		return cachedToString;
	}

	private String toString(TargetCPU cpu, String endianSeparator, boolean forceEndian) {
		StringBuilder result = new StringBuilder();

		result.append(output.key());

		// Endianness is left out only for TargetCPU.X86 when it is not forced; with output key X,
		// endian key Y, one CPU variant Z and build variant g the result is "X.Y-Z-g".
		if(forceEndian || (cpu != TargetCPU.X86)) {
			if(endianSeparator == null) {
				endianSeparator = ".";
			}

			result.append(endianSeparator).append((endian == null) ? "le" : endian.key());
		}

		for(CPUVariant v : cpuVariant) {
			result.append('-').append(v.key());
		}

		if(!StringUtil.isBlank(buildVariant)) {
			result.append("-").append(buildVariant);
		}

		return result.toString();
	}

	public String toString(TargetCPU cpu) {
		return toString(cpu, null, false);
	}

	public String toString(TargetCPU cpu, String endianSeparator) {
		return toString(cpu, endianSeparator, false);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(endian, cpuVariant, output, buildVariant);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}

		if(obj == null) {
			return false;
		}

		if(getClass() != obj.getClass()) {
			return false;
		}

		VariantSpec other = (VariantSpec) obj;

		// valid and cachedToString are left out, so two specs with the same parts are equal even
		// if they print differently.
		if((endian == other.endian) && cpuVariant.equals(other.cpuVariant)
			&& (output == other.output) && Objects.equal(buildVariant, other.buildVariant)) {
			return true;
		}

		return false;
	}

	public static Function<String, VariantSpec> parseFunction(TargetCPU cpu) {
		// Functions2.forConstructor is given the (TargetCPU, String) constructor signature and the
		// argument array {cpu, Functions2.VARIABLE}, which puts VARIABLE in the String position.
		return Functions2.forConstructor(VariantSpec.class, new Class<?>[] { TargetCPU.class, String.class }, String.class, new Object[] { cpu, Functions2.VARIABLE });
	}
}
