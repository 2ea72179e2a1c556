package com.alrarix.tools.utils.target;

import com.google.common.base.Function;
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

/**
 * This enumeration lists CPU families and variants supported by Neutrino.
 */
public enum TargetCPU implements IEnumerator<TargetCPU> {
    /**
     * A null {@link TargetCPU}
     */
    @IEnumerator.NullValue
    NULL("<none>", "<Unsupported CPU>"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The X86 CPU family.
     */
    X86("x86", "x86"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The ARM CPU family.
     */
    ARM("arm", "ARM"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The SH CPU family.
     */
    SH("sh", "SH"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The PPC CPU family.
     */
    PPC("ppc", "PowerPC"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The MIPS CPU family. 
     */
    MIPS("mips", "MIPS"); //$NON-NLS-1$ //$NON-NLS-2$
    
    
    /**
     * This enumeration lists all of the possible {@link TargetCPU} endian values. 
     *
     */
    public enum Endian implements IEnumerator<Endian>,IVariant{
        /**
         * Little endian variant. 
         */
        LITTLE("le","Little-endian"), //$NON-NLS-1$ //$NON-NLS-2$
        /**
         * Big endian variant.
         */
        BIG("be","Big-endian"); //$NON-NLS-1$ //$NON-NLS-2$

        private final String key, displayName; 
        
        private Endian(String key, String displayName) {
            this.key = key;
            this.displayName = displayName;
        }

        /**
         * @see IEnumerator#key()
         */
        public String key() { return key; }

        /**
         * @see IVariant#variantKind()
         */
        public Kind variantKind() { return Kind.CPU; }

        /**
         * @see IVariant#variantKey()
         */
        public String variantKey() { return key(); }
        
        /**
         * @see IEnumerator#displayName()
         */
        public String displayName() { return displayName; }

        /**
         * @see IEnumerator#isNull()
         */
        public boolean isNull() { return false; }
        
        /**
         * @see IEnumerator#otherValues()
         */
        public Endian[] otherValues() { return IEnumerator.Util.otherValues(this); }

        /**
         * @see IEnumerator#forKey(String)
         */
        public static Endian forKey(String key) { return Util.valueForKey(Endian.class, key); }
    }

    /**
     * This enumeration lists all of the possible {@link TargetCPU} variant values. 
     */
    public enum CPUVariant implements IEnumerator<CPUVariant>,IVariant{
        /**
         * SPE variant. 
         */
        SPE("spe", "SPE"), //$NON-NLS-1$ //$NON-NLS-2$
        /**
         * v7 variant.
         */
        V7("v7", "v7"); //$NON-NLS-1$ //$NON-NLS-2$
        
        private final String key;
        private final String displayName;
        
        private CPUVariant(String key, String displayName) {
            this.key = key;
            this.displayName = displayName;
        }

        /**
         * @see IEnumerator#key()
         */
        public String key() { return key; }
        
        /**
         * @see IVariant#variantKind()
         */
        public Kind variantKind() { return Kind.CPU; }
        
        /**
         * @see IVariant#variantKey()
         */
        public String variantKey() { return key(); }

        /**
         * @see IEnumerator#displayName()
         */
        public String displayName() { return displayName; }

        /**
         * @see IEnumerator#isNull()
         */
        public boolean isNull() { return false; }
        
        /**
         * @see IEnumerator#otherValues()
         */
        public CPUVariant[] otherValues() { return IEnumerator.Util.otherValues(this); }

        /**
         * @see IEnumerator#forKey(String)
         */
        public static CPUVariant forKey(String key) { return Util.valueForKey(CPUVariant.class, key); }
    }
    

    /**
     * Represents a fully qualified variant of {@link TargetCPU}. To obtain a variant of a given CPU use one
     * of the following methods. 
     * <ul>
     * <li>{@link TargetCPU#le()}</li>
     * <li>{@link TargetCPU#be()}</li>
     * <li>{@link TargetCPU#variant(Endian, CPUVariant...)}</li>
     * <li>{@link TargetCPU#variantForKey(String)}</li>
     * <li>{@link TargetCPU#variants()}</li>
     * <li>{@link TargetCPU#allVariants()}</li>
     * </ul>
     */
    @IEnumerator.AllValues(owner=TargetCPU.class,name="variantAllValues")
    @IEnumerator.NullValue(owner=TargetCPU.class, name="NULL_VARIANT")
    @SuppressWarnings({"unchecked","rawtypes"})
    public final class Variant implements IEnumerator<Variant> {
        private final String key, displayName;
        private final Endian endian;
        private final Set<IVariant> variants;
        // Builds the endian and CPU variants into one ordered set, with the endian first.
        // Duplicates appear only once in the set.
        private Variant(Endian endian, CPUVariant... variants) {
            this.endian = endian;
            this.variants = (Set)ImmutableSet.builder().add(endian).add(variants).build();
            // isNull follows the enclosing CPU, so only variants built on NULL get the placeholder
            // key and name.
            if (!isNull()) {
                // For example, ARM with LITTLE and V7 gives the key "armle-v7".
                key = keyForVariant(TargetCPU.this,endian,Arrays.asList(variants));
                final StringBuilder buf = new StringBuilder();
                buf.append(TargetCPU.this.displayName());
                for (final CPUVariant next : variants) {
                    buf.append(' ').append(next.displayName());
                }
                // For example, ARM with LITTLE and V7 gives the name "ARM v7 (Little-endian)".
                buf.append(" (").append(endian.displayName()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
                displayName = buf.toString();
            } else {
                key = "<none>";  //$NON-NLS-1$
                displayName = "<Unsupported CPU variant>"; //$NON-NLS-1$ 
            }
        }
        /**
         * @see IEnumerator#key()
         */
        public String key() { return key; }
        /**
         * @see IEnumerator#displayName()
         */
        public String displayName() { return displayName; }
        
        /**
         * @see IEnumerator#isNull()
         */
        public boolean isNull() { return cpu().isNull(); }
        /**
         * @see IEnumerator#otherValues()
         */
        public Variant[] otherValues() { return IEnumerator.Util.otherValues(this,allVariants()); }
        /**
         * get the {@link Endian} element in this variant.
         */
        public Endian endian() { return endian; }
        /**
         * get the all variant elements in this variant. 
         */
        public Set<IVariant> variants() { return variants; }
        /**
         * Get the {@link CPUVariant} element in this variant that matches the provided key. 
         * @param key the cpu variant key
         * @return the matching cpu variant or <b>null</b> if no cpu variant matches the provided key.
         * @see CPUVariant#key()
         */
        public CPUVariant cpuVariantForKey(String key) {
            // Endian keys can match here too, but only a CPUVariant is returned, so "le" yields
            // null.
            final IVariant result = Iterables2.any(variants,Predicates.compose(Predicates.equalTo(key), IVariant.VARIANT_KEY_FUNCTION));
            return result instanceof CPUVariant ? (CPUVariant)result : null;
        }
        /**
         * Get the {@link TargetCPU} element in this variant.
         */
        public TargetCPU cpu() { return TargetCPU.this; }
        @Override
        public boolean equals(Object obj) {
            boolean result = (obj instanceof Variant);
            if (result) {
                final Variant other = (Variant)obj;
                // Equal variants share the CPU and the key, so a hashCode built from the key alone
                // stays consistent with equals.
                result = other.cpu() == cpu() && Objects.equal(other.key(), key());
            }
            return result;
        }
        @Override
        public int hashCode() { return key.hashCode(); }
        @Override
        public String toString() { return displayName(); }
    }

    private final String key,displayName;
    
    private List<Variant> variants; // lazily initialized variants list.     

    private TargetCPU(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }
    /**
     * @see IEnumerator#key()
     */
    public String key() { return key; }
    /**
     * @see IEnumerator#displayName()
     */
    public String displayName() { return displayName; }
    /**
     * Get all of the variants for this CPU. 
     */
    public List<Variant> variants() {
        // The static initializer calls this for every constant, so every list is filled once class
        // setup finishes.
        if (variants == null) {
            variants = ImmutableList.copyOf(variantsFor(this));
        }
        return variants;
    }
    /**
     * Get a <b>little</b> endian variant of this CPU. 
     * @return a little endian variant of this CPU. 
     */
    public Variant le() { return variant(Endian.LITTLE); }
    /**
     * Get a <b>big</b> endian variant of this CPU. 
     * @return a big endian variant of this CPU. 
     */
    public Variant be() { return variant(Endian.BIG); }
    /**
     * Get a variant of this CPU. 
     * @param endian the target {@link Endian}
     * @param variants the target {@link CPUVariant cpu variants}
     * @return a variant of this CPU with the given attributes.
     */
    public Variant variant(Endian endian, CPUVariant... variants) {
        // The EnumSet puts the CPU variants in enum order and drops repeats, so argument order
        // does not change the key.
        final EnumSet<CPUVariant> variantSet = variants.length == 0 ? EnumSet.noneOf(CPUVariant.class)
                                                                    : Sets.newEnumSet(Arrays.asList(variants), CPUVariant.class);
        // Only combinations listed in variantsFor are found; any other combination yields
        // NULL_VARIANT. X86 leaves the endian out of its key, so X86.be() and X86.le() both return
        // the single "x86" variant. SH.be() looks up "shbe" and gets NULL_VARIANT.
        return variantForKey(keyForVariant(this,endian,variantSet));
    }
    /**
     * Get the cpu variant for this CPU.  
     * @param key the given variant key
     * @return the cpu variant or null if no variants match the given key. 
     * @see CPUVariant#key()
     */
    public CPUVariant cpuVariantForKey(String key) {
        IVariant result = null;
        for (final Variant next : variants()) {
            // Stops at the first variant holding a match. If that match is an endian key, the
            // result is null even if a later variant would match.
            result = Iterables2.any(next.variants(), Predicates.compose(Predicates.equalTo(key), IVariant.VARIANT_KEY_FUNCTION));
            if (result != null) {
                break;
            }
        }
        return result instanceof CPUVariant ? (CPUVariant)result : null;
    }
    /**
     * @see IEnumerator#isNull()
     */
    public boolean isNull() { return this == NULL; }
    /**
     * @see IEnumerator#otherValues()
     */
    public TargetCPU[] otherValues() { return IEnumerator.Util.otherValues(this); }
    /**
     * @see IEnumerator#forKey(String)
     */
    public static TargetCPU forKey(String key) {
        // Exact, case-sensitive match. An unknown or null key yields NULL, never null.
        for (final TargetCPU next : TargetCPU.values()) {
            if (next.key().equals(key)) {
                return next;
            }
        }
        return NULL;
    }
    private static final List<Variant> ALL_VARIANTS;
    private static final List<Variant> VARIANT_ALL_VALUES;
    /**
     * @return every CPU variant of every CPU. 
     */
    public static List<Variant> allVariants() { return ALL_VARIANTS; }
    @SuppressWarnings("unused")
    static List<Variant> variantAllValues() { return VARIANT_ALL_VALUES; }
    /**
     * Get the variant for the provided key. 
     * @param key the key of the variant
     * @return the {@link Variant} matching the provided key or {@link Variant#isNull() null} if no {@link Variant} values match the key. 
     * @see Variant#key()
     */
    public static Variant variantForKey(String key) { 
        // A key that is not found yields NULL_VARIANT rather than null.
        Variant result  = Iterables2.any(allVariants(), Predicates.compose(Predicates.equalTo(key), IEnumerator.KEY_FUNCTION));
        if (result == null) {
            result = NULL_VARIANT;
        }
        return result;
    }
    /**
     * NULL and X86 omit the endian. Each CPU variant is added after '-' in the order given, so PPC
     * with BIG and SPE gives "ppcbe-spe".
     */
    static String keyForVariant(TargetCPU cpu, Endian endian, Iterable<CPUVariant> variants) {
        final StringBuilder result = new StringBuilder();
        result.append(cpu.key());
        switch (cpu) {
            case NULL:
            case X86:
                break;
            default:
                result.append(endian.key());
                break;
        }
        for (final CPUVariant next : variants) {
            result.append('-').append(next.key());
        }
        return result.toString();
    }
    /**
     * @param variants matching set of variants
     * @return a Predicate that will match {@link Variant variants} that have a set of {@link Variant#variants()} equal to the provided
     * variants. 
     */
    public static Predicate<Variant> qualifiedBy(final Set<IVariant> variants) {
        return new Predicate<Variant>() {
            public boolean apply(Variant input) {
                // Set equality ignores order, so the set {LITTLE, V7} matches the ARM "armle-v7"
                // variant.
                return input.variants().equals(variants);
            }
            
        };
    }
    private static final Variant NULL_VARIANT;
    @Override
    public String toString() { return displayName(); }
    public static final Function<Variant, TargetCPU> VARIANT_CPU_FUNCTION;
    public static final Function<String, Variant> VARIANT_FOR_KEY_FUNCTION;
    static {
        // This must run before VARIANT_ALL_VALUES, because variantsFor(NULL) returns NULL_VARIANT.
        // If it ran later, that list would hold a null.
        NULL_VARIANT = NULL.new Variant(Endian.LITTLE);
        // Built in constant order, so NULL_VARIANT comes first, followed by the ten listed
        // variants: 1 x86, 3 ARM, 1 SH, 3 PPC and 2 MIPS.
        VARIANT_ALL_VALUES = ImmutableList.copyOf(Iterables2.collect(Arrays.asList(TargetCPU.values()),new Function<TargetCPU, List<Variant>>() {
            public List<Variant> apply(TargetCPU input) {
                return input.variants();
            }
        }));
        // ALL_VARIANTS is the same list passed through NOT_NULL_PREDICATE. VARIANT_ALL_VALUES is
        // the list that Variant's AllValues annotation names.
        ALL_VARIANTS = ImmutableList.copyOf(Iterables.filter(VARIANT_ALL_VALUES, NOT_NULL_PREDICATE));
        VARIANT_CPU_FUNCTION = Functions2.forMethod(Variant.class, "cpu", new Class[0], Variant.class, TargetCPU.class, Functions2.VARIABLE);
        VARIANT_FOR_KEY_FUNCTION = Functions2.forMethod(TargetCPU.class,"variantForKey", new Class[]{String.class}, String.class, Variant.class, null, Functions2.VARIABLE);
    }
    /**
     * This table defines every supported CPU, endian and variant combination. variant() and
     * variantForKey() only ever find entries built here.
     */
    static List<Variant> variantsFor(TargetCPU cpu) {
        final List<Variant> result;
        switch (cpu) {
            case X86:
                // Key "x86".
                result = Arrays.asList(cpu.new Variant(Endian.LITTLE));
                break;
            case ARM:
                // Keys "armle", "armbe" and "armle-v7".
                result = Arrays.asList(cpu.new Variant(Endian.LITTLE),cpu.new Variant(Endian.BIG),cpu.new Variant(Endian.LITTLE,CPUVariant.V7));
                break;
            case SH:
                result = Arrays.asList(cpu.new Variant(Endian.LITTLE));
                break;
            case PPC:
                // Keys "ppcle", "ppcbe" and "ppcbe-spe".
                result = Arrays.asList(cpu.new Variant(Endian.LITTLE),cpu.new Variant(Endian.BIG),cpu.new Variant(Endian.BIG,CPUVariant.SPE));
                break;
            case MIPS:
                result = Arrays.asList(cpu.new Variant(Endian.LITTLE),cpu.new Variant(Endian.BIG));
                break;
            default:
                // Only NULL reaches this point.
                result = Collections.singletonList(NULL_VARIANT);
                break;
        }
        return result;
    }
}
