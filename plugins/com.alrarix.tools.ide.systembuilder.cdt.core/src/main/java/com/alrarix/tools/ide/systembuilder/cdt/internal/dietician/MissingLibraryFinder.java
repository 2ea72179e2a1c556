/*
 * Finds the NEEDED entries of binaries in a system model that no shared library in the model
 * provides, and turns each one into a new shared-library File to be added. A first pass reads the
 * SONAME of every shared library whose host file resolves. A second pass reads the NEEDED list of
 * each binary under analysis and records any name outside that SONAME set against the binary's
 * image. Both public execute methods feed doExecute, which appends to the results multimap and the
 * two unresolved lists held in fields; nothing here clears them, so repeated calls on one instance
 * accumulate.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.alrarix.tools.ide.systembuilder.cdt.internal.CorePlugin;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.core.preferences.CorePreferences;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ILibraryFinder;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTFunctions;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;
import com.alrarix.tools.utils.collect.Ordering2;

import java.io.IOException;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Locates shared libraries mentioned as <code>NEEDED</code> in binary files
 * within the system but not included in the system.
 * <p>
 * For top level image files (kernel and boot executable) this implies you will
 * be missing dependent shared libraries.  For the other images and files those lists should be
 * empty since all libraries that are not used should be included via proxy from the image
 * that does use it.
 * 
 * @see UnusedLibraryFinder
 */
public class MissingLibraryFinder implements ILibraryFinder, ILibraryFinder.Incremental {

	private final IProject project;
	/**
	 * Keyed by image; each value is a File created by doExecute rather than one taken from the
	 * model.
	 */
	private Multimap<Image, File> results = ArrayListMultimap.create();
	/**
	 * Shared libraries whose host file could not be resolved, so their SONAME was never read.
	 */
	private List<File> unresolvedExporters = Lists.newArrayList();
	private List<File> unresolvedImporters = Lists.newArrayList();

	public MissingLibraryFinder(IProject project) {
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
	 * Analyzes every binary in the model except those in excluded, but excluded shared libraries
	 * still contribute their SONAMEs, since libs is not filtered.
	 */
	public IStatus execute(SystemModel model, Collection<? extends File> excluded, IProgressMonitor monitor) {
		Iterable<File> files = DieticianFactory.getAllFiles(model);
		List<File> libs = Lists.newArrayList(Iterables.filter(files, ASTPredicates.binaryIsA(BinaryKind.SHLIB)));
		List<File> all = Lists.newArrayList(Iterables.filter(files, ASTPredicates.isBinary()));
		all.removeAll(excluded);
		return doExecute(all, libs, monitor);
	}

	/**
	 * Checks one binary against the shared libraries of its context image's model; a non-binary
	 * input yields a warning status and leaves the fields untouched.
	 */
	@Override
	public IStatus execute(File binary, Image context, IProgressMonitor monitor) {
		IStatus result = null;
		if (!ASTPredicates.isBinary().apply(binary)) {
			result = CorePlugin.warning("Input file is not a binary.  Cannot determine library dependencies.", null);
		} else {
			SystemModel model = context.getModel();
			Iterable<File> files = DieticianFactory.getAllFiles(model);
			List<File> libs = Lists.newArrayList(Iterables.filter(files, ASTPredicates.binaryIsA(BinaryKind.SHLIB)));
			result = this.doExecute(Collections.singletonList(binary), libs, monitor);
		}
		return result;
	}

	/**
	 * Results are only added after both passes finish, so a cancelled run adds none; read errors
	 * are logged and the file is skipped rather than failing the run.
	 */
	private IStatus doExecute(List<File> all, List<File> libs, IProgressMonitor monitor) {
		ElfHelper helper = null;
		Set<String> sonames = Sets.newHashSet();
		// Sorted by image name and then by collated library name; being set-valued, it keeps a
		// repeated image and name pair only once.
		Multimap<Image, String> missing = TreeMultimap.create(Ordering2.orderBy(ASTFunctions.elementNameFunction()), Collator.getInstance());
		monitor.beginTask("Analyzing system ...", Iterables.size(all) + libs.size());
		for (File shlib : libs) {
			Path resolved = PathUtil.resolveHostFile(shlib);
			// Without a SONAME for this library, any binary that needs it will be reported as
			// missing it.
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
				sonames.add(helper.getSoname());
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
				// Shared libraries are binaries too and so appear again here; one already listed
				// as an unresolved exporter is not also listed as an importer.
				if (!unresolvedExporters.contains(next) && !unresolvedImporters.contains(next))
					unresolvedImporters.add(next);
			} else {
				monitor.subTask("Checking NEEDED in " + next.getSourcePath());
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					helper = new ElfHelper(resolved.toString());
					for (Elf.Dynamic dyn : helper.getNeeded()) {
						String neededName = dyn.toString();
						// Adding the name marks it as seen, so a library needed by several
						// binaries is reported once, under the image of whichever binary comes
						// first in all.
						if ( sonames.add(neededName) ) // true if not already in the collection, i.e. it is a missing lib
							missing.put( next.getModel().getImage(), neededName);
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
		Path libDir = CorePreferences.getAutoAddedLibrariesPath( getProject() );
		for( Map.Entry<Image, String> next : missing.entries() ) {
			// The host path is just the needed name, e.g. NEEDED libm.so.2 gives host path
			// libm.so.2 and target path libDir/libm.so.2.
			File missingLib = SystemFactory.eINSTANCE.createFile(BinaryKind.SHLIB, Path.newHostPath(next.getValue()));
			missingLib.setTargetPath( libDir.append( next.getValue() ) );	// We want all "missing" libraries to go here
			results.put(next.getKey(), missingLib);
		}
		monitor.done();
		return Status.OK_STATUS;
	}
}
