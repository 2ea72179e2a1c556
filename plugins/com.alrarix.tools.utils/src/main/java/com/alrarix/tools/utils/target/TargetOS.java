package com.alrarix.tools.utils.target;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Predicates2;

import java.util.Arrays;
import java.util.Set;

/**
 * Enumerates the common operating systems supported by QNX.
 */
public enum TargetOS implements IEnumerator<TargetOS> {
    /** @see TargetOS#isNull() */
    @NullValue NULL("<none>", "<Unsupported OS>"), //$NON-NLS-1$ //$NON-NLS-2$
    NEUTRINO("nto", "Neutrino"), //$NON-NLS-1$ //$NON-NLS-2$
    LINUX("linux", "Linux"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final Predicate<TargetOS> IS_SUPPORTED = Predicates2.forMethod(TargetOS.class, "isSupported", null, TargetOS.class, Predicates2.VARIABLE); //$NON-NLS-1$

    private static volatile Set<TargetOS> supportedValues;

    /**
     * Reads the property once per call and defaults to "nto" when it is unset or blank. Entries
     * are lowercased and split on comma, space, colon, semicolon or slash, with any whitespace
     * around them. For example, " NTO, Linux " gives {"nto", "linux"}.
     */
    private static Set<String> getSupportedTargets() {
        String result = System.getProperty("com.alrarix.tools.ide.target.os"); //$NON-NLS-1$
        if (StringUtil.isBlank(result)) result = "nto"; //$NON-NLS-1$

        result = result.trim().toLowerCase();

        return Sets.newHashSet(result.split("\\s*[, :;/]\\s*")); //$NON-NLS-1$
    }

    private final String key;
    private final String displayName;
    private final boolean isSupported;

    /**
     * The property is read when the class is initialized, once per constant, so changing it later
     * does not change isSupported.
     */
    private TargetOS(final String key, final String displayName) {
        this.key = key;
        this.displayName = displayName;

        // Supported if the configured list names either the key or the display name.
        Set<String> supported = getSupportedTargets();

        final boolean keyIsSupported = supported.contains(key);
        // The display name is lowercased to match the lowercased entries, so "Linux" in the
        // property also enables LINUX.
        final boolean displayNameIsSupported = supported.contains(displayName.toLowerCase());

        this.isSupported = keyIsSupported || displayNameIsSupported;
    }

    @Override
    public String key() {
        return this.key;
    }

    @Override
    public String displayName() {
        return this.displayName;
    }

    @Override
    public boolean isNull() {
        return this == NULL;
    }

    @Override
    public TargetOS[] otherValues() {
        return IEnumerator.Util.otherValues(this);
    }

    /**
     * Shows whether this current OS is supported by the IDE.
     * 
     * @return whether the current enum value refers to an OS that is currently supported by the
     *         IDE.
     */
    public boolean isSupported() {
        return this.isSupported && !isNull();
    }

    /**
     * The match ignores case. An unknown or null key yields NULL rather than an exception.
     */
    public static TargetOS forKey(String key) {
        for (TargetOS next : values()) {
            if (next.key().equalsIgnoreCase(key)) return next;
        }

        return NULL;
    }

    /**
     * Retrieves a list of supported OSes.
     * 
     * @return a list of enumerators that refer to Operating systems that are currently supported by
     *         this version of the IDE. The {@link #NULL} enum value is not included in the list.
     */
    public static Set<TargetOS> supportedValues() {
        // This is lazy initialization without a lock. Concurrent first callers may each build an
        // equal immutable set; the volatile field publishes whichever write lands last.
        if (supportedValues == null) {
            supportedValues = Sets.immutableEnumSet(Iterables.filter(Arrays.asList(NULL.otherValues()), IS_SUPPORTED));
        }

        return supportedValues;
    }

    @Override
    public String toString() {
        return displayName();
    }

}
