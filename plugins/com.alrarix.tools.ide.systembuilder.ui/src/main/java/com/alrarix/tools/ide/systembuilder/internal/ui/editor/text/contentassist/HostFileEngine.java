/*
 * Offers host file names as completions in a build file, after a ']' or '=', after whitespace or
 * while a path-like word is typed. generateProposals finds the trigger and prefix, getHostFiles
 * gathers candidates from an absolute host path or from the image's search directories, and
 * notInImage drops paths already used as a file's implicit target path. Each remaining candidate
 * is proposed with its name and, when there is one, its trimmed parent directory as description.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.util.EcoreFunctions;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildDocument;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.FilenameFilter;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;

public class HostFileEngine extends AbstractContentAssistEngine {

	private final Set<String> hostFileTriggers = ImmutableSet.of("]", "=");
	/**
	 * Matches words of letters, digits, underscores, dots, hyphens and both kinds of slash; the
	 * last character cannot be a slash.
	 */
	private final Pattern pathPattern = Pattern.compile("[-.\\\\/\\w]*[-.\\w]");

	@Override
	protected void generateProposals() throws BadLocationException {
		// Runs only when lookBackTo('{') yields null; the text after the last ']' is used if
		// present, otherwise the whole line before the caret.
		if (lookBackTo('{') == null) {
			String lookback = lookBackTo(']') ;
			if (lookback == null) {
                lookback =  lookBackLine();
			}
			PrefixCompletionTrigger trigger = matchTrigger(lookback, hostFileTriggers); 
			if (trigger == null) {
				trigger = matchWhitespaceTrigger(lookback);
				if (trigger == null) {
					trigger = matchWordTrigger(lookback, pathPattern);
				}
			}
			if (trigger != null) {
				// An '=' anywhere in the lookback marks an explicit host path, which allows
				// absolute lookups and keeps the directory part of the prefix.
				boolean isExplicitHostPath = lookback.contains("=");
				Iterable<Path> hostFiles = getHostFiles(trigger.prefix(), isExplicitHostPath);
				hostFiles = Iterables.filter(hostFiles, notInImage());
				Image image = document().tryWithLock(new Function<IComponentModelDocument, Image>(){
					@Override 
					public  Image apply(IComponentModelDocument from) {
						return from.getComponentModel().getImage();
					}
				});
				for (Path next: hostFiles) {
					String name = next.lastSegment();
					Path parent = next.parent();
					String desc = !parent.isEmpty() && !parent.isRoot()
							      ? name + " - " + trimDirectory(parent)
							      : name;
					String completion = trigger.suffix(next.toString());
					// Without an explicit host path the path is narrowed with
					// descendent(segmentCount - 1) before proposing, while the completion text
					// still comes from the full path.
					if (!isExplicitHostPath) {
						next = next.descendent(next.segmentCount() - 1); 
					}
					proposeWithQNXUse(completion, desc, next, image);
				}
			}
		}
	}

	private Iterable<Path> getHostFiles(String prefix, boolean isExplicitHostPath) {
		List<Path> result = Lists.newArrayList();
		// A null prefix gives an empty list; an absolute prefix is only scanned directly after
		// '='.
		if (prefix != null && isExplicitHostPath && Path.newHostPath(prefix).isAbsolute()) {
			collectAbsolutePrefixMatches(prefix, result);
		} else if (prefix != null) {
			collectPrefixMatches(prefix, result, isExplicitHostPath);
		}
		return result;
	}

	
	private Predicate<Path> notInImage() {
		// The existing target paths are a snapshot taken when the predicate is built.
		Iterable<File> files = document().getModel().getFile();
		Iterable<Path> paths = Iterables.transform(files, EcoreFunctions.eGetSingle(BuildPackage.Literals.FILE__IMPLICIT_TARGET_PATH));
        final Set<Path> existing = Sets.newHashSet(paths);
        
		return new Predicate<Path> () {
			@Override
			public boolean apply(Path input) {
				return !existing.contains(input);
			}
		};
		
	}
	
	private void collectPrefixMatches(String prefix, List<Path> paths, boolean isExplicitHostPath) {
		Path prefixPath = Path.newHostPath(prefix);
		final Path prefixParent = prefixPath.parent();
		final String filterPrefix = prefixPath.lastSegment();
		
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(java.io.File dir, String name) {
				return name.startsWith(filterPrefix);
			}
		};
		for (Path search: getSearchPaths()) {
			// For an explicit prefix sub/ab, each search directory descends into sub and names
			// starting with ab are returned as sub/name.
			if (isExplicitHostPath && !prefixParent.isEmpty()) {
				search = search.append(prefixParent.makeRelative());
			}
			java.io.File dir = search.toFile();
			if (dir.exists() && dir.isDirectory()) {
				for (String next: dir.list(filter)) {
					paths.add(prefixParent.append(next));
				}
			}
		}
	}

	private void collectAbsolutePrefixMatches(String prefix, List<Path> paths) {
		Path prefixPath = Path.newHostPath(prefix);
		final Path prefixParent = prefixPath.parent();
		final String filterPrefix = prefixPath.lastSegment();
		
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(java.io.File dir, String name) {
				return name.startsWith(filterPrefix);
			}
		};
		// A root parent lists every file system root; otherwise only that directory is searched.
		for (java.io.File search: prefixParent.isRoot() ? java.io.File.listRoots() : new java.io.File[] {prefixParent.toFile()}) {
			if (search.exists() && search.isDirectory()) {
				java.io.File[] found = search.listFiles(filter);
				for (java.io.File next: found == null ? new java.io.File[0] : found) {
					paths.add(new Path(next));
				}
			}
		}
	}

	private Iterable<Path> getSearchPaths() {
		Image image = document().tryWithLock(new Function<BuildDocument, Image>() {

			@Override
			public Image apply(BuildDocument from) {
				return from.getComponentModel().getImage();
			}
		});
		
		// No image yields no search paths; each resolved path is turned into a directory path in
		// place.
		List<Path> result = image == null ? Collections.<Path>emptyList() : PathUtil.resolveVariables(image.getSearch(), image);
		ListIterator<Path> iter = result.listIterator();
		while (iter.hasNext()) {
			iter.set(iter.next().makeDirectory());
		}
		return result;
	}   
}
