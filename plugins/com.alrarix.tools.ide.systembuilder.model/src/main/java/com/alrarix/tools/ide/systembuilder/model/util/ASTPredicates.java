package com.alrarix.tools.ide.systembuilder.model.util;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.PathResolver;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import java.util.EnumSet;
import java.util.Set;

/**
 * Some useful predicate objects for the SystemBuilder modeling domain.
 */
public class ASTPredicates {
	private ASTPredicates() {
		// cannot instantiate
	}

	
	/**
	 * Each of these is built on the first request and then shared by all callers. None of the
	 * predicates keeps per-call state.
	 */
	private static Predicate<File> isFile;
	private static Predicate<File> isBinary;
	private static Predicate<File> sourcePathIsDir;
	private static Predicate<File> sourcePathIsNotDir;
	private static Predicate<File> targetPathIsDir;
	private static Predicate<File> targetPathIsNotDir;
	private static Predicate<File> isBootScript;

	
	/**
	 * Creates a predicate that tests whether a {@link File} has one of several possible types.
	 * This predicate does <em>not</em> check whether a file is a binary type.
	 * @param kinds
	 * @return a predicate that may or may not be true for a File in the model; never returns {@code null}
	 * @exception IllegalArgumentException if the set of type kinds is empty
	 */
	public static Predicate<File> fileIsA(TypeKind kind1, TypeKind... kinds) {
		// EnumSet.of(first, rest) forces at least one kind, so this overload can never hit the
		// empty-set check. A null kind throws NullPointerException.
		return fileIsA(EnumSet.of(kind1, kinds));
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File} has one of several possible types.
	 * This predicate does <em>not</em> check whether a file is a binary type.
	 * @param kinds
	 * @return a predicate that may or may not be true for a File in the model; never returns {@code null}
	 * @exception IllegalArgumentException if the set of type kinds is empty
	 */
	public static Predicate<File> fileIsA(final Set<TypeKind> kinds) {
		// Every File has a type, so an empty set would build a predicate that matches nothing. It
		// is rejected up front.
		if (kinds.isEmpty())
			throw new IllegalArgumentException("Files always have a type kind; cannot filter for files that do not.");
		
		// The caller's set is captured as is, not copied. Later changes to that set change what
		// the predicate matches.
		return new Predicate<File>() {
			public boolean apply(File input) {
				return kinds.contains(input.getType());
			}
		};
	}
	
	/**
	 * Creates a predicate that tests whether a file is a {@link TypeKind#FILE} and not some
	 * special file.
	 */
	public static Predicate<File> isFile() {
		if (isFile == null)
			isFile = fileIsA(EnumSet.of(TypeKind.FILE));
		
		return isFile;
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s binary state has one of several possible kinds.
	 * @param kinds
	 * @return a predicate that may or may not be true for a File in the model; never returns {@code null}
	 * @exception IllegalArgumentException if the set of binary kinds is empty
	 */
	public static Predicate<File> binaryIsA(BinaryKind kind1, BinaryKind... kinds) {
		return binaryIsA(EnumSet.of(kind1, kinds));
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s binary state has one of several possible kinds.
	 * @param kinds
	 * @return a predicate that may or may not be true for a File in the model; never returns {@code null}
	 * @exception IllegalArgumentException if the set of binary kinds is empty
	 */
	public static Predicate<File> binaryIsA(final Set<BinaryKind> kinds) {
		if (kinds.isEmpty())
			throw new IllegalArgumentException("Files always have a binary kind; cannot filter for files that do not.");
		
		return new Predicate<File>() {
			public boolean apply(File input) {
				return kinds.contains(input.getBinary());
			}
		};
	}
	
	/** Creates a predicate that tests whether a {@link File}'s binary state is not {@link BinaryKind#NONE}.
	 * A file with a non-NONE kind is more than a simple file.
	 */
	public static Predicate<File> isBinary() {
		if (isBinary == null)
			isBinary = binaryIsA(EnumSet.complementOf(EnumSet.of(BinaryKind.NONE)));
		
		return isBinary;
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s <em>source path</em> refers to a directory (directory
	 * in this usage includes referring to a host directory through the path resolver if one is available).
	 * If a File has no source path it will be filtered out.
	 * @return a predicate that never returns {@code null}
	 */
	public static Predicate<File> sourcePathIsDirectory() {
		if (sourcePathIsDir == null) {
			sourcePathIsDir = new Predicate<File>() {
				public boolean apply(File input) {
					Path  source = input.getSourcePath();
					// A missing source path never counts as a directory. The path's own form is
					// checked first, and the resolver is consulted only when that says no.
					return source == null ? false :
						source.isDirectory() || pathResolvesToHostDirectory(input, source);
				}
			};
		}
		
		return sourcePathIsDir;
	}
	
	/** Does the path exist as a host directory when resolved by the {@link PathResolver}, if any.
	 * @param context
	 * @param path
	 * @return {@code true} if the path resolves to a host directory; {@code false} otherwise
	 */
	static boolean pathResolvesToHostDirectory(File context, Path path) {
		// Stays false when the file has no model, when no PathResolver adapter is registered, or
		// when resolution yields null.
		boolean result = false;
		// try to resolve and see if the path is a directory
		final SystemModel model = context.getModel();
		final PathResolver resolver = model == null ? null : 
			EcoreUtil2.getRegisteredAdapter(model, PathResolver.class);
		if (resolver != null) {
			// There is a path resolver; try for directory
			Path resolved = resolver.resolve(path, context);
			result = resolved != null && resolved.directoryExists();
		}
		
		return result;
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s <em>source path</em> refers to a file (not a directory).
	 * If a File has no source path it will be matched (a File can have only a target path). If the source path
	 * resolves to a host directory, then this predicate will <em>not</em> apply.
	 * @return a predicate that... never returns {@code null}
	 */
	public static Predicate<File> sourcePathIsNotDirectory() {
		if (sourcePathIsNotDir == null) {
			sourcePathIsNotDir = new Predicate<File>() {
				public boolean apply(File input) {
					Path  source = input.getSourcePath();
					// This is the exact complement of sourcePathIsDirectory for every input. A
					// null source gives false there and true here, and otherwise !(A || B) equals
					// !A && !B.
					return source == null ? true :
						!source.isDirectory() && !pathResolvesToHostDirectory(input, source);
				}
			};
		}
		
		return sourcePathIsNotDir;
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s <em>target path</em> refers to a directory.
	 * @return a predicate that never returns {@code null}
	 */
	public static Predicate<File> targetPathIsDirectory() {
		if (targetPathIsDir == null) {
			targetPathIsDir = new Predicate<File>() {
				public boolean apply(File input) {
					// A DIR entry is a directory whatever its target path says. Any other type
					// with no target path is not.
					return input.getType() == TypeKind.DIR ? true :
						input.getTargetPath() == null ? false : input.getTargetPath().isDirectory();
				}
			};
		}
		
		return targetPathIsDir;
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s <em>target path</em> refers to a file (not a directory).
	 * @return a predicate that never returns {@code null}
	 */
	public static Predicate<File> targetPathIsNotDirectory() {
		if (targetPathIsNotDir == null) {
			targetPathIsNotDir = new Predicate<File>() {
				public boolean apply(File input) {
					// This is the exact complement of targetPathIsDirectory for every input,
					// including a DIR type and a null target path.
					return input.getType() == TypeKind.DIR ? false :
						input.getTargetPath() == null ? true : !input.getTargetPath().isDirectory();
				}
			};
		}
		
		return targetPathIsNotDir;
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File}'s <em>source path</em> equals a given path.
	 * @param path the path against which a File's source path will be compared
	 * @return a predicate that never returns {@code null}
	 */
	public static Predicate<File> sourcePath(final Path path) {
		return new Predicate<File>() {
			public boolean apply(File input) {
				// equals is called on the given path, so a null path fails only when the predicate
				// is applied, not when it is built. A File without a source path never matches.
				return path.equals(input.getSourcePath());
			}
		};
	}
	
	/**
	 * Creates a predicate that tests whether a {@link File} is a script, i.e., its type is {@link TypeKind#FILE}
	 * and it has a {@link File#isScript() script} attribute of {@code true}. That is, the script bit must be set 
	 * not just some file with the executable bit set.
	 * @return a predicate that never returns {@code null}
	 */
	public static Predicate<File> isBootScript() {
		if (isBootScript == null) {
			isBootScript = new Predicate<File>() {
				public boolean apply(File input) {
					// Both conditions are required. The script flag on a DIR, LINK or FIFO entry
					// does not count.
					if (input.getType() == TypeKind.FILE && input.isScript())
						return true;
					
					return false;
				}
			};
		}
		
		return isBootScript;
	}

}
