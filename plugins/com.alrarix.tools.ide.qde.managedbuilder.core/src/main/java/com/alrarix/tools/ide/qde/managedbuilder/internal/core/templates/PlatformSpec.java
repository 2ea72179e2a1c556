/*
 * Models a target platform as an OS, a CPU variant and an optional build variant, written as a
 * slash-separated string "os/cpu[/variant]". Both kinds of constructor swap a missing OS or CPU
 * for the null objects, with a little-endian null CPU, so the getters never return null for those
 * two. Validity is computed once at construction, so a spec with a missing or unknown part can
 * still be used but reports isValid() false. toString builds the string lazily and caches it; the
 * String constructor seeds that cache with its input. equals and hashCode ignore the cache and
 * compare the OS by identity and the CPU and variant by value.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.collect.Functions2;

import java.util.StringTokenizer;

public final class PlatformSpec {
    
    /**
     * Has neither OS nor CPU, so isValid() is false for it.
     */
    public static final PlatformSpec NULL = new PlatformSpec(null, null);
    
    /**
     * Built from the signature of the single-String constructor, so it yields the same spec as new
     * PlatformSpec(s).
     */
    public static final Function<String, PlatformSpec> FROM_STRING_FUNCTION =
        Functions2.forConstructor(PlatformSpec.class, new Class[]{String.class}, String.class,
                new Object[]{Functions2.VARIABLE});
    
    private final TargetOS os;
    private final Variant cpu;
    private final VariantSpec variant;
    private final boolean valid;
    /**
     * Not final because toString fills it lazily and the static block presets it for NULL. It
     * takes no part in equals or hashCode.
     */
    private String cachedToString;
    
    static {
        // NULL renders as just the null OS key, with no "/cpu" part, which differs from what
        // toString would build for it.
        NULL.cachedToString = NULL.os().key();
    }
    
    public PlatformSpec(TargetOS os, Variant cpu, VariantSpec variant) {
        this.os = (os == null) ? TargetOS.NULL : os;
        this.cpu = (cpu == null) ? TargetCPU.NULL.le() : cpu; //assume little endian for cpu == null.
        this.variant = variant;
        // Validity is checked against the raw arguments, so a null os or cpu gives an invalid spec
        // even though the fields hold null objects.
        this.valid = validate(os, cpu, variant);
    }
    
    public PlatformSpec(TargetOS os, Variant cpu) {
        this(os, cpu, null);
        
    }
    
    private static boolean validate(TargetOS os, Variant cpu, VariantSpec variant) {
        // A variant, when present, must itself be valid and must map this CPU back to the same
        // Variant, so a variant built for another endianness fails.
        return (os != null && !os.isNull() && cpu != null && !cpu.isNull())
               && ((variant == null) || (variant.isValid() && variant.cpuVariant(cpu.cpu()).equals(cpu)));
    }
    
    public PlatformSpec(String string) {
        cachedToString = string;
        TargetOS myOS = null;
        Variant myCPU = null;
        VariantSpec myVariant = null;
        // The first token is the OS, the second the CPU variant and the third the build variant. A
        // fourth token throws, so "a/b/c/d" is rejected. StringTokenizer skips empty tokens, so
        // "a//b" reads as two tokens.
        for (StringTokenizer tokens = new StringTokenizer(string, "/"); tokens.hasMoreTokens();) {
            String next = tokens.nextToken().trim();
            if (myOS == null) {
                myOS = TargetOS.forKey(next);
            } else if (myCPU == null) {
                myCPU = TargetCPU.variantForKey(next);
            } else {
                if (myVariant != null) {
                    throw new IllegalArgumentException("Invalid platform specification format");
                }
                myVariant = new VariantSpec(myCPU.cpu(), next);
            }
        }
        // In this constructor validate below sees these normalized fields, and isNull() on them
        // makes a missing part invalid.
        this.os = myOS == null ? TargetOS.NULL : myOS;
        this.cpu = myCPU == null ? TargetCPU.NULL.le() : myCPU;
        this.variant = myVariant;
        this.valid = validate(os, cpu, variant);
    }
    
    public TargetOS os() {
        return os;
    }
    
    public TargetCPU cpu() {
        return cpu.cpu();
    }
    
    public Variant cpuVariant() {
        return cpu;
    }
    
    public VariantSpec variant() {
        return variant;
    }
    
    public boolean isRelease() {
        return (variant != null) && variant.isRelease();
    }
    
    public boolean isValid() {
        return valid;
    }

    @Override
	public String toString() {
        // A spec made from a string returns that exact text, untrimmed, rather than a rebuilt
        // form.
        if (cachedToString == null) {
            StringBuilder buf = new StringBuilder();
            buf.append(os.key());
            buf.append("/");
            buf.append(cpu.key());
            if (variant != null) {
                buf.append("/");
                buf.append(variant);
            }
            cachedToString = buf.toString();
        }
        return cachedToString;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((os == null) ? 0 : os.hashCode());
        result = prime * result + ((cpu == null) ? 0 : cpu.hashCode());
        result = prime * result
                + ((variant == null) ? 0 : variant.hashCode());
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
        PlatformSpec other = (PlatformSpec) obj;
        // OS values are compared by reference, so equal keys only match when they resolve to the
        // same TargetOS instance.
        if (os != other.os)
            return false;
        if (!Objects.equal(cpu, other.cpu))
            return false;
        if (variant == null) {
            if (other.variant != null)
                return false;
        } else if (!variant.equals(other.variant))
            return false;
        return true;
    }
}
