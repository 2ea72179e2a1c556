/*
 * Hands out shared Eclipse path functions: parsing a string into a Path, converting an IPath to a
 * File, and appending one IPath to another.
 */
package com.alrarix.tools.utils.collect;

import com.google.common.base.Function;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PathFunctions {

	private PathFunctions() {
		
	}
	
	/**
	 * Each field stays null until its getter first runs, which builds the function and stores it;
	 * later calls return that same instance.
	 */
	private static Function<String, IPath> fromStringFunction;
	private static Function<IPath, File> toFileFunction;
	private static BinaryFunction<IPath, IPath, IPath> appendFunction;
	
	public static Function<String, IPath> fromString() {
		if (fromStringFunction == null)
			fromStringFunction = Functions2.forConstructor(Path.class, new Class<?>[] {String.class}, String.class, Functions2.VARIABLE);
		return fromStringFunction;
	}
	
	public static Function<IPath, File> toFile() {
		if (toFileFunction == null)
			toFileFunction = new Function<IPath, File>() {
				@Override
				public File apply(IPath input) {
					return input.toFile();
				}
			};
		return toFileFunction;
	}
	
	public static BinaryFunction<IPath, IPath, IPath> append()
	{
		if (appendFunction == null)
			appendFunction = BinaryFunctions.forMethod(IPath.class, "append", new Class<?>[] {IPath.class}, IPath.class, IPath.class, IPath.class, BinaryFunctions.VARIABLE1, BinaryFunctions.VARIABLE2);
		return appendFunction;
	}
	
}
