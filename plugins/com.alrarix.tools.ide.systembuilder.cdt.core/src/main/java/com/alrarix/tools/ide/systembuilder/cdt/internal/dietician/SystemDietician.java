/*
 * Diets a set of shared libraries one at a time, or summarizes their diets without applying them.
 * execute first orders the libraries with sortLibs. For each one it then creates the output folder
 * that the reductions function gives for the library's image, has a Dietician build and apply the
 * diet there, and refreshes that folder. summarize groups the libraries by image and collects one
 * LibraryDiet per library, with an ErrorDiet standing in where building fails. Each Dietician is
 * disposed after use whether or not it succeeded.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.systembuilder.cdt.internal.CorePlugin;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ISystemDietician;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTFunctions;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.Lists2;
import com.alrarix.tools.utils.collect.Multimaps2;
import com.alrarix.tools.utils.collect.Ordering2;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class SystemDietician implements ISystemDietician {

	/**
	 * Pairs a library with its SONAME and NEEDED count, and with deps, the number of NEEDED
	 * entries across the analyzed libraries that name that SONAME.
	 */
	private static class DepTracker implements Comparable<DepTracker> {
		private String soname;
		private int deps;
		private File lib;
		private int neededCount;

		// Fewest dependents first, then fewest NEEDED entries
		@Override
		public int compareTo(DepTracker other) {
			// Both counts are non-negative and bounded by list sizes, so the subtraction cannot
			// overflow. Example: a library needed by none of the others (deps 0) sorts before one
			// needed once (deps 1), whatever their NEEDED counts.
			int result = getDepCount() - other.getDepCount();
			if ( result == 0 )
			{
				result = getNeededCount() - other.getNeededCount();
			}
			
			return result;
		}

		DepTracker(String soname, int neededCount, File lib) {
			this.soname = soname;
			this.lib = lib;
			this.neededCount = neededCount;
			deps = 0;
		}

		void inc() {
			deps++;
		}

		void incWhenMatched(String soname) {
			if (soname.equals(getSoname())) {
				inc();
			}
		}

		String getSoname() {
			return soname;
		}

		File getLib() {
			return lib;
		}

		int getDepCount() {
			return deps;
		}

		int getNeededCount() {
			return neededCount;
		}
	}

	private IProject project;

	public SystemDietician(IProject project) {
		this.project = project;
	}

	public final IProject getProject() {
		return project;
	}

	/**
	 * Creates missing ancestors first, top down, so each folder's parent exists when it is
	 * created; recursion stops at the first container that already exists.
	 */
	private void create( IContainer container, IProgressMonitor monitor ) throws CoreException {
		if (!container.exists()) {
			create(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor);
		}			
	}

	/**
	 * Problems are gathered rather than stopping the loop; at the end a summary of ERROR severity
	 * or worse is thrown, and milder summaries are returned.
	 */
	public IStatus execute(Iterable<File> libs, BinaryFunction<? super IResource, ? super Image, Path> reductionsFunction, IProgressMonitor monitor) throws CoreException {
		List<IStatus> problems = Lists.newArrayListWithExpectedSize(0);
		for (File next : sortLibs(libs, monitor)) {
			Image image = next.getModel().getImage();
			IPath reductionsPath = reductionsFunction.apply(project, image).toHostPath();
			IFolder folder = project.getFolder(reductionsPath);
			create(folder, monitor);
			java.io.File outdir = folder.getLocation().toFile();
			SubMonitor sub = SubMonitor.convert(monitor);
			// Eight units: seven for building the diet and one for applying it.
			sub.beginTask("Dieting " + next.getSourcePath() + "...", 8);
			Dietician dietician = null;
			try {
				dietician = new Dietician(project, next);
				dietician.buildRequiredDiet(sub.newChild(7));
				IStatus status = dietician.applyDiet(outdir, sub.newChild(1));
				if( ! status.isOK() ) {
					problems.add(status);
				}
			} catch (CoreException e) {
				problems.add(e.getStatus());
			} finally {
				if (dietician != null) {
					dietician.dispose();
				}
				try {
					// Refreshing lets the workspace see files the dietician wrote through java.io;
					// it runs even when dieting failed.
					folder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					problems.add(e.getStatus());
				}
			}
			sub.done();
		}
		IStatus result = CorePlugin.summarize("Problems occurred in dieting libraries.", problems);
		if(result.getSeverity() >= IStatus.ERROR) {
			throw new CoreException( result );
		}
		return result;
	}

	/**
	 * Libraries whose host file does not resolve get no tracker and are dropped from the returned
	 * list, so execute never diets them; an unreadable ELF file aborts the whole sort with a
	 * CoreException.
	 */
	private List<File> sortLibs(Iterable<File> libs, IProgressMonitor monitor) throws CoreException {
		ElfHelper helper = null;
		List<DepTracker> trackers = Lists.newArrayListWithCapacity(Iterables.size(libs));
		List<List<String>> allNeeded = Lists.newArrayListWithCapacity(trackers.size());
		monitor.beginTask("Determining diet order...", Iterables.size(libs) + 2);
		for (File next : libs) {
			try {
				Path resolved = PathUtil.resolveHostFile(next);
				if (resolved != null) {
					try {
						helper = new ElfHelper(resolved.toString());
						Elf.Dynamic[] needed = helper.getNeeded();
						allNeeded.add(Lists2.newArrayList(Functions.toStringFunction(), needed));
						trackers.add(new DepTracker(helper.getSoname(), needed.length, next));
					} catch (IOException e) {
						throw new CoreException(CorePlugin.error("Error in analysis of dependencies of library: " + resolved, e));
					}
				}
			} finally {
				if (helper != null) {
					helper.dispose();
				}
				monitor.worked(1);
			}
		}
		// Each NEEDED entry of every library bumps each tracker with that SONAME; libraries needed
		// only by binaries outside libs keep a count of zero.
		for (List<String> needed : allNeeded) {
			for (String next : needed) {
				for (DepTracker tracker : trackers) {
					tracker.incWhenMatched(next);
				}
			}
		}
		monitor.worked(1);
		// Collections.sort is stable, so trackers that tie on both counts keep the order in which
		// libs listed them.
		Collections.sort(trackers);
		List<File> result = Lists.newArrayList(Iterables.transform(trackers, new Function<DepTracker, File>() {
			@Override
			public File apply(DepTracker from) {
				return from.getLib();
			}
		}));
		monitor.worked(1);
		monitor.done();
		return result;
	}

	public Multimap<Image, LibraryDiet> summarize(Iterable<File> libs, IProgressMonitor monitor) {
		Multimap<Image, LibraryDiet> result = ArrayListMultimap.create();
		// Images are ordered by element name and each image's libraries by path string, so the
		// summary order does not depend on input order.
		Multimap<Image, File> byImage = Multimaps2.mapSortedSets(libs, ASTFunctions.imageFunction(), Ordering2.orderBy(ASTFunctions.elementNameFunction()), Ordering2.orderBy(ASTFunctions.pathStringFunction()));
		for (Image image : byImage.keySet()) {
			for (File next : byImage.get(image)) {
				SubMonitor sub = SubMonitor.convert(monitor);
				sub.beginTask("Dieting " + next.getSourcePath() + "...", 8);
				Dietician dietician = null;
				try {
					dietician = new Dietician(project, next);
					dietician.buildRequiredDiet(sub.newChild(7));
					LibraryDiet diet = dietician.summarize();
					// The diet reads the tracker's names lazily, and dispose below clears them.
					diet.getUsedObjectFileNames();
					diet.getUnusedObjectFileNames();
					result.put(image, diet);
					sub.worked(1);
				} catch (CoreException e) {
					CorePlugin.log(e.getStatus());
					// A failed library still gets an entry under its image, carrying the error
					// status instead of a diet.
					result.put(image, new ErrorDiet(next, e.getStatus()));
				} finally {
					if (dietician != null) {
						dietician.dispose();
					}
				}
				sub.done();
			}
		}
		return result;
	}
}
