package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * A utility for finding System Builder files in an Eclipse project, in
 * whatever context is convenient for the calling code.
 * <p>
 * I support fluent-like construction of the finder in order to avoid
 * the redundancy
 * in searching and filter inputs, in favour of swiftly constructing successive
 * refinements of a search.  Each refinement method returns a new instance, leaving
 * the instance on which it was invoked unchanged.
 * </p>
 */
public class SystemBuilderFileFinder<T>
	implements IResourceProxyVisitor, Predicate<IFile> {
	
	private static final Set<String> MAKEFILE_NAMES = Sets.newHashSet("Makefile", "makefile");
	private static final Set<String> MAKEFILE_EXTS = Sets.newHashSet("mk", "dnm", "make");
	
	private static final Set<String> BUILD_FILE_NAMES = Collections.singleton("build");
	private static final Set<String> BUILD_FILE_EXTS = Sets.newHashSet("build", "mkifs", "mkefs", "mketfs");
	
	/**
	 * Shared by every caller of getInstance(). Refinements return copies, so its filters never
	 * change, but its result list is refilled by each find().
	 */
	private static final SystemBuilderFileFinder<IFile> FILES_INSTANCE = 
		newInstance(Functions.<IFile>identity());

	private Set<IFile> excludedFiles;
	private IContentType[] contentTypeFilters;
	private Set<Predicate<? super IFile>> fileFilters;
	
	// Cached from fileFilters, content types, and excluded files
	private Predicate<IFile> delegate;
	
	private int limit = 0;

	private final Function<? super IFile, ? extends T> transform;
	private final List<T> result = Lists.newArrayList();
	
	/**
	 * Initializes me with a transformation to apply to the files that I find.
	 * 
	 * @param transform transformation to be applied to each file found
	 */
	private SystemBuilderFileFinder(Function<? super IFile, ? extends T> transform) {
		super();
		
		// By default both image makefiles and build files, including their subtypes, are selected.
		this.transform = transform;
		// I am by default looking for both Image Makefiles and Build Files
		this.contentTypeFilters = new IContentType[] {SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE,
				SystemBuilderNature.BUILDFILE_CONTENT_TYPE};
	}
	
	/**
	 * Initializes me from another instance.  Used to implement the "mutation"
	 * methods of my instances.
	 * 
	 * @param toCopy an instance to copy
	 */
	private SystemBuilderFileFinder(SystemBuilderFileFinder<T> toCopy) {
		super();
		
		this.transform = toCopy.transform;
		// Each instance gets its own copies of the sets and the array, so a refinement can add to
		// them without changing the instance it was made from. The cached delegate and the result
		// list are not copied.
		this.excludedFiles = (toCopy.excludedFiles == null) ? null : Sets.newHashSet(toCopy.excludedFiles);
		this.contentTypeFilters = toCopy.contentTypeFilters.clone();
		this.fileFilters = (toCopy.fileFilters == null) ? null : Sets.newHashSet(toCopy.fileFilters);
		this.limit = toCopy.limit;
	}

	/**
	 * Obtains an instance that finds System Builder files (<code>.build</code>,
	 * <code>.mk</code>, etc.).
	 * 
	 * @return the shared file finder
	 */
	public static SystemBuilderFileFinder<IFile> getInstance() {
		return FILES_INSTANCE;
	}

	/**
	 * Obtains an instance that finds resources in Eclipse projects that match System
	 * Builder file content types (<code>.build</code>, <code>.mk</code>, etc.)
	 * and transforms them to some other type.
	 * 
	 * @param transform transformation to be applied to each System Builder file
	 *    found in my results
	 * @return a new file finder
	 */
	public static <T> SystemBuilderFileFinder<T> newInstance(
			Function<? super IFile, ? extends T> transform) {
		return new SystemBuilderFileFinder<T>(transform);
	}
	
	/**
	 * Obtains a new instance specifying a single file to be excluded from my result.
	 * 
	 * @param excluded a file to exclude
	 * @return a new instance
	 */
	public SystemBuilderFileFinder<T> excluding(IFile excluded) {
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		
		// The first exclusion is stored as a singleton. A later call copies it into a new HashSet
		// before adding.
		if (result.excludedFiles == null) {
			result.excludedFiles = Collections.singleton(excluded);
		} else if (result.excludedFiles.size() == 1) {
			result.excludedFiles = Sets.newHashSet(result.excludedFiles);
			result.excludedFiles.add(excluded);
		} else {
			result.excludedFiles.add(excluded);
		}
		
		return result;
	}
	
	/**
	 * Obtains a new instance specifying files to be excluded from
	 * my result.
	 * 
	 * @param exc1 a file to exclude
	 * @param exc2 another file to exclude
	 * @param more more files to exclude
	 * @return a new instance
	 */
	public SystemBuilderFileFinder<T> excluding(IFile exc1, IFile exc2, IFile... more) {
		return excluding(Lists.asList(exc1, exc2, more));
	}
	
	/**
	 * Obtains a new instance specifying files to be excluded from
	 * my result.
	 * 
	 * @param excluded the files to exclude
	 * @return a new instance
	 */
	public SystemBuilderFileFinder<T> excluding(Iterable<? extends IFile> excluded) {
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);

		if (result.excludedFiles == null) {
			result.excludedFiles = Sets.newHashSet(excluded);
		} else if (result.excludedFiles.size() == 1) {
			this.excludedFiles = Sets.newHashSet(result.excludedFiles);
			Iterables.addAll(result.excludedFiles, excluded);
		} else {
			Iterables.addAll(result.excludedFiles, excluded);
		}

		return result;
	}
	
	/**
	 * Obtains a new instance injecting a filter on selection
	 * of System Builder files.
	 * 
	 * @return a new instance
	 */
	public SystemBuilderFileFinder<T> filter(Predicate<? super IFile> filter) {
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		
		// Repeated filters collapse, because they are kept in a set.
		if (result.fileFilters == null) {
			result.fileFilters = Collections.<Predicate<? super IFile>>singleton(filter);
		} else if (result.fileFilters.size() == 1) {
			result.fileFilters = Sets.newHashSet(result.fileFilters);
			result.fileFilters.add(filter);
		} else {
			result.fileFilters.add(filter);
		}
		
		return result;
	}
	
	/**
	 * Obtains a new instance injecting a filter on selection
	 * of System Builder files.
	 * 
	 * @return a new instance
	 */
	public SystemBuilderFileFinder<T> filter(
			Predicate<? super IFile> filter1, 
			Predicate<? super IFile> filter2,			
			Predicate<? super IFile>... more) {
		return filter(Lists.asList(filter1, filter2, more));
	}
	
	/**
	 * Obtains a new instance injecting a filter on selection
	 * of System Builder files.
	 * 
	 * @param filters an iterable over filters to <em>add</em> to my
	 *    current selection (or not, if they are already included)
	 *    
	 * @return a new instance
	 */
	public SystemBuilderFileFinder<T> filter(
			Iterable<? extends Predicate<? super IFile>> filters) {
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		
		if (result.fileFilters == null) {
			result.fileFilters = Sets.newHashSet(filters);
		} else if (result.fileFilters.size() == 1) {
			this.fileFilters = Sets.newHashSet(result.fileFilters);
			Iterables.addAll(result.fileFilters, filters);
		} else {
			Iterables.addAll(result.fileFilters, filters);
		}
		
		return result;
	}
	
	/**
	 * Obtains an instance that excludes files with a {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE}
	 * that are contained in BSP output folders.
	 * 
	 * @return an instance configured as described above
	 */
	public SystemBuilderFileFinder<T> notBuildFileInBSPOutputFolder() {
		// Drops a file only when it is both in a BSP output folder and of a build-file content
		// type. Image makefiles in those folders, and build files elsewhere, are kept.
		return filter(Predicates.not(
				Predicates.and(
						BSPProjectRegistry.getInstance().isInBSPOutputFolder(),
						new Predicate<IFile>() {
							public boolean apply(IFile input) {
								IContentType type = getContentType(input);
								
								if ((type != null) && type.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)) {
									return true;
								}
								
								return false;
							}}
						)));
	}
	
	/**
	 * Checks that a content type is either an image makefile or a build file (or a subtype thereof).
	 * As a reminder for clients, that's what I am for.
	 * 
	 * @param contentType the content type to check
	 * 
	 * @exception IllegalArgumentException on non-System Builder content types
	 */
	private void checkContentType(IContentType contentType) {
		// The content type must not be null, because isKindOf() is called on it directly. Subtypes
		// of either System Builder type are accepted.
		if (!(contentType.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)
				|| contentType.isKindOf(SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE))) {
			throw new IllegalArgumentException("Not a System Builder content type: " + contentType.getId());
		}
	}

	/**
	 * Obtains a new instance restricting the selection of files to those having
	 * certain content type(s).  Allows targeting of images only, buildfiles only,
	 * or both, etc.
	 * 
	 * @param wanted1 a content type for files to be selected
	 * @param wanted2 another content type for files to be selected
	 * @param more more content types for files to be selected
	 *
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException if any of the content types is not either
	 *    {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}
	 *    or {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} or a subtype of
	 *    either
	 */
	public SystemBuilderFileFinder<T> matching(IContentType wanted1, IContentType wanted2, IContentType... more) {
		 return matching(Lists.asList(wanted1, wanted2, more));
	}
	
	/**
	 * Obtains a new instance restricting the selection of files to those having
	 * certain content type(s).  Allows targeting of images only, buildfiles only,
	 * or both, etc.
	 * 
	 * @param wanted a content type for files to be selected
	 *
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException if {@code wanted} is not either
	 *    {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}
	 *    or {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} or a subtype of
	 *    either
	 */
	public SystemBuilderFileFinder<T> matching(IContentType wanted) {
		// A single wanted type needs no reduction of redundant types
		checkContentType(wanted);
		
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		// The list is a copy, so editing it leaves the source instance's array untouched.
		List<IContentType> list = Lists.newArrayList(result.contentTypeFilters);
		
		// A type already in the list leaves the list unchanged. Otherwise any current filter that
		// is a supertype or subtype of the wanted type is replaced by it. For example, with the
		// defaults [IMAGE_MAKEFILE, BUILDFILE] and a subtype S of BUILDFILE, the result is
		// [IMAGE_MAKEFILE, S].
		if (!list.contains(wanted)) {	
			for (Iterator<IContentType> iter = list.iterator(); iter.hasNext();) {
				IContentType next = iter.next();
				if (next.isKindOf(wanted) || wanted.isKindOf(next)) {
					iter.remove();
				}
			}
			
			list.add(wanted);
		}
		
		result.contentTypeFilters = Iterables.toArray(list, IContentType.class);
		
		return result;
	}
	
	/**
	 * Reduces the given content types to those that are not subtypes of
	 * another of the given types.
	 */
	private Set<IContentType> nonRedundantTypes(Iterable<? extends IContentType> wanted) {
		Set<IContentType> result = Sets.newLinkedHashSet(wanted);
		
		boolean repeat;
		do {
			repeat = false;
			outer:
			for (IContentType superType : result) {
				for (IContentType subType : result) {
					// Removing from the set while iterating over it would break the iteration. So
					// each pass removes one subtype, leaves both loops, and starts again until a
					// pass removes nothing. Insertion order of the surviving types is kept.
					if (!superType.equals(subType) && subType.isKindOf(superType)) {
						result.remove(subType);
						repeat = true;
						break outer;
					}
				}
			}
		} while (repeat);
		
		return result;
	}
	
	/**
	 * Obtains a new instance restricting the selection of files to those having
	 * certain content type(s).  Allows targeting of images only, buildfiles only,
	 * or both, etc.
	 * 
	 * @param wanted an iterable over content types for files to be selected
	 *
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException if any of the content types is not either
	 *    {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}
	 *    or {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} or a subtype of
	 *    either
	 */
	public SystemBuilderFileFinder<T> matching(Iterable<? extends IContentType> wanted) {
		// Check all of the iterable up front
		for (IContentType next : wanted) {
			checkContentType(next);
		}
		
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		List<IContentType> list = Lists.newArrayList(result.contentTypeFilters);
		
		// Only the most general of the wanted types are merged in, because nonRedundantTypes()
		// drops any type that is a subtype of another wanted type.
		for (IContentType wantedType : nonRedundantTypes(wanted)) {
			if (!list.contains(wantedType)) {	
				for (Iterator<IContentType> iter = list.iterator(); iter.hasNext();) {
					IContentType next = iter.next();
					if (next.isKindOf(wantedType) || wantedType.isKindOf(next)) {
						iter.remove();
					}
				}
				
				list.add(wantedType);
			}
		}
		
		result.contentTypeFilters = Iterables.toArray(list, IContentType.class);
		
		return result;
	}
	
	/**
	 * Obtains a new instance restricting the selection of files to those <em>not</em> having
	 * certain content type(s).  Allows targeting of images only, buildfiles only,
	 * or both, etc.
	 * <p>
	 * Unlike the <em>positive</em> case ({@link #matching(IContentType)}), if multiple
	 * negative types are given in one call to this method, then they are treated as a
	 * <em>conjunction</em> in selection criteria.  For example:
	 * </p>
	 * <pre>
	 * SystemBuilderFileFinder.getInstance().notMatching(type1, type2)
	 * </pre>
	 * <p>
	 * selects a given file only if it is neither
	 * of {@code type1} nor of {@code type2}.  If one of the types is a subtype of 
	 * {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} and the other is a subtype of
	 * {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}, then nothing will match
	 * the negative criteria, because a given build file or image makefile is either
	 * one or the other.
	 * </p>
	 * 
	 * @param wanted1 a content type for files <em>not</em> to be selected
	 * @param wanted2 another content type for files <em>not</em> to be selected
	 * @param more more content types for files <em>not</em> to be selected
	 *
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException if any of the content types is not either
	 *    {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}
	 *    or {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} or a subtype of
	 *    either
	 */
	public SystemBuilderFileFinder<T> notMatching(IContentType wanted1, IContentType wanted2, IContentType... more) {
		return notMatching(Lists.asList(wanted1, wanted2, more));
	}
	
	/**
	 * Obtains a new instance restricting the selection of files to those <em>not</em>
	 * having certain content type.  Allows targeting of images only, buildfiles only,
	 * or both, etc.
	 * 
	 * @param unwanted a content type for files <em>not</em> to be selected
	 *
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException if {@code unwanted} is not either
	 *    {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}
	 *    or {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} or a subtype of
	 *    either
	 */
	public SystemBuilderFileFinder<T> notMatching(IContentType unwanted) {
		checkContentType(unwanted);
		
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		List<IContentType> list = Lists.newArrayList(result.contentTypeFilters);
		
		// Removes the type itself and every current filter that is a kind of it. For example, the
		// defaults followed by notMatching(BUILDFILE) leave [IMAGE_MAKEFILE]. If every filter is
		// removed, the empty array matches no file at all.
		list.remove(unwanted);
		for (Iterator<IContentType> iter = list.iterator(); iter.hasNext();) {
			IContentType curType = iter.next();
			
			if ((curType == null) || curType.isKindOf(unwanted)) {
				iter.remove();
			}
		}
		
		result.contentTypeFilters = Iterables.toArray(list, IContentType.class);
		
		return result;
	}

	/**
	 * Obtains a new instance restricting the selection of files to those <em>not</em> having
	 * certain content type(s).  Allows targeting of images only, buildfiles only,
	 * or both, etc.
	 * <p>
	 * Unlike the <em>positive</em> case ({@link #matching(IContentType)}), if multiple
	 * negative types are given in one call to this method, then they are treated as a
	 * <em>conjunction</em> in selection criteria.  For example:
	 * </p>
	 * <pre>
	 * SystemBuilderFileFinder.getInstance().notMatching(type1, type2)
	 * </pre>
	 * <p>
	 * selects a given file only if it is neither
	 * of {@code type1} nor of {@code type2}.  If one of the types is a subtype of 
	 * {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} and the other is a subtype of
	 * {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}, then nothing will match
	 * the negative criteria, because a given build file or image makefile is either
	 * one or the other.
	 * </p>
	 * 
	 * @param wanted an iterable over content types for files <em>not</em> to be selected
	 *
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException if any of the content types is not either
	 *    {@link SystemBuilderNature#IMAGE_MAKEFILE_CONTENT_TYPE}
	 *    or {@link SystemBuilderNature#BUILDFILE_CONTENT_TYPE} or a subtype of
	 *    either
	 */
	public SystemBuilderFileFinder<T> notMatching(Iterable<? extends IContentType> wanted) {
		// Check all of the iterable up front
		for (IContentType next : wanted) {
			checkContentType(next);
		}

		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		List<IContentType> list = Lists.newArrayList(result.contentTypeFilters);
		
		// Removing a supertype here also removes its subtypes, so the redundant subtypes dropped
		// by nonRedundantTypes() need no pass of their own.
		for (IContentType unwantedType : nonRedundantTypes(wanted)) {
			list.remove(unwantedType);
			for (Iterator<IContentType> iter = list.iterator(); iter.hasNext();) {
				if (iter.next().isKindOf(unwantedType)) {
					iter.remove();
				}
			}
		}
		
		result.contentTypeFilters = Iterables.toArray(list, IContentType.class);
		
		return result;
	}

	/**
	 * Obtains a new instance that returns no more than the given <code>limit</code>
	 * number of System Builder files.
	 * 
	 * @param limit the number of files to allow
	 * @return a new instance
	 * 
	 * @exception IllegalArgumentException on negative <code>limit</code>
	 */
	public SystemBuilderFileFinder<T> limit(int limit) {
		// Zero is accepted and means no limit.
		if (limit < 0) {
			throw new IllegalArgumentException("Negative limit");
		}
		
		SystemBuilderFileFinder<T> result = new SystemBuilderFileFinder<T>(this);
		result.limit = limit;
		return result;
	}
	
	/**
	 * Searches an Eclipse folder for System Builder files, returning an iterable over
	 * them.
	 * 
	 * @param container the folder to search
	 * @return all System Builder files contained in the given folder and subfolders,
	 *    subject to my filters
	 */
	public Iterable<T> find(IContainer container) {
		// The returned iterable is this instance's own result list, so the next find() on the same
		// instance clears it.
		clearResult();
		
		try {
			// Member flags of 0 visit the default set of members. A CoreException is logged rather
			// than thrown, so the caller still gets whatever was gathered before the failure.
			container.accept(this, 0);
		} catch (CoreException e) {
			CorePlugin.log(CorePlugin.error("Error searching container for system builder files: " + container.getFullPath(), e));
		}
		
		return getResult();
	}
	
	/** I am an {@link IResourceProxyVisitor} to search a folder for System Builder files. */
	public boolean visit(IResourceProxy proxy) throws CoreException {
		switch (proxy.getType()) {
		case IResource.FILE:
			if (!isPossibleFilename(proxy.getName())) {
				return false;
			}
			
			// File resource requisition is expensive, so I do that after the filename
			// check above
			IFile file = (IFile) proxy.requestResource();
			if (((limit == 0) || (result.size() < limit)) && this.apply(file)) {
				// It's one we'd like to hear about
				result.add(transform.apply(file));
			}
			
			// Files cannot have children, so return now
			return false;
		default:
			// A container, whose children may be searched
			break;
		}
		
		// If we have a limit and we've reached it, stop searching
		return (limit == 0) || (result.size() < limit);
	}
	
	private void clearResult() {
		result.clear();
	}
	
	/** Obtains an iterable over the System Builder files found by my searches. */
	public Iterable<T> getResult() {
		return result;
	}
	
	/** I am also a {@link Predicate}, for filtering files while searching. */
	public boolean apply(IFile input) {
		// The delegate is built once, from the filters as they are at the first call. The copy
		// constructor never copies it, so each refined instance builds its own from its own
		// filters.
		if (delegate == null) {
			delegate = createDelegate();
		}
		
		return delegate.apply(input);
	}
	
	private Predicate<IFile> createDelegate() {
		List<Predicate<? super IFile>> predicates = Lists.newArrayList();
		
		Predicate<? super IFile> byFiles = filterByFiles();
		if (byFiles != null) {
			predicates.add(byFiles);
		}
		
		if (fileFilters != null) {
			predicates.addAll(fileFilters);
		}
		
		Predicate<? super IFile> byContent = filterByContentTypes();
		if (byContent != null) {
			predicates.add(byContent);
		}
		
		Predicate<IFile> result;
		
		// Predicates.alwaysFalse() returns the same constant each time, so this contains() check
		// finds the one added by filterByContentTypes() and skips the other predicates. With no
		// predicates at all, every file passes.
		if (predicates.contains(Predicates.alwaysFalse())) {
			result = Predicates.alwaysFalse();
		} else if (predicates.isEmpty()) {
			result = Predicates.alwaysTrue();
		} else {
			// Predicates.and tests its predicates in list order and stops at the first false.
			// Exclusions and client filters therefore run before the content-type check, which
			// needs a content description.
			result = Predicates.and(predicates);
		}
		
		return result;
	}

	/**
	 * Determines whether a file name is a plausible System Builder file name,
	 * so as to warrant a more expensive checking of the file by content type.
	 * For now, I only recognize build files and image makefiles.
	 * 
	 * @param name a file name to check
	 * 
	 * @return whether it's a possible System Builder file name
	 */
	boolean isPossibleFilename(String name) {
		// Exactly the build filenames (and minimally-different names) for our
		// content types, which are intended to help me avoid an IFile.getContentDescription()
		// which can be expensive to the point of crappiness
		if (isPossibleBuildFileName(name) || isPossibleMakefileName(name)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Checks whether a filename is a possible image makefile name.
	 * 
	 * @param name a filename to check whether it <em>might</em> be that of an image makefile
	 * @return whether the name is a possible image makefile name
	 */
	private boolean isPossibleMakefileName(String name) {
		// The bare names are matched exactly and case-sensitively, so only "Makefile" and
		// "makefile" qualify.
		boolean result = MAKEFILE_NAMES.contains(name);
		if (result == false) {
			int dot = name.lastIndexOf('.');
			
			// dot > 0 means a leading dot is not treated as an extension separator. For example,
			// "image.mk" gives "mk" and matches, while ".mk" does not.
			if (dot > 0) {
				String ext = name.substring(dot + 1);
				result = MAKEFILE_EXTS.contains(ext);
			}
		}
		
		return result;
	}
	
	/**
	 * Checks whether a filename is a possible build file name.
	 * 
	 * @param name a filename to check whether it <em>might</em> be that of an build file
	 * @return whether the name is a possible build file name
	 */
	private boolean isPossibleBuildFileName(String name) {
		boolean result = BUILD_FILE_NAMES.contains(name);
		if (result == false) {
			int dot = name.lastIndexOf('.');
			
			if (dot > 0) {
				String ext = name.substring(dot + 1);
				result = BUILD_FILE_EXTS.contains(ext);
			}
		}
		
		return result;
	}
	
	private Predicate<IFile> filterByFiles() {
		// A null return means no exclusions, and createDelegate() then adds no predicate for them.
		return (excludedFiles == null) ? null : new Predicate<IFile>() {
			public boolean apply(IFile input) {
				return !excludedFiles.contains(input);
			}};
	}
	
	private Predicate<IFile> filterByContentTypes() {
		// A file matches when its content type is a kind of any filter type, so the filters act as
		// a disjunction. A file with no resolvable content type never matches, and neither does
		// any file when the array is empty.
		return (contentTypeFilters == null) ? Predicates.alwaysFalse() : new Predicate<IFile>() {
			public boolean apply(IFile input) {
				boolean result = false;
				
				IContentType type = getContentType(input);
				if (type != null) {
					for (IContentType next : contentTypeFilters) {
						if (type.isKindOf(next)) {
							result = true;
							break;
						}
					}
				}
				
				return result;
			}};
	}
	
	private IContentType getContentType(IFile file) {
		// Stays null when there is no content description or the lookup fails. Callers then treat
		// the file as not matching.
		IContentType result = null;
		
		try {
			IContentDescription desc = file.getContentDescription();
			if (desc != null) {
				result = desc.getContentType();
			}
		} catch (CoreException e) {
			// When the file is out of sync with the local file system, the content type is
			// resolved from the file name alone, without reading the contents.
			if (e.getStatus().getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
				// The file is not in sync with the local file system,
				// so resolve the content type from the file name
				result = Platform.getContentTypeManager().findContentTypeFor(file.getName());
			} else {
				CorePlugin.log(CorePlugin.error("Failed to determine whether file is an image makefile or a build file.", e));
			}
		}
		
		return result;
	}
}
