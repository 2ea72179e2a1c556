/*
 * Decides whether a workspace project is a BSP project, and which target variants it supports, by
 * reading the project's makefile. A project qualifies when its makefile has both make_links and
 * images rules, and images runs $(MAKE) with a first argument starting with -C. That directory
 * becomes the images folder, while install, prebuilt and src are fixed subfolders. Each project's
 * BSP record is stored as a session property, and the most recent one is also kept in fields. The
 * registry itself is a session property of the workspace root. Variants are scanned lazily, and an
 * empty variant set makes the project accept any target.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.parser.MakefileParsingFacade;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.common.util.URI;

public class BSPProjectRegistry {
	/**
	 * The same key stores the registry on the workspace root and each BSP record on its project;
	 * the two resource types never collide.
	 */
	private static final QualifiedName qname = new QualifiedName(
			"com.alrarix.tools.ide.systembuilder.core", "bspMetadata"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * All fields except variants are set once in the constructor. For a project that does not
	 * qualify, the folders stay null and bsp stays false.
	 */
	static class BSP {
		private IFolder imagesFolder;
		private IFolder installFolder;
		private IFolder sourceFolder;
		private IFolder prebuiltFolder;
		private boolean bsp;
		private Set<TargetCPU.Variant> variants;

		/* package */BSP(IProject project) {
			// Prefers "Makefile" and falls back to lowercase "makefile" only when the first does
			// not exist.
			IFile makefile = project.getFile("Makefile"); //$NON-NLS-1$
			if (makefile == null || !makefile.exists()) {
				makefile = project.getFile("makefile"); //$NON-NLS-1$
			}
			if (makefile != null && makefile.exists()) {
				MakefileModel model = MakefileParsingFacade
						.parse(
								URI.createPlatformResourceURI(makefile
										.getFullPath().toString(), true))
						.getResult();
				if (model != null) {
					Rule makeLinks = model.getRule("make_links"); //$NON-NLS-1$
					Rule images = model.getRule("images"); //$NON-NLS-1$
					if (makeLinks != null && images != null) {
						// Picks any images command whose command text is exactly $(MAKE) and which
						// has at least one argument.
						CommandLine imagesMake = Iterables2.any(images
								.getCommand(), new Predicate<CommandLine>() {

							public boolean apply(CommandLine input) {
								if (input.getCommand() != null
										&& "$(MAKE)".equals(input.getCommand() //$NON-NLS-1$
												.resolveText())
										&& !input.getArgument().isEmpty()) {
									return true;
								}
								return false;
							}

						});
						if (imagesMake != null) {
							// convert the BSP project-relative directory into a
							// project
							// folder
							String arg = imagesMake.getArgument().get(0)
									.resolveText();
							// For a first argument "-Cimages", substring(2) gives "images", so the
							// project folder images becomes the images folder.
							if (arg.startsWith("-C")) { //$NON-NLS-1$
								bsp = true;
								imagesFolder = project.getFolder(arg
										.substring(2));
								installFolder = project.getFolder("install"); //$NON-NLS-1$
								prebuiltFolder = project.getFolder("prebuilt"); //$NON-NLS-1$
								sourceFolder = project.getFolder("src"); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}

		boolean isBSP() {
			return bsp;
		}

		IFolder getImagesFolder() {
			return imagesFolder;
		}

		IFolder getInstallFolder() {
			return installFolder;
		}

		IFolder getSourceFolder() {
			return sourceFolder;
		}

		/**
		 * Computed on first call and kept. A CoreException is logged and gives an empty set, which
		 * targets() treats as supporting every target.
		 */
		Set<TargetCPU.Variant> getVariants() {
			if (variants == null) {
				try {
					variants = computeVariants();
				} catch (CoreException e) {
					CorePlugin.log(e.getStatus());
					variants = ImmutableSet.of();
				}
			}
			return variants;
		}

		private Set<TargetCPU.Variant> computeVariants() throws CoreException {
			ImmutableSet.Builder<TargetCPU.Variant> result = new ImmutableSet.Builder<TargetCPU.Variant>();

			// scan for Prebuilt supported variants (traditional case)
			if (prebuiltFolder.exists()) {
				for (IResource next : prebuiltFolder.members()) {
					if (next.getType() == IResource.FOLDER) {
						addVariant((IFolder) next, result);
					}
				}
			}

			// scan for source supported variants (for MCP)
			if (sourceFolder.exists()) {
				// Variant folders sit two levels below boards, as boards/<board>/<variant>, so
				// each board folder's subfolders are examined.
				IFolder boards = sourceFolder
						.getFolder("hardware/startup/boards"); //$NON-NLS-1$
				if (boards.exists()) {
					for (IResource board : boards.members()) {
						if (board.getType() == IResource.FOLDER) {
							for (IResource next : ((IFolder) board).members()) {
								if (next.getType() == IResource.FOLDER) {
									addVariant((IFolder) next, result);
								}
							}
						}
					}
				}
			}
			return result.build();
		}

		/**
		 * A folder named by a variant key is added directly. Otherwise, if the folder names a CPU,
		 * each child entry yields one variant of that CPU, read from the child's name.
		 */
		private void addVariant(IFolder folder,
				ImmutableSet.Builder<? super TargetCPU.Variant> builder)
				throws CoreException {
			TargetCPU.Variant variant = TargetCPU.variantForKey(folder
					.getName());
			if (!variant.isNull()) {
				builder.add(variant);
			} else {
				TargetCPU cpu = TargetCPU.forKey(folder.getName());
				if (!cpu.isNull()) {
					for (IResource next : folder.members()) {
						// Splits a name on '-' and '.', so "a-b.c" gives a, b and c. Each token is
						// tried first as an endianness, then as a CPU variant.
						String[] parts = next.getName().split("[-.]"); //$NON-NLS-1$
						// Endianness defaults to little when no token matches. A later matching
						// token overrides an earlier one.
						TargetCPU.Endian endian = TargetCPU.Endian.LITTLE;
						TargetCPU.CPUVariant cpuVariant = null;
						for (String v : parts) {
							TargetCPU.Endian parsedEndian = TargetCPU.Endian
									.forKey(v);
							if (parsedEndian != null) {
								endian = parsedEndian;
							} else {
								TargetCPU.CPUVariant parsedCpuVariant = TargetCPU.CPUVariant
										.forKey(v);
								if (parsedCpuVariant != null) {
									cpuVariant = parsedCpuVariant;
								}
							}
						}

						TargetCPU.Variant toAdd;
						if (cpuVariant != null) {
							toAdd = cpu.variant(endian, cpuVariant);
						} else {
							toAdd = cpu.variant(endian);
						}
						// Combinations the CPU does not support come back as null variants and are
						// dropped.
						if (!toAdd.isNull()) {
							builder.add(toAdd);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps one registry per workspace session. If reading or writing the root property fails, the
	 * error is logged and a new registry is returned without being stored.
	 */
	public static BSPProjectRegistry getInstance() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		BSPProjectRegistry result = null;
		try {
			if ((result = (BSPProjectRegistry) root.getSessionProperty(qname)) == null) {
				result = new BSPProjectRegistry();
				root.setSessionProperty(qname, result);
			}
		} catch (CoreException e) {
			CorePlugin.log(e.getStatus());
			if (result == null) {
				result = new BSPProjectRegistry();
			}
		}
		return result;
	}

	/**
	 * The last project looked up and its record, so repeated queries for one project skip the
	 * session-property read.
	 */
	private IProject lastProject;
	private BSP lastBSP;

	private BSPProjectRegistry() {
	}

	private BSP getBSP(IProject project) {
		BSP result = null;
		if (project.equals(lastProject)) {
			result = lastBSP;
		}
		if (result == null) {
			try {
				// On a miss the record comes from the project's session property. A new one is
				// built and stored when none exists; on failure it is built anyway, just not
				// stored.
				if ((result = (BSP) project.getSessionProperty(qname)) == null) {
					result = new BSP(project);
					project.setSessionProperty(qname, result);
				}
			} catch (CoreException e) {
				CorePlugin.log(e.getStatus());
				if (result == null) {
					result = new BSP(project);
				}
			}
			lastProject = project;
			lastBSP = result;
		}
		return result;
	}

	public boolean isBSP(IProject project) {
		return getBSP(project).isBSP();
	}

	/**
	 * 
	 * @return predicate for objects in BSP projects
	 */
	public <T extends IResource> Predicate<T> isBSP() {
		// Predicate form of isBSP(IProject), applied to the resource's containing project.
		return new Predicate<T>() {
			public boolean apply(T input) {
				return isBSP(input.getProject());
			}
		};
	}

	/**
	 * 
	 * @param variant
	 * @return predicate for objects in projects that declare themselves a BSP
	 *         supporting the given target.
	 */
	public <T extends IResource> Predicate<T> isBSPTargeting(
			final TargetCPU.Variant variant) {
		return new Predicate<T>() {
			public boolean apply(T input) {
				return targets(input.getProject(), variant);
			}
		};
	}

	/**
	 * 
	 * @param cpu
	 * @return predicate for objects in projects that declare themselves a BSP
	 *         supporting the given target.
	 */
	public <T extends IResource> Predicate<T> isBSPTargeting(
			final TargetCPU cpu) {
		return new Predicate<T>() {
			public boolean apply(T input) {
				return targets(input.getProject(), cpu);
			}
		};
	}

	public boolean isInBSPOutputFolder(IResource resource) {
		// A path /P/images/x has three segments, so requiring more than two excludes the project
		// and its direct children, including the output folders themselves.
		boolean result = resource.getFullPath().segmentCount() > 2; // must have
																	// at least
																	// one
																	// parent
		if (result) {
			BSP bsp = getBSP(resource.getProject());
			// The null checks cover non-BSP projects, whose folders are never set.
			result = (bsp.getImagesFolder() != null && bsp.getImagesFolder()
					.contains(resource))
					|| (bsp.getInstallFolder() != null && bsp
							.getInstallFolder().contains(resource));
		}
		return result;
	}

	public <T extends IResource> Predicate<T> isInBSPOutputFolder() {
		return new Predicate<T>() {
			public boolean apply(T input) {
				return isInBSPOutputFolder(input);
			}
		};
	}

	public IFolder getImagesFolder(IProject project) {
		return getBSP(project).getImagesFolder();
	}

	public IFolder getInstallFolder(IProject project) {
		return getBSP(project).getInstallFolder();
	}

	public IFolder getSourceFolder(IProject project) {
		return getBSP(project).getSourceFolder();
	}

	public boolean targets(IProject project, TargetCPU.Variant variant) {
		BSP bsp = getBSP(project);
		if (bsp.isBSP()) {
			// An empty variant set is treated as supporting every target.
			if (bsp.getVariants().isEmpty()
					|| bsp.getVariants().contains(variant)) {
				return true;
			}
		}
		return false;
	}

	public boolean targets(IProject project, TargetCPU cpu) {
		BSP bsp = getBSP(project);
		if (bsp.isBSP()) {
			// Maps each supported variant to its CPU and checks whether cpu appears among them.
			if (bsp.getVariants().isEmpty()
					|| Iterables.contains(Iterables.transform(
							bsp.getVariants(), TargetCPU.VARIANT_CPU_FUNCTION),
							cpu)) {
				return true;
			}
		}
		return false;
	}
}
