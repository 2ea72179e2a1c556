/*
 * Lists the kinds of build artifact a target can produce, each with a short key and a display
 * name. The key acts both as the enumerator key for forKey and as the variant key under the
 * ARTIFACT variant kind. forArtifactExtension turns a comma-separated list of extensions into
 * output kinds through ARTIFACT_EXTENSION_FUNCTION, which maps a blank entry to EXECUTABLE.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;

import java.util.Arrays;
import java.util.Collections;

/**
 * The target's output type.
 */
public enum OutputKind implements IEnumerator<OutputKind>, IVariant {
	@NullValue
	NULL("", "<none>"), 
	EXECUTABLE("o", "Executable Program"), 
	STATIC_LIB("a", "Static Library"), 
	SHARED_LIB("so", "Shared Library"), 
	DLL("dll", "Unexported Shared Library");

	private OutputKind(String key, String displayName) {
		this.key = key;
		this.displayName = displayName;
	}

	@Override
	public Kind variantKind() {
		return Kind.ARTIFACT;
	}

	public String key() {
		return key;
	}

	public String variantKey() {
		return key;
	}

	public String displayName() {
		return displayName;
	}

	@Override
	public boolean isNull() {
		return this == NULL;
	}

	@Override
	public OutputKind[] otherValues() {
		return IEnumerator.Util.otherValues(this);
	}

	public static OutputKind forKey(String key) {
		return IEnumerator.Util.valueForKey(OutputKind.class, key);
	}

	/**
	 * Returns the output kinds corresponding to a comma-separated list of artifact extensions.
	 * 
	 * @param artifactExtension the extension
	 * 
	 * @return the output kinds
	 */
	public static Iterable<OutputKind> forArtifactExtension(String artifactExtension) {
		Iterable<OutputKind> result;
		// A string with no comma becomes a one-element set, so "" yields EXECUTABLE; otherwise the
		// parts are mapped lazily, so "a,so" yields STATIC_LIB and then SHARED_LIB. String.split
		// drops trailing empty parts, so "a," yields only STATIC_LIB.
		if (artifactExtension.indexOf(',') < 0) {
			result = Collections.singleton(ARTIFACT_EXTENSION_FUNCTION.apply(artifactExtension));
		} else {
			result = Iterables.transform(Arrays.asList(artifactExtension.split(",")),
					ARTIFACT_EXTENSION_FUNCTION);
		}

		return result;
	}

	/**
	 * Shows the display name, so "so" prints as "Shared Library".
	 */
	@Override
	public String toString() {
		return displayName();
	}

	private final String key;
	private final String displayName;

	private static final Function<String, OutputKind> ARTIFACT_EXTENSION_FUNCTION = new Function<String, OutputKind>() {
		@Override
		public OutputKind apply(String from) {
			return StringUtil.isBlank(from) ? EXECUTABLE : OutputKind.forKey(from);
		}
	};
}
