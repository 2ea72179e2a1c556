package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IDieticianFactory;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ISystemDietician;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTFunctions;
import com.alrarix.tools.utils.collect.BinaryFunction;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

/**
 * Select the libraries to diet.
 * 
 */
public class SystemDiet extends ElementListPage {
	private static final String message = "Select the libraries to diet.";
	private static final String subtext = "Uncheck any libraries that should not be dieted, for example because they have run-time dependencies.";

	private class PerPlatformPerImage implements BinaryFunction<IResource, Image, Path> {

		@Override
		public Path apply(IResource base, Image image) {
			// The reductions directory is <project>/reductions/[cpu/]<image>/; only IFS images get
			// the CPU level.
			Path reductions = Path.newHostPath(spec.getProject().getFullPath()).append("reductions");
			if (image.getKind() == ImageKind.IFS) {
				reductions = reductions.append(((IFSImage)image).getCpu().key());
			}
			reductions = reductions.append(image.getName()).makeDirectory();
			Path basePath = Path.newHostPath(base.getFullPath());
			// A non-file base is made a directory so the result is relative to the folder itself
			// rather than to its parent.
			if (base.getType() != IResource.FILE) {
				basePath = basePath.makeDirectory();
			}
			// Returned relative to the base resource, which is the model file when called from
			// addReductionsSearchPath.
			return  basePath.deresolve(reductions);
		}
		
	}
	
	/** The status of the reduction operation. */
	private  IStatus status = Status.OK_STATUS;

	/**
	 * Constructor.
	 * @param pageName the name of the page
	 * @param spec the optimization specification
	 */
	protected SystemDiet(String pageName, OptimizationSpec spec) {
		super(pageName, spec);
	}

	/**
	 * Collect the shared libraries to diet from the wizard's images.
	 */
	@Override
	protected void collectObjects(IProgressMonitor monitor) {
		SystemOptimizationWizard wizard = (SystemOptimizationWizard) getWizard();
		SystemModel model = spec.getSystemModel();
		Iterable<Image> images = spec.isImage() ? Collections.singleton(model.getImage()) : model.getImageCombination().getCombinedImages();
		for (Image image : images) {
			Collection<File> removed = wizard.getRemoved().get(image);
			Collection<File> added   = wizard.getAdded().get(image);
			List<File> libs = image.getShlib();
			// Added files are not in the image's shlib list, so they are put in directly.
			elements.putAll(image, added);	// These need explicit processing because they're not in the image
			for (File next : libs) {
				// Libraries the wizard removed from this image are left out of the selection.
				if (!removed.contains(next)) {
					elements.put(image, next);
				}
			}
		}
	}

	/**
	 * Returns the libraries previously excluded from dieting.
	 */
	@Override
	protected SetMultimap<String, String> getExclusions(OptimizationSpec spec) {
		return spec.getExcludedDietedLibraries();
	}

	/**
	 * Perform system diet operation.
	 * @param monitor Eclipse progress monitor
	 */
	public Iterable<? extends Image> performFinish(IProgressMonitor monitor) throws CoreException {
		List<File> libsToDiet = Lists.newArrayList();
		List<File> unresolved = Lists.newArrayList();
		Collection<String> excludedLibs = getExcludedLibraries(getCheckedElements(), libsToDiet, unresolved);
		IDieticianFactory factory = IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);
		ISystemDietician sysdiet = factory.createSystemDietician(spec.getProject());
		// Only images that own at least one dietable library are returned and get exclusions or
		// search-path changes.
		Iterable<Image> result = Sets.newHashSet(Iterables.transform(libsToDiet, ASTFunctions.imageFunction()));
		if (!unresolved.isEmpty()) {
			Set<String> skip = Sets.newLinkedHashSet(Iterables.transform(unresolved, ASTFunctions.pathStringFunction()));
			// Unresolved libraries are excluded by their path string for each image in the result.
			for (Image image : result) {
				spec.getExcludedDietedLibraries().putAll(image.getName(), skip);
			}
		}
		if (!excludedLibs.isEmpty()) {
			for (Image image : result) {
				spec.getExcludedDietedLibraries().putAll(image.getName(), excludedLibs);
			}
			String message = NLS.bind("The following libraries cannot be compressed because they have no corresponding dynamic archives (libxyzS.a):\n{0}", Joiner.on(", ").join(excludedLibs));
			MessageDialog.openInformation(this.getShell(), "System Optimizer", message);
		}
		BinaryFunction<? super IResource, ? super Image, Path> reductionsFunction = new PerPlatformPerImage();
		try {
			setStatus(sysdiet.execute(libsToDiet, reductionsFunction, monitor));
		} finally {
			// Insure the directories in which original object files are stored is in every image's library search path
			addReductionsSearchPath(reductionsFunction, result);
		}
		return result;
	}

	/**
	 * Get the status message of the reduction operation.
	 * @return the status message or {@link Status#OK_STATUS}
	 */
	IStatus getStatus() {
		return status;
	}

	/**
	 * Set the status message of the reduction operation.
	 * @param status the status of the reduction operation
	 */
	private void setStatus(IStatus status) {
		this.status = status;
	}
	
	/**
	 * Add the library reductions search path to each of the images.
	 * @param reductionsFunction the function that maps an image to a reductions directory
	 * @param images the list of images
	 */
	private void addReductionsSearchPath(BinaryFunction<? super IResource, ? super Image, Path> reductionsFunction, Iterable<Image> images) {
		// Images whose search path already holds the reductions directory are removed from the
		// passed-in collection, so the caller's result keeps only images that changed. This needs
		// an iterator that supports remove, which the HashSet from performFinish provides.
		for (Iterator<Image> iter = images.iterator(); iter.hasNext(); ) {
			Image next = iter.next();
			Path reductions = reductionsFunction.apply(spec.getModelFile(), next);
			if (next.getSearch().contains(reductions)) {
				iter.remove();
			} else {
				// Index 0 puts the reductions directory ahead of every other library search entry.
				next.getSearch().add(0, reductions);
			}
		}
	}
	/**
	 * Returns the list of libraries that are on the exclusion list, based
	 * on the presence of an archive interface library.
	 * @param selected the currently-selected libraries
	 * @param libsToDiet the libraries that should be diet
	 * @param unresolved the list of unresolved libraries
	 * @return the list of excluded libraries
	 */
	private Set<String> getExcludedLibraries(Multimap<Image, File> selected, List<File> libsToDiet, List<File> unresolved) {
		Set<String> result = Sets.newLinkedHashSet();
		for (Map.Entry<Image, File> next : selected.entries()) {
			File shlib = next.getValue();
			Path resolved = PathUtil.resolveHostFile(shlib, next.getKey());
			if (resolved == null) {
				unresolved .add(shlib);
			} else {
				String filename = resolved.toString();
				// Strip trailing suffixes until the name ends in ".so", so "libfoo.so.2" becomes
				// "libfoo.so" and the archive checked is "libfooS.a". A dot at index 0 or no dot
				// ends the loop.
				while (!filename.endsWith(".so")) {
					int dot = filename.lastIndexOf('.');
					if (dot > 0) {
						filename = filename.substring(0, dot);
					} else {
						break;
					}
				}
				// A path that never reaches ".so" goes into neither list, so that library is
				// neither dieted nor reported.
				if (filename.endsWith(".so")) {
					filename = filename.substring(0, filename.length() - 3) + "S.a";
					java.io.File archive = new java.io.File(filename);
					if (archive.exists()) {
						libsToDiet.add(shlib);
					} else {
						// Exclusions are recorded by the last segment of the source path, not by
						// the resolved host path.
						result.add(shlib.getSourcePath().lastSegment());
					}
				}
			}
		}
		return result;
	}
	/**
	 * Return the message for the wizard selectPage.
	 * @return the dialog message
	 */
	@Override
	protected String getDialogMessage() {
		return message;
	}

	/**
	 * Return the subtext for the dialog message.
	 * @return the subtext for the dialog message
	 */
	@Override
	protected String getSubtext() {
		return subtext;
	}
	
	void report(PrintWriter report, IProgressMonitor monitor) {
		report.println("<h2>Reduction of Shared Libraries</h2>");
		Multimap<Image, File> selection = getCheckedElements();
		List<File> libsToDiet = Lists.newArrayList();
		List<File> unresolved = Lists.newArrayList();
		Collection<String> excludedLibs = getExcludedLibraries(selection, libsToDiet, unresolved);
		
		if (!unresolved.isEmpty()) {
			Set<String> skip = Sets.newLinkedHashSet(Iterables.transform(unresolved, ASTFunctions.pathStringFunction()));
			// Unlike performFinish, the report records exclusions against every selected image,
			// including those with nothing to diet.
			for (Image image : selection.keySet()) {
				spec.getExcludedDietedLibraries().putAll(image.getName(), skip);
			}
			// Can't get the info to diet for these.
			report.println("<p>The following libraries cannot be be found on the host filesystem:</p>");
			report.println("<ul class=\"images\">");
			for (String next : skip) {
				report.printf("<li class=\"error\">%s</li>%n", next);
			}
			report.println("</ul>");
		}
		if (!excludedLibs.isEmpty()) {
			for (Image image : selection.keySet()) {
				spec.getExcludedDietedLibraries().putAll(image.getName(), excludedLibs);
			}
			report.println("<p>The following libraries cannot be reduced because they have no corresponding dynamic archives (libxyzS.a):</p>");
			report.println("<ul class=\"images\">");
			for (String next : excludedLibs) {
				report.printf("<li class=\"warning\">%s</li>%n", next);
			}
			report.println("</ul>");
		}
		if (!libsToDiet.isEmpty()) {
			report.println("<p>The following shared libraries can be reduced by discarding functions and other objects that are not required by any other binaries in the image.</p>");
			report.println("<ul class=\"images\">");
			IDieticianFactory factory = IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);
			ISystemDietician sysdiet = factory.createSystemDietician(spec.getProject());
			// The summary is grouped by image; images appear in the order of the returned
			// multimap's keys.
			Multimap<Image, ISystemDietician.LibraryDiet> diets = sysdiet.summarize(libsToDiet, monitor);
			for (Image image : diets.keySet()) {
				report.printf("<li class=\"%s\">%s:<ul class=\"images\">%n", image.getKind().getLiteral(), image.getName());
				for (ISystemDietician.LibraryDiet next : diets.get(image)) {
					if (next.isError()) {
						IStatus status = next.getStatus();
						String errorClass;
						// Any severity other than INFO or WARNING, including OK and CANCEL, is
						// shown as an error.
						switch (status.getSeverity()) {
						case IStatus.INFO:	errorClass = "info"; break;
						case IStatus.WARNING: errorClass = "warning"; break;
						default: errorClass = "error";
						}
						report.printf("<li class=\"%s\"><i>Problem in computation of reduction for %s:</i><br/>%s</li>%n", errorClass, next.getLibrary().getSourcePath(), status.getMessage());
					} else {
						report.printf("<li class=\"shlib\">%s: discard the following original object files<ul class=\"images\">%n", next.getLibrary().getSourcePath());
						if (!next.getUnusedObjectFileNames().isEmpty()) {
							String prevName = null;
							for (String objName : next.getUnusedObjectFileNames()) {
								// Consecutive names sharing the prefix of the name just before
								// them go on one list item, separated by commas; any other name
								// closes the item and opens a new one.
								if (prevName == null) {
									report.printf("<li class=\"objfile\">%s", objName);
								} else {
									if (like(prevName, objName)) {
										report.printf(", %s", objName);
									} else {
										report.printf("</li>%n<li class=\"objfile\">%s", objName);
									}
								}
								prevName = objName;
							}
							report.println("</li>");
						}
						report.println("</ul></li>");
					}
				}
				report.println("</ul></li>");
			}
			report.println("</ul>");
		}
	}
	
	/**
	 * Determines whether two object file names look alike (used to break long lines in the report).
	 * @param objectFileName1 the first object file name
	 * @param objectFileName2 the second object file name
	 * @return <code>true</code>if they are alike and <code>false</code> otherwise
	 */
	private static boolean like(String objectFileName1, String objectFileName2) {
		return objectFileName2.startsWith(objectFileNamePrefix(objectFileName1));
	}
	
	/**
	 * Gets an object file name prefix: any leading underscores followed by
	 * the next two characters.
	 * @param objectFileName the source object file name
	 * @return the prefix or the full name if it is shorter
	 */
	private static String objectFileNamePrefix(String objectFileName) {
		// Scan past leading underscores, then take two more characters, so "__memcpy.o" gives
		// "__me" and "ab" gives "ab"; an all-underscore or shorter name comes back whole.
		int end;
		int length = objectFileName.length();
		int count = 0;
		for (end = 0; end < length && count < 2; end++) {
			if (count > 0) {
				++count;
			} else {
				if (objectFileName.charAt(end) != '_') {
					++count;
				}
			}
		}
		return objectFileName.substring(0, end);
	}
}
