package com.alrarix.tools.ide.utils.target;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Predicates2;

import java.util.Arrays;
import java.util.Set;

/**
 * Enumeration of target operating systems.
 */
public enum TargetOS implements IEnumerator<TargetOS> {

	@NullValue
	NULL("<none>", "<Unsupported OS>"),
	NEUTRINO("nto", "Neutrino"),
	LINUX("linux", "Linux");
	
	public static final Predicate<TargetOS> IS_SUPPORTED = Predicates2.forMethod(TargetOS.class, "isSupported", null, TargetOS.class, Predicates2.VARIABLE);
	
	TargetOS(String key, String displayName) {
		this.key = key;
		this.displayName = displayName;
		// Enum constructors may not read non-constant static fields. getSupportedTargets uses
		// none, which is why it can be called here. The property is read once per constant, at
		// class initialization.
		Set<String> supported = getSupportedTargets();
		// Either the key or the lower-cased display name may be listed, e.g. "nto" or "neutrino".
		isSupported = supported.contains(key) || supported.contains(displayName.toLowerCase());
	}
	
	private static Set<String> getSupportedTargets() {
		String result = System.getProperty("com.alrarix.tools.ide.target.os");
		if (StringUtil.isBlank(result)) {
			result = "nto";
		}
		// Splits on a comma, space, colon, semicolon or slash, with surrounding whitespace. " NTO,
		// Linux" gives {"nto", "linux"}. An unset or blank property gives {"nto"}.
		return Sets.newHashSet(result.trim().toLowerCase().split("\\s*[, :;/]\\s*"));
	}
	
	/**
	 * Returns a unique symbolic key for this enumeration value.
	 */
	@Override
	public String key() {
		return key;
	}
	
	/**
	 * Returns the human-readable display name for this enumeration value.
	 */
	@Override
	public String displayName() {
		return displayName;
	}
	
	/**
	 * Returns <code>true</code> if this target OS enumeration value represents 
	 * the {@link #NULL} value.
	 */
	@Override
	public boolean isNull() {
		return this == NULL;
	}
	
	@Override
	public TargetOS[] otherValues() {
		return Util.otherValues(this);
	}
	
	/**
	 * Returns <code>true</code> if this target OS enumeration value is 
	 * supported.
	 * <p>
	 * Support for a <code>TargetOS</code> is determined by the 
	 * value of the system property "com.alrarix.tools.ide.target.os", and 
	 * defaults to "nto".
	 */
	public boolean isSupported() {
		return isSupported && !isNull();
	}
	
	/**
	 * Returns the <code>TargetOS</code> instance whose {@link #key()} value 
	 * is {@link String#equalsIgnoreCase(String) equal} to the specified key, 
	 * or {@link #NULL} if no enumerator is found for the given key.
	 */
	public static TargetOS forKey(String key) {
		for (TargetOS next : values()) {
			// The match ignores case. A null or unknown key yields NULL.
			if (next.key().equalsIgnoreCase(key)) {
				return next;
			}
		}
		return NULL;
	}

	public static Set<TargetOS> supportedValues() {
		if (supportedValues == null) {
			// The volatile cache may be built more than once by concurrent first calls. Each build
			// is an equal set, so the last write is harmless.
			supportedValues = Sets.immutableEnumSet(Iterables.filter(Arrays.asList(NULL.otherValues()), IS_SUPPORTED));
		}
		return supportedValues;
	}
	
	@Override
	public String toString() {
		return displayName();
	}

	private final String key;
	private final String displayName;
	private final boolean isSupported;
	
	private static volatile Set<TargetOS> supportedValues;
}
