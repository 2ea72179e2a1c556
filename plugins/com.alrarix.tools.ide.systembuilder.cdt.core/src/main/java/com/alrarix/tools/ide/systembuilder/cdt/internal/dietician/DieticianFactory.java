/*
 * Creates the project-bound library finders and the system dietician, and offers a package-level
 * helper that gathers the File elements of a system model. Each factory method builds a new
 * instance per call, and the missing-library finder serves both the plain and the incremental
 * finder interfaces. getAllFiles reads either a single image or an image combination, installing a
 * SynchronousBinaryKindProvider on the models involved before their files are filtered out.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.core.util.SynchronousBinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IDieticianFactory;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ILibraryFinder;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ISystemDietician;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.util.ASTFunctions;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collections;

import org.eclipse.core.resources.IProject;

public class DieticianFactory implements IDieticianFactory {
	/**
	 * @see IDieticianFactory#createUnusedLibraryFinder(IProject)
	 */
	public ILibraryFinder createUnusedLibraryFinder(IProject project) {
		return new UnusedLibraryFinder(project);
	}

	/**
	 * @see IDieticianFactory#createMissingLibraryFinder(IProject)
	 */
	public ILibraryFinder createMissingLibraryFinder(IProject project) {
		return new MissingLibraryFinder(project);
	}
	
	/**
	 * @see IDieticianFactory#createIncrementalMissingLibraryFinder(IProject)
	 */
	public ILibraryFinder.Incremental createIncrementalMissingLibraryFinder(IProject project) {
		// The same MissingLibraryFinder class answers the incremental request, so it also fulfils
		// ILibraryFinder.Incremental.
		return new MissingLibraryFinder(project);
	}

	/**
	 * @see IDieticianFactory#createSystemDietician(IProject)
	 */
	public ISystemDietician createSystemDietician(IProject project) {
		return new SystemDietician(project);
	}
	
	/* package */
	static Iterable<File> getAllFiles(SystemModel model) {
		final Iterable<File> result;
		// A single image wins when both an image and an image combination are set.
		if(model.getImage() != null) {
			new SynchronousBinaryKindProvider().install(model);
			result = Iterables.filter(model.getElement(), File.class);
		} else if(model.getImageCombination() != null) {
			final Iterable<Image> images = model.getImageCombination().getCombinedImages();
			// The provider is installed on the model behind each combined image, reached through
			// the model function.
			new SynchronousBinaryKindProvider().install(Iterables.transform(images, ASTFunctions.modelFunction()));
			result = Iterables2.collect(images, new Function<Image,Iterable<File>>() {
				public Iterable<File> apply(Image from) {
					// Null entries in the combination add no files instead of failing.
					return (from == null)
						? Collections.<File>emptyList()
						: Iterables.filter(from.getModel().getElement(), File.class);
				}
			});
		} else {
			// A model with neither an image nor a combination yields no files.
			result = Collections.emptyList();
		}
		return result;
	}
}
