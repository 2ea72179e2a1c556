/*
 * Provides two Guava-style functions over Eclipse IPath: one built by Functions2.forConstructor
 * from the Path class with a String parameter, and one built by BinaryFunctions.forMethod from
 * IPath's append method taking an IPath.
 */
package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PathFunctions {

	private static Function<String, IPath> fromStringFunction;
	private static BinaryFunction<IPath, IPath, IPath> appendFunction;

	private PathFunctions() {
	}

	public static Function<String, IPath> fromString() {
		// Built on the first call and kept in the static field, so later calls return that same
		// function instance.
		if (fromStringFunction == null) {
			fromStringFunction = Functions2.forConstructor(Path.class, new Class<?>[] { String.class }, String.class, Functions2.VARIABLE);
		}
		return fromStringFunction;
	}

	public static BinaryFunction<IPath, IPath, IPath> append() {
		if (appendFunction == null) {
			appendFunction = BinaryFunctions.forMethod(IPath.class, "append", new Class<?>[] { IPath.class }, IPath.class, IPath.class, IPath.class, BinaryFunctions.VARIABLE1, BinaryFunctions.VARIABLE2);
		}
		return appendFunction;
	}
}
