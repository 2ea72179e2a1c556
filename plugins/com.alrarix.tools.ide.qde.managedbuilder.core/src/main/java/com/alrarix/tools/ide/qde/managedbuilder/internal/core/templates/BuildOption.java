/*
 * Holds the value of a managed-build option, or an explicit kind and string, and derives its
 * string form through the kind's transform. List values are handled by ListValued, which
 * transforms each element and joins them with the kind's joiner. resolve expands build macros
 * against an option or configuration context and falls back to the plain string. The static
 * factories give Guava functions and predicates for filtering and resolving collections of
 * options.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.StringUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.OptionContextData;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;

/**
 * A project template build option. A build option can be a single string value
 * or a list of strings, and it can be transformed into a form suitable for a
 * given build system macro.
 */
@SuppressWarnings("nls")
public class BuildOption {

	/**
	 * A shared sentinel that create(IOption) returns whenever the option yields no usable value.
	 */
	public static final BuildOption NULL = new BuildOption(BuildOptionKind.NULL);

	private final BuildOptionKind kind;
	private String stringValue;
	/**
	 * The source option, which is null for options built from a kind and a string. resolve checks
	 * it to choose between the option and configuration macro contexts.
	 */
	private final IOption option;

	private BuildOption(BuildOptionKind kind) {
		this(kind, null, null);
	}

	private BuildOption(BuildOptionKind kind, String stringValue) {
		this(kind, stringValue, null);
	}

	private BuildOption(BuildOptionKind kind, String stringValue, IOption option) {
		this.kind = kind;
		this.option = option;
		this.stringValue = stringValue;
	}

	/**
	 * Returns NULL, never null, when the kind is null-like, the string is blank, the list is
	 * empty, or the value is of any other type. A non-empty list value gets the ListValued
	 * subclass.
	 */
	public static BuildOption create(IOption option) throws BuildException {
		BuildOption result = NULL;
		BuildOptionKind kind = BuildOptionKind.forOption(option);
		if (!kind.isNull()) {
			Object value = kind.getValue(option);
			if (value instanceof String) {
				String stringValue = (String) value;
				if (!StringUtil.isBlank(stringValue)) {
					result = new BuildOption(kind, stringValue, option);
				}
			} else if (value instanceof Iterable<?>) {
				@SuppressWarnings("unchecked")
				Iterable<String> listValue = (Iterable<String>) value;
				if (!Iterables.isEmpty(listValue)) {
					result = new ListValued(kind, listValue, option);
				}
			}
		}

		return result;
	}

	public static BuildOption create(BuildOptionKind kind, String value) {
		return new BuildOption(kind, value);
	}

	public BuildOptionKind kind() {
		return this.kind;
	}
	
	public String stringValue() {
		// The raw field passes through the kind's transform on every call rather than being stored
		// transformed.
		return kind().transform().apply(this.stringValue);
	}

	public String resolve(IBuildObject context) {
		String result = stringValue();
		try {
			String resolved = null;
			// With both an option and a context, macros resolve in the option context. With only a
			// context, they resolve in the configuration context, using the parent configuration
			// for resource info. Without a context the transformed string is returned as is.
			if ((this.option != null) && (context != null)) {
				resolved = ManagedBuildManager.getBuildMacroProvider().resolveValue(result, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
						IBuildMacroProvider.CONTEXT_OPTION, new OptionContextData(this.option, context));
			} else if (context != null) {
				IConfiguration config = null;
				if (context instanceof IConfiguration) {
					config = (IConfiguration) context;
				} else if (context instanceof IResourceInfo) {
					config = ((IResourceInfo) context).getParent();
				}
				resolved = ManagedBuildManager.getBuildMacroProvider().resolveValue(result, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
						IBuildMacroProvider.CONTEXT_CONFIGURATION, config);
			}

			// A blank expansion is discarded in favour of the unresolved string, as is any macro
			// error caught below.
			if (!StringUtil.isBlank(resolved)) {
				result = resolved;
			}
		} catch (BuildMacroException e) {
			/* don't care, just use the unresolved string value */
		}

		return result;
	}

	public boolean isSet() {
		// Whether the option counts as set is decided entirely by its kind.
		return this.kind.isSet(this);
	}
	
	public String macroName() {
		String result = kind().macroName();
		// A kind without a macro name of its own falls back to the macro name of its type.
		if (result == null) {
			result = kind().type().macroName();
		}
		return result;
	}
	
	MacroAssignmentKind assignmentKind() {
		return kind().assignmentKind();
	}
	
	/*
	 * Object API
	 */

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.kind == null) ? 0 : this.kind.hashCode());
		result = prime * result + ((this.stringValue == null) ? 0 : this.stringValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BuildOption other = (BuildOption) obj;
		if (kind() != other.kind()) {
			return false;
		}
		// Transformed values are compared, so two options whose different raw strings transform to
		// the same text are equal.
		if (!Objects.equal(stringValue(), other.stringValue())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return String.format("%s: %s", kind(), stringValue()); //$NON-NLS-1$
	}
	
	/*
	 * Static methods
	 */

	public static Function<BuildOption,String> resolveFunction(final IBuildObject context) {
		return new Function<BuildOption,String>() {
			@Override
			public String apply(BuildOption from) {
				return from.resolve(context);
			}
		};
	}
	
	public static Predicate<BuildOption> ofType(final BuildOptionTypeKind type) {
		return new Predicate<BuildOption>() {
			@Override
			public boolean apply(BuildOption input) {
				// A null element never matches any type.
				return (input == null) ? false : input.kind().type() == type;
			}
		};
	}
	
	public static Predicate<BuildOption> variantSpecific() {
		return new Predicate<BuildOption>() {
			@Override
			public boolean apply(BuildOption input) {
				return input.kind().type().isVariantSpecific();
			}
		};
	}
	
	/*
	 * Inner classes
	 */

	/**
	 * The ListValued variant is for list-valued build options, whose string
	 * value is the joined list of transformed elements.
	 */
	private static class ListValued extends BuildOption {

		/**
		 * An immutable copy of the list taken at construction; a null list becomes empty.
		 */
		private final List<String> listValue;

		private ListValued(BuildOptionKind kind) {
			this(kind, null, null);
		}
		
		
		private ListValued(BuildOptionKind kind, String stringValue) {
			this(kind, null, null);
		}
		
		private ListValued(BuildOptionKind kind, Iterable<String> listValue, IOption option) {
			// The plain string field stays null here because stringValue is overridden to build
			// its result from the list.
			super(kind, null, option);
			
			this.listValue = (listValue == null)
				? Collections.<String>emptyList()
				: ImmutableList.copyOf(listValue);
		}

		@Override
		public String stringValue() {
			// Each element goes through the kind's transform before joining. For example, with a
			// joiner of " " and a transform that returns its input, ["-g", "-O2"] gives "-g -O2".
			return kind().joiner().join(Iterables.transform(this.listValue, kind().transform()));
		}

	}

}
