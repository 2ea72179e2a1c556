/*
 * Reports shared libraries in a system model that no analyzed binary lists in NEEDED. A first pass
 * maps each resolvable library's SONAME to the libraries that export it. A second pass removes
 * every SONAME named in NEEDED by any non-excluded binary, and the libraries left over become the
 * results, grouped by image. Each execute replaces results, while the unresolved lists are only
 * appended to.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.systembuilder.cdt.internal.CorePlugin;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ILibraryFinder;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PathOrdering;
import com.alrarix.tools.ide.systembuilder.model.util.ASTFunctions;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;
import com.alrarix.tools.utils.collect.Multimaps2;
import com.alrarix.tools.utils.collect.Ordering2;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Locates shared libraries included in the system whose SONAME is not
 * mentioned as <code>NEEDED</code> by any binary file within the system.
 * 
 * @see MissingLibraryFinder
 */
public class UnusedLibraryFinder implements ILibraryFinder {

	private final IProject project;
	private Multimap<Image, File> results = ArrayListMultimap.create();
	private List<File> unresolvedExporters = Lists.newArrayList();
	private List<File> unresolvedImporters = Lists.newArrayList();

	public UnusedLibraryFinder(IProject project) {
		this.project = project;
	}

	public final IProject getProject() {
		return project;
	}

	public Multimap<Image, File> getResults() {
		return results;
	}

	public Collection<File> getUnresolvedExporters() {
		return unresolvedExporters;
	}

	public Collection<File> getUnresolvedImporters() {
		return unresolvedImporters;
	}

	/**
	 * Shared libraries are also in all, so a library needed only by another library counts as
	 * used; a library needed only by excluded binaries is still reported as unused.
	 */
	public IStatus execute(SystemModel model, Collection<? extends File> excluded, IProgressMonitor monitor) {
		ElfHelper helper = null;
		Iterable<File> files = DieticianFactory.getAllFiles(model);
		List<File> libs = Lists.newArrayList(Iterables.filter(files, ASTPredicates.binaryIsA(BinaryKind.SHLIB)));
		List<File> all = Lists.newArrayList(Iterables.filter(files, ASTPredicates.isBinary()));
		all.removeAll(excluded);
		// A SONAME maps to every library exporting it; a library that fails to resolve or to read
		// never enters this map and so is never reported as unused.
		Multimap<String, File> bySoname = HashMultimap.create();
		monitor.beginTask("Analyzing system ...", Iterables.size(all) + libs.size());
		for (File shlib : libs) {
			Path resolved = PathUtil.resolveHostFile(shlib);
			if (resolved == null) {
				if (!unresolvedExporters.contains(shlib))
					unresolvedExporters.add(shlib);
				continue;
			}
			monitor.subTask("Gathering SONAME from " + shlib.getSourcePath());
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			try {
				helper = new ElfHelper(resolved.toString());
				bySoname.put(helper.getSoname(), shlib);
			} catch (IOException e) {
				CorePlugin.log(CorePlugin.error("Error analyzing library: " + resolved, e));
				continue;
			} finally {
				if (helper != null) {
					helper.dispose();
				}
				helper = null;
			}
			monitor.worked(1);
		}
		for (File next : all) {
			Path resolved = PathUtil.resolveHostFile(next);
			if (resolved == null) {
				// A library already listed as an unresolved exporter is not listed again as an
				// importer.
				if (!unresolvedExporters.contains(next) && !unresolvedImporters.contains(next))
					unresolvedImporters.add(next);
			} else {
				monitor.subTask("Checking NEEDED in " + next.getSourcePath());
				// On cancellation, results is left as it was before this call.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					helper = new ElfHelper(resolved.toString());
					for (Elf.Dynamic dyn : helper.getNeeded()) {
						bySoname.removeAll(dyn.toString()); // removes every library with this SONAME,
															// e.g. several
															// libc.so duplicates
					}
				} catch (IOException e) {
					CorePlugin.log(CorePlugin.error("Error analyzing binary: " + resolved, e));
				} finally {
					if (helper != null) {
						helper.dispose();
					}
					helper = null;
				}
			}
			monitor.worked(1);
		}
		// Example: if libfoo.so.1 is exported by one library and no binary needs it, that library
		// ends up in results under its own image, ordered among that image's entries by source
		// path.
		results = Multimaps2.mapSortedSets(bySoname.values(), ASTFunctions.imageFunction(), Ordering2.orderBy(ASTFunctions.elementNameFunction()), PathOrdering.lexicographical().onResultOf(new Function<File, Path>() {
			public Path apply(File from) {
				return from.getSourcePath();
			}
		}));
		monitor.done();
		return Status.OK_STATUS;
	}
}
