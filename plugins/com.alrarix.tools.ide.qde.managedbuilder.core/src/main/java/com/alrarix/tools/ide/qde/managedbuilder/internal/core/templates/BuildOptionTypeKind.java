/*
 * Describes each kind of option that a tool definition can declare: the key it is looked up by,
 * the predefined macro it feeds, how it is assigned to that macro, whether it is a list, whether
 * it is variant-specific, and where it is placed. Each constant names only the values that differ
 * from the defaults, and the shorter constructors fill in the rest by chaining down to the
 * six-argument one. forKey finds a constant by its key, and ofPlacement selects the constants that
 * share one placement.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.IEnumerator;

import java.util.Arrays;

/**
 * Identifiers for option type definitions appearing in tool definitions.
 */
public enum BuildOptionTypeKind implements IEnumerator<BuildOptionTypeKind> {
	/**
	 * The isNull value; through the (key, assignmentKind) constructor it gets OPTIONS placement,
	 * so ofPlacement(OPTIONS) also yields it.
	 */
	@NullValue
	NULL("", MacroAssignmentKind.NONE),
	// normal tool options
	GENERAL("general"), 
	/**
	 * Chains to the four-argument constructor, so it has list false, variant-specific true,
	 * DYNAMIC assignment, no macro name and MACRO_OVERRIDES placement.
	 */
	GENERAL_OVERRIDE("general-override", null, MacroAssignmentKind.DYNAMIC, PlacementKind.MACRO_OVERRIDES),
	/**
	 * Traced through the three-argument constructor, list true gives APPEND assignment,
	 * variant-specific true and OPTIONS placement; the following flag kinds resolve the same way.
	 */
	CCFLAGS("ccflags", "CCFLAGS", true),
	ASFLAGS("asflags", "ASFLAGS", true),
	ARFLAGS("arflags", "ARFLAGS", true),
	LDFLAGS("ldflags", "LDFLAGS", true),
	LIBS("libs", "LIBS", true),
	PATH("path", MacroAssignmentKind.APPEND),
	PATH_OVERRIDE("path-override", null, MacroAssignmentKind.APPEND, PlacementKind.MACRO_OVERRIDES),
	MACRO("macro"),
	// special options for other flags
	SILENT_VARIANTS("silentVariants", "EXTRA_SILENT_VARIANTS", true, false),
	EXTRA_CLEAN("extraClean", "EXTRA_CLEAN", true),
	VERBATIM("verbatim", MacroAssignmentKind.NONE),
	BUILD_STEP("buildStep", MacroAssignmentKind.DEFINE),
	MAKEFILE("makefile", PlacementKind.MAKEFILES);

	/**
	 * Section an option type is placed in; no constant is treated as null, since isNull returns
	 * false for each.
	 */
	public enum PlacementKind implements IEnumerator<PlacementKind> {
		OPTIONS("options"),
		MACRO_OVERRIDES("macro_overrides"),
		MAKEFILES("makefiles");

		PlacementKind(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}

		public String displayName() {
			return name();
		}

		@Override
		public boolean isNull() {
			return false;
		}

		@Override
		public PlacementKind[] otherValues() {
			return IEnumerator.Util.otherValues(this);
		}

		public static PlacementKind forKey(String key) {
			return IEnumerator.Util.valueForKey(PlacementKind.class, key);
		}

		private final String key;
	}

	/**
	 * Canonical constructor; every other constructor ends here, and nothing checks the arguments,
	 * so a null macro name is stored as is.
	 */
	private BuildOptionTypeKind(String key, String macroName,
			MacroAssignmentKind assignmentKind, boolean list, boolean variantSpecific, PlacementKind placement) {
		this.key = key;
		this.macroName = macroName;
		this.assignmentKind = assignmentKind;
		this.list = list;
		this.variantSpecific = variantSpecific;
		this.placement = placement;
	}

	private BuildOptionTypeKind(String key, String macroName,
			MacroAssignmentKind assignmentKind, PlacementKind placement) {
		this(key, macroName, assignmentKind, false, true, placement);
	}

	/**
	 * Derives the assignment from the list flag, APPEND for lists and DYNAMIC otherwise, and
	 * always places the option in OPTIONS.
	 */
	private BuildOptionTypeKind(String key, String macroName, boolean list, boolean variantSpecific) {
		this(key, macroName, list ? MacroAssignmentKind.APPEND : MacroAssignmentKind.DYNAMIC, list, variantSpecific, PlacementKind.OPTIONS);
	}

	private BuildOptionTypeKind(String key, String macroName, boolean list) {
		this(key, macroName, list, true); // most options are variant-specific
	}

	private BuildOptionTypeKind(String key, MacroAssignmentKind assignmentKind) {
		this(key, null, assignmentKind, PlacementKind.OPTIONS);
	}

	private BuildOptionTypeKind(String key, PlacementKind placement) {
		this(key, null, MacroAssignmentKind.NONE, placement);
	}

	private BuildOptionTypeKind(String key) {
		this(key, MacroAssignmentKind.DYNAMIC);
	}

	public String displayName() {
		return name();
	}

	@Override
	public boolean isNull() {
		return this == NULL;
	}

	public String key() {
		return key;
	}

	/**
	 * The name of the macro corresponding to this option kind in the
	 * default macro set of the system.
	 * 
	 * @return the name of the predefined macro
	 */
	public String macroName() {
		return macroName;
	}

	/**
	 * How to apply this option type to the default macro
	 * set of the system.
	 * 
	 * @return the assignment kind
	 */
	MacroAssignmentKind assignmentKind() {
		return assignmentKind;
	}

	public boolean isList() {
		return list;
	}

	public boolean isVariantSpecific() {
		return variantSpecific;
	}

	public PlacementKind placementKind() {
		return placement;
	}

	@Override
	public BuildOptionTypeKind[] otherValues() {
		return IEnumerator.Util.otherValues(this);
	}

	public static BuildOptionTypeKind forKey(String key) {
		return IEnumerator.Util.valueForKey(BuildOptionTypeKind.class, key);
	}

	/**
	 * Returns a lazy filtered view over a copy of values(), so each iteration tests the placement
	 * of every constant again.
	 */
	public static Iterable<BuildOptionTypeKind> ofPlacement(final PlacementKind placement) {
		return Iterables.filter(Arrays.asList(values()), new Predicate<BuildOptionTypeKind>() {
			@Override
			public boolean apply(BuildOptionTypeKind input) {
				return input.placementKind() == placement;
			}
		});
	}

	private final String key;
	private final String macroName;
	private final MacroAssignmentKind assignmentKind;
	private final boolean list;
	private final boolean variantSpecific;
	private final PlacementKind placement;
}
