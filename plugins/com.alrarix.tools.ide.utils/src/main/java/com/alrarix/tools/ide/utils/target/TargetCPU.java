/*
 * Enumerates target CPU architectures and, for each one, a fixed list of Variant objects that pair
 * an Endian with optional CPUVariant qualifiers under a string key such as "armle-v7". Variants
 * are created only in variantsFor, cached per CPU by variants(), and gathered during class
 * initialization into VARIANT_ALL_VALUES and the filtered ALL_VARIANTS. Variant lookups
 * (variantForKey, variant, le, be) build a key with keyForVariant, search ALL_VARIANTS and fall
 * back to NULL_VARIANT. The static fields at the end depend on their declaration order:
 * NULL_VARIANT must exist before VARIANT_ALL_VALUES calls variants() on NULL, and ALL_VARIANTS
 * reads VARIANT_ALL_VALUES.
 */
package com.alrarix.tools.ide.utils.target;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import com.alrarix.tools.utils.target.IVariant;

public enum TargetCPU implements IEnumerator<TargetCPU> {

	/**
	 * Stands for an unsupported CPU; forKey returns it for an unknown key, and its only variant is
	 * NULL_VARIANT.
	 */
	@NullValue
	NULL("<none>", "<Unsupported CPU>"),
	X86("x86", "x86"),
	ARM("arm", "ARM"),
	SH("sh", "SH"),
	PPC("ppc", "PowerPC"),
	MIPS("mips", "MIPS");

	/**
	 * Byte order of a Variant; its key ("le" or "be") is appended to the CPU key by keyForVariant
	 * for every CPU except X86.
	 */
	public enum Endian implements IEnumerator<Endian>, IVariant {
		LITTLE("le", "Little-endian"),
		BIG("be", "Big-endian");

		Endian(String key, String displayName) {
			this.key = key;
			this.displayName = displayName;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#key()
		 */
		@Override
		public String key() {
			return key;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#displayName()
		 */
		@Override
		public String displayName() {
			return displayName;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#isNull()
		 */
		@Override
		public boolean isNull() {
			return false;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#otherValues()
		 */
		@Override
		public Endian[] otherValues() {
			return Util.otherValues(this);
		}
		
		/**
		 * Returns the instance whose {@link #key()} value is 
		 * {@link String#equals(Object)} the specified key.
		 * 
		 * @param key <code>String</code>
		 */
		public static Endian forKey(String key) {
			return Util.valueForKey(Endian.class, key);
		}
		
		private final String key;
		private final String displayName;
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.utils.target.IVariant#variantKind()
		 */
		@Override
		public Kind variantKind() {
			// Both Endian and CPUVariant report Kind.CPU, so the kind alone does not tell them
			// apart and cpuVariantForKey uses instanceof instead.
			return Kind.CPU;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.utils.target.IVariant#variantKey()
		 */
		@Override
		public String variantKey() {
			return key();
		}
	}
	
	/**
	 * Extra qualifiers of a Variant; each one adds "-" plus its key to the variant key, as in
	 * "ppcbe-spe".
	 */
	public enum CPUVariant implements IEnumerator<CPUVariant>, IVariant {
		SPE("spe", "SPE"),
		V7("v7", "v7");
		
		CPUVariant(String key, String displayName) {
			this.key = key;
			this.displayName = displayName;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#key()
		 */
		@Override
		public String key() {
			return key;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#displayName()
		 */
		@Override
		public String displayName() {
			return displayName;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#isNull()
		 */
		@Override
		public boolean isNull() {
			return false;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#otherValues()
		 */
		@Override
		public CPUVariant[] otherValues() {
			return Util.otherValues(this);
		}
		
		/**
		 * Returns the instance of <code>CPUVariant</code> whose {@link #key()}
		 * value is {@link String#equals(Object)} the specified key.
		 * 
		 * @param key <code>String</code>
		 */
		public static CPUVariant forKey(String key) {
			return Util.valueForKey(CPUVariant.class, key);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.utils.target.IVariant#variantKind()
		 */
		@Override
		public Kind variantKind() {
			return Kind.CPU;
		}
		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.utils.target.IVariant#variantKey()
		 */
		@Override
		public String variantKey() {
			return key();
		}

		private final String key;
		private final String displayName;
	}


	/**
	 * Defines a specific variant of a <code>TargetCPU</code> such as 
	 * "Little-endian", "Big-endian", "SPE", etc.
	 */
	@NullValue(owner=TargetCPU.class, name="NULL_VARIANT")
	@AllValues(owner=TargetCPU.class, name="variantAllValues")
	public final class Variant implements IEnumerator<Variant> {
		
		/**
		 * The variants set holds the endian first and then the qualifiers in argument order, and
		 * duplicates are dropped by ImmutableSet; isNull() here already works because cpu() is the
		 * enclosing constant.
		 */
		private Variant(Endian endian, CPUVariant... variants) {
			this.endian = endian;
			this.variants = ImmutableSet.<IVariant>builder()
				.add(endian).add(variants).build();
			if (!isNull()) {
				// Built with the qualifiers in argument order, while variant() looks keys up with
				// qualifiers in enum order, so both must agree when a variant gets several
				// qualifiers.
				key = TargetCPU.keyForVariant(TargetCPU.this, endian, Arrays.<CPUVariant>asList(variants));
				StringBuilder buf = new StringBuilder();
				buf.append(TargetCPU.this.displayName()); // Yes - use displayName of the owner
				for (CPUVariant next : variants) {
					buf.append(' ').append(next.displayName());
				}
				// Example: ARM with Endian.LITTLE and V7 gives "ARM v7 (Little-endian)".
				buf.append(" (").append(endian.displayName()).append(")");
				displayName = buf.toString();
			} else {
				// The null variant uses fixed texts whatever endian it was given.
				key = "<none>";
				displayName = "<Unsupported CPU variant>";
			}
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#key()
		 */
		@Override
		public String key() {
			return key;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#displayName()
		 */
		@Override
		public String displayName() {
			return displayName;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#isNull()
		 */
		@Override
		public boolean isNull() {
			return cpu().isNull();
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.IEnumerator#otherValues()
		 */
		@Override
		public Variant[] otherValues() {
			// Compares against allVariants(), not variantAllValues(), so the set of candidates is
			// ALL_VARIANTS.
			return Util.otherValues(this, allVariants());
		}
		
		public Endian endian() {
			return endian;
		}
		
		public Set<IVariant> variants() {
			return variants;
		}
		
		public CPUVariant cpuVariantForKey(final String key) {
			// Matches variantKey against every member, endian included, so a key such as "le"
			// finds the Endian, and the instanceof check below turns that into null.
			IVariant result = Iterables2.any(variants, Predicates.compose(Predicates.equalTo(key), IVariant.VARIANT_KEY_FUNCTION));
			return (result instanceof CPUVariant) ? (CPUVariant)result : null;
		}
		
		public TargetCPU cpu() {
			return TargetCPU.this;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = (obj instanceof Variant);
			if (result) {
				Variant other = (Variant)obj;
				// Equality needs the same owning CPU and equal keys; hashCode uses the key alone,
				// which stays consistent because equal variants have equal keys.
				result = (other.cpu() == cpu()) && Objects.equal(other.key(), key());
			}
			return result;
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}
		
		@Override
		public String toString() {
			return displayName();
		}
		
		public String variantsToString() {
			// Joins the variant keys in set order, endian first: ARM little with V7 gives "le-v7",
			// and X86 gives "le".
			return Joiner.on("-").join(Iterables.transform(variants, new Function<IVariant,String>() {
				@Override
				public String apply(IVariant v) {
					return v.variantKey();
				}
			}));
		}
		

		private final String key;
		private final String displayName;
		private final Endian endian;
		private final Set<IVariant> variants;
	}

	/**
	 * Returns the instance whose {@link #key()} value is 
	 * {@link String#equals(Object)} the specified key.
	 * <p>
	 * Returns the {@link #NULL} instance if no enumerator is found for 
	 * the given key.
	 * 
	 * @param key <code>String</code>
	 */
	public static TargetCPU forKey(String key) {
		// A null or unknown key matches nothing and yields NULL, since key().equals(null) is
		// false.
		for (TargetCPU next : TargetCPU.values()) {
			if (next.key().equals(key)) {
				return next;
			}
		}
		return NULL;
	}

	public static List<Variant> allVariants() {
		// Returns the shared immutable list, so callers cannot change it.
		return ALL_VARIANTS;
	}

	/* package */static List<Variant> variantAllValues() {
		// Full list including whatever NOT_NULL_PREDICATE removes from ALL_VARIANTS; Variant's
		// AllValues annotation names this method by string.
		return VARIANT_ALL_VALUES;
	}

	public static Variant variantForKey(String key) {
		// A key that is not in allVariants() gives NULL_VARIANT instead of null.
		Variant result = Iterables2.any(allVariants(), Predicates.compose(Predicates.equalTo(key), KEY_FUNCTION));
		if (result == null)
			result = NULL_VARIANT;
		return result;
	}
	
	public static String keyForVariant(TargetCPU cpu, Endian endian, Iterable<CPUVariant> variants) {
		StringBuilder result = new StringBuilder();
		result.append(cpu.key());
		// X86, NULL and any other constant get no endian suffix, so every X86 key starts with just
		// "x86"; ARM, PPC, SH and MIPS get the endian key, as in "mipsbe".
		switch (cpu) {
		case X86:
		default:
			break;
		case NULL:
			break;
		case ARM:
		case PPC:
		case SH:
		case MIPS:
			result.append(endian.key());
			break;
		}
		// Qualifiers follow in the iteration order of the given Iterable, each prefixed by '-'.
		for (CPUVariant next : variants) {
			result.append('-').append(next.key());
		}
		return result.toString();
	}
	
	public static Predicate<TargetCPU.Variant> qualifiedBy(final Set<IVariant> variants) {
		return new Predicate<TargetCPU.Variant>() {
			public boolean apply(TargetCPU.Variant input) {
				// Matches only when the variant's whole set, endian included, equals the given
				// set; a set that lacks the endian never matches.
				return input.variants().equals(variants);
			}
		};
	}

	private TargetCPU(String key, String displayName) {
		this.key = key;
		this.displayName = displayName;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.IEnumerator#key()
	 */
	@Override
	public String key() {
		return key;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.IEnumerator#displayName()
	 */
	@Override
	public String displayName() {
		return displayName;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.IEnumerator#isNull()
	 */
	@Override
	public boolean isNull() {
		// Identity check, so NULL alone is the null CPU.
		return this == NULL;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.IEnumerator#otherValues()
	 */
	@Override
	public TargetCPU[] otherValues() {
		return Util.otherValues(this);
	}

	public List<Variant> variants() {
		// Filled once on the first call and reused afterwards; during class initialization the
		// VARIANT_ALL_VALUES initializer calls this for every constant.
		if (variants == null) {
			variants = ImmutableList.copyOf(variantsFor(this));
		}
		return variants;
	}
	
	public Variant le() {
		return variant(Endian.LITTLE);
	}
	
	public Variant be() {
		// For X86 the endian is not part of the key, so this finds the same "x86" variant as le().
		return variant(Endian.BIG);
	}

	public Variant variant(Endian endian, CPUVariant... variants) {
		// EnumSet orders the qualifiers by declaration and drops repeats, so the key does not
		// depend on argument order.
		EnumSet<CPUVariant> variantSet = (variants.length == 0) ? 
				EnumSet.noneOf(CPUVariant.class) : 
					Sets.newEnumSet(Arrays.asList(variants), CPUVariant.class);
		return variantForKey(keyForVariant(this, endian, variantSet));
	}
	
	public CPUVariant cpuVariantForKey(final String key) {
		IVariant result = null;
		// Stops at the first variant of this CPU that holds a member with the key; an Endian match
		// such as "be" gives null after the instanceof check.
		for (Variant next : variants()) {
			result = Iterables2.any(next.variants(), Predicates.compose(Predicates.equalTo(key), IVariant.VARIANT_KEY_FUNCTION));
			if (result != null)
				break;
		}
		return (result instanceof CPUVariant) ? (CPUVariant)result : null;
	}

	@Override
	public String toString() {
		return displayName();
	}
	
	/**
	 * Each call creates new Variant objects; callers go through variants() so they get the cached
	 * list.
	 */
	static List<Variant> variantsFor(TargetCPU cpu) {
		List<Variant> result;
		switch (cpu) {
		case X86:	
			result = Arrays.asList(
				cpu.new Variant(Endian.LITTLE)
				);
			break;

		case ARM:
			result = Arrays.asList(
				cpu.new Variant(Endian.LITTLE),
				cpu.new Variant(Endian.BIG),
				cpu.new Variant(Endian.LITTLE, CPUVariant.V7)
				);
			break;

		case SH:
			result = Arrays.asList(
				cpu.new Variant(Endian.LITTLE)
				);
			break;

		case PPC:
			result = Arrays.asList(
				cpu.new Variant(Endian.LITTLE),
				cpu.new Variant(Endian.BIG),
				cpu.new Variant(Endian.BIG, CPUVariant.SPE)
				);
			break;

		case MIPS:
			result = Arrays.asList(
				cpu.new Variant(Endian.LITTLE),
				cpu.new Variant(Endian.BIG)
				);
			break;

		case NULL:
		default:
			// NULL, and any constant not listed above, gets the shared NULL_VARIANT.
			result = Collections.singletonList(NULL_VARIANT);
			break;
		}
		return result;
	}

	/**
	 * Must be declared before VARIANT_ALL_VALUES, whose initializer reaches this field through
	 * NULL.variants().
	 */
	private static final Variant NULL_VARIANT = NULL.new Variant(Endian.LITTLE);
	
	/**
	 * Runs variants() on every constant from values(), so every per-CPU cache is already filled
	 * when initialization ends.
	 */
	private static final List<Variant> VARIANT_ALL_VALUES = ImmutableList.copyOf(Iterables2.collect(Arrays.asList(values()), new Function<TargetCPU,List<Variant>>() {
		public List<Variant> apply(TargetCPU from) {
			return from.variants(); 
		}
	}));
	
	/**
	 * Keeps only the entries of VARIANT_ALL_VALUES that pass NOT_NULL_PREDICATE, so it must stay
	 * declared after VARIANT_ALL_VALUES.
	 */
	private static final List<Variant> ALL_VARIANTS = ImmutableList.copyOf(Iterables.filter(VARIANT_ALL_VALUES, NOT_NULL_PREDICATE));
	
	public static final Function<Variant, TargetCPU> VARIANT_CPU_FUNCTION = Functions2.forMethod(Variant.class, 
			"cpu", new Class<?>[0], Variant.class, TargetCPU.class, Functions2.VARIABLE);

	public static final Function<String, Variant> VARIANT_FOR_KEY_FUNCTION = Functions2.forMethod(TargetCPU.class, 
			"variantForKey", new Class<?>[] {String.class}, String.class, Variant.class, null, Functions2.VARIABLE);

	// Attributes
	
	private final String key;
	private final String displayName;
	/**
	 * Not final because variants() fills it on first use.
	 */
	private List<Variant> variants;
}
