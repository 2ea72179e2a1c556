package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * Default implementation of {@link PathResolver}.
 */
public class BasicPathResolver extends AdapterImpl implements PathResolver {

	/**
	 * Appends a path.
	 */
	private static class AppendPath implements Function<Path, Path> {

		private final Path path;
		private final Path relative;
		private final Path currentDir;

		AppendPath(Path path, Path currentDir) {
			this.path = path;
			// The relative form is computed once and appended under every search directory, so an
			// absolute path is also looked up inside each one.
			this.relative = path.makeRelative();
			this.currentDir = currentDir;
		}

		@Override
		public Path apply(Path from) {
			// A '.' search entry stands for the current directory, which only makes sense for a
			// relative path.
			if (Path.DOT.equals(from)) {
				if (path.isRelative()) {
					from = currentDir;
				} else {
					/* the base is '.' and the path is absolute */
					return null;
				}
			}
			return from.makeDirectory().resolve(relative);
		}

	}

	/**
	 * Predicate to check existence of the path
	 */
	private static class PathExists implements Predicate<Path> {

		@Override
		public boolean apply(Path input) {
			// Null candidates count as missing; a directory counts as existing as well as a file.
			if(input== null || (!input.exists() && !input.directoryExists())) {
				return false;
			}
			return true;
		}
	};

	private final BinaryFunction<? super Path, ? super Element, Path> variableResolver;

	/**
	 * Creates a new path resolver with no variable substitution.
	 */
	public BasicPathResolver() {
		this(null);
	}

	/**
	 * Creates a new path resolver with the supplied variable resolver.
	 * <p>
	 * The resolver will resolve any variables found in a path. The arguments passed are
	 * the path first and then the context in the form of an element. The context can be 
	 * used if the variables to resolve are things like attribute values for the
	 * given element.
	 * <p>
	 * The variable are in the form,
	 * <ul>
	 * <li>${var_name}</li>
	 * </ul>
	 *
	 * @param variableResolver function that resolves any variables in paths
	 */
	public BasicPathResolver(BinaryFunction<? super Path, ? super Element, Path> variableResolver) {
		this.variableResolver = variableResolver;
	}

	@Override
	public Path resolve(Path path, Element context) {
		/* first get any variables */
		path = (path == null)? path : resolveVariables(path, context);
		// A path that exists after variable substitution is returned as it is, and a null path
		// returns null. The context is only read past this check.
		if(path != null && !path.exists()){
			/* if the path doesn't exist then prepend any search dirs */
			DefaultAttributeAnalyzer defaults = DefaultAttributeAnalyzer.getInstance(context.getModel());
			List<Path> searchPath = defaults.getSearch(context);
			Path currentDir = defaults.getCD(context);
			// Search entries get their variables resolved before the path is appended. The
			// transform is lazy, so candidates are built only as far as the lookup reads them.
			Iterable<Path> resolvedPaths = Iterables.transform(resolveVariables(searchPath, context),
																												 new AppendPath(path, currentDir));
			return Iterables2.any(resolvedPaths, new PathExists());
		}
		
		return path;
	}

	protected Iterable<Path> resolveVariables(Iterable<Path> paths, Element context){
		// Without a variable resolver, paths pass through unchanged.
		return variableResolver == null ? paths : Iterables2.transform(paths, context, variableResolver);
	}

	protected Path resolveVariables(Path path, Element context){
		return variableResolver == null ? path : variableResolver.apply(path, context);
	}
	
}
