/*
 * Wizard page that collects the inputs for creating an image makefile and copies them into a
 * shared CreateImageMakefileOperation.Args. It builds up to four sections: image name with build
 * file, CPU and staging; an optional IPL; optional filesystem images to combine; and an optional
 * ROM image. Every control change runs dialogChanged, which reports the first invalid input.
 * fillOperationArgs then reads the widgets into the arguments. When an IBuildFileData is supplied
 * the page is in create-project mode: it omits the build file, CPU and combine-images controls,
 * and takes the CPU and BSP from that object. A listener on the arguments tracks the target
 * project and refreshes the project-dependent viewers when it changes.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import static com.google.common.collect.Iterables.get;
import static com.google.common.collect.Iterables.getOnlyElement;
import static com.alrarix.tools.utils.StringUtil.isBlank;
import static com.alrarix.tools.utils.ui.jface.UIFactory.getCheckbox;
import static com.alrarix.tools.utils.ui.jface.UIFactory.getLayoutControl;
import static com.alrarix.tools.utils.ui.jface.UIFactory.getValue;
import static com.alrarix.tools.utils.ui.jface.UIFactory.span;
import static com.alrarix.tools.utils.ui.jface.UIFactory.tieEnablement;
import static org.eclipse.osgi.util.NLS.bind;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.core.operations.ArgumentChangedEvent;
import com.alrarix.tools.ide.systembuilder.core.operations.IArgumentsListener;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation.Args;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation.EFSImage;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.dialogs.BrowseDialogBuilder;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.SystemBuilderProjectResourcesFinder;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.osgi.framework.Bundle;

public class ImageMakefileCombinationPage extends AbstractSelectionWizardPage
{
	
	/**
	 * Supplies the source BSP project and target platform in create-project mode; a non-null
	 * instance switches the page into that mode.
	 */
	interface IBuildFileData
	{
		IProject getSourceBSP();
		TargetCPU.Variant getPlatform();
	}
	
	/**
	 * Table data source for EFSImage rows, used by both the build-file combo and the checkbox
	 * table of filesystem images. Column 0 is the build file and column 1 is the editable image
	 * name.
	 */
	private static class ImagesDataSource extends IDataSource.AbstractTable<EFSImage>
	{
		static final String PROP__BUILD_FILE = "bldfile";
		static final String PROP__IMAGE_NAME = "imgname";
		
		private final URL genericImage;
		/**
		 * Icon URLs per image kind, all taken from the model edit bundle's obj16 folder; a kind
		 * with no entry yields a null icon.
		 */
		private final Map<ImageKind, URL> images;
		private final List<String> properties;
		
		ImagesDataSource()
		{
			super(EFSImage.class);
			genericImage = UIPlugin.getDefault().getBundle().getEntry("icons/full/buildfile.gif");
			images = Maps.newEnumMap(ImageKind.class);
			
			Bundle b = Platform.getBundle("com.alrarix.tools.ide.systembuilder.model.edit");
			String p = "icons/full/obj16/";
			
			images.put(ImageKind.IFS, b.getEntry(p + "IFSImage.gif"));
			images.put(ImageKind.EFS, b.getEntry(p + "EFSImage.gif"));
			images.put(ImageKind.ETFS, b.getEntry(p + "ETFSImage.gif"));
			
			// The order must match the column indices used by getLabel, getImage and the cell
			// editors array, where index 1 is the image name.
			properties = ImmutableList.of(PROP__BUILD_FILE, PROP__IMAGE_NAME);
		}
		
		public List<String> getColumnProperties()
		{
			return properties;
		}
		
		@Override
		public String getColumnLabel(int column)
		{
			String result;
			
			switch (column)
			{
			case 0:
				result = "Build File";
				break;
			case 1:
				result = "Image Name";
				break;
			default:
				throw new IndexOutOfBoundsException("No such column: " + column);
			}
			
			return result;
		}

		/**
		 * Only a project input yields rows: every build file the finder reports is wrapped in an
		 * EFSImage, and those whose kind cannot be determined are dropped. Any other input,
		 * including null, gives an empty list.
		 */
		public Iterable<? extends EFSImage> getElements(Object input)
		{
			Iterable<? extends EFSImage> result;
			
			if (input instanceof IProject)
			{
				List<EFSImage> images = Lists.newArrayList();
				
				@SuppressWarnings("restriction")
				SystemBuilderProjectResourcesFinder finder = new SystemBuilderProjectResourcesFinder();
				
				for (IFile next : finder.findBuildFiles((IProject) input))
				{
					EFSImage image = new EFSImage(next);
					if (image.getKind() != null)
						images.add(image);
				}
				
				result = images;
			} else
				result = Collections.emptyList();
			
			return result;
		}

		/**
		 * Column 0 shows the file name followed by its project-relative folder, so
		 * "images/ifs/board.build" reads "board.build - images/ifs", while a file at the project
		 * root shows only "board.build".
		 */
		public String getLabel(EFSImage element, int column)
		{
			String result;
			
			switch (column)
			{
			case 0:
				IPath path = element.getBuildFile().getProjectRelativePath();
				result = path.lastSegment();
				path = path.removeLastSegments(1);
				
				if (!path.isEmpty())
					result += " - " + path.toString();
				
				break;
			case 1:
				result = element.getImageName();
				break;
			default:
				throw new IndexOutOfBoundsException("No such column: " + column);
			}
			
			return result;
		}

		/**
		 * Column 0 shows the icon for the image's kind, with the generic build-file icon when the
		 * kind is null. Column 1 has no icon.
		 */
		@Override
		public Object getImage(EFSImage element, int column)
		{
			URL result;
			
			switch (column)
			{
			case 0:
				if (element.getKind() != null)
					result = images.get(element.getKind());
				else
					result = genericImage;
				break;
			case 1:
				// no image
				result = null;
				break;
			default:
				throw new IndexOutOfBoundsException("No such column: " + column);
			}
			
			return result;
		}
		
	}
	
	/**
	 * Shared with the wizard; the page only writes to it in fillOperationArgs and reads its
	 * default image name.
	 */
	private final CreateImageMakefileOperation.Args operationArgs;
	private final IBuildFileData buildFileData;
	private IProject project;
	/**
	 * When true, buildFileCombo, cpuCombo, addImagesCheck, imageList and imageAlignCombo are never
	 * created and stay null, so every use of them is null-guarded.
	 */
	private final boolean createProjectMode;
	
	private Text imageNameText;
	/**
	 * Stays true until the user edits the name text; while true, getImageName follows the
	 * arguments' default name instead of the text field.
	 */
	private boolean isDefaultImageName = true;
	
	private ComboViewer buildFileCombo;
	private ComboViewer cpuCombo;
	private Text stagingText;
	private Button stagingBrowse;
	
	private Button addIPLCheck;
	private Text iplText;
	private Combo iplPaddingCombo;
	
	private Button addImagesCheck;
	private CheckboxTableViewer imageList;
	/**
	 * One instance backs both the build-file combo and the image table.
	 */
	private ImagesDataSource images = new ImagesDataSource();
	private Combo imageAlignCombo;
	
	private Button finalProcessingCheck;
	private Text romOffsetText;
	private Text romSizeText;
	private ComboViewer romFormatCombo;
	
	/**
	 * Built lazily by getCommonAlignments and shared by the IPL padding and image alignment
	 * combos.
	 */
	private List<MemorySize> commonAlignments;
	
	/**
	 * Guards dialogChanged, which can be triggered by control callbacks while createControl is
	 * still building widgets that validation reads.
	 */
	private boolean initialized;
	private UIFactory factory;

	public ImageMakefileCombinationPage(ISelection selection, Args operationArgs)
	{
		this(selection, operationArgs, null);
	}
	
	public ImageMakefileCombinationPage(ISelection selection, Args operationArgs, IBuildFileData buildFileData)
	{
		super(selection, "combination");
		
		this.operationArgs = operationArgs;
		this.buildFileData = buildFileData;
		this.createProjectMode = buildFileData != null;
		
		setTitle("Image Combination Details");
		setDescription("Specify image combination inputs and parameters.");
		
		// A non-null "container" argument sets the page's project to that container's project.
		// After any argument change, the project-dependent viewers are refreshed if their input no
		// longer matches. In create-project mode imageList is null, so no refresh happens.
		operationArgs.addArgumentsListener(new IArgumentsListener<Args>() {

			public void argumentChanged(ArgumentChangedEvent<? extends Args> event)
			{
				if ("container".equals(event.getArgumentName()) && event.getNewValue() != null)
				{
					setProject(((IContainer) event.getNewValue()).getProject());
				}
				
				// imageList and buildFileCombo are created together outside create-project mode,
				// so a non-null imageList implies buildFileCombo is non-null too.
				if ((imageList != null) && !Objects.equal(getProject(), imageList.getInput())) {
					imageList.setInput(getProject());
					buildFileCombo.setInput(getProject());
					updateCPU(getProject());
				}
			}
			
		});
	}
	
	/**
	 * In default mode this reads the arguments' default name, so it can change as other arguments
	 * change; otherwise it takes the typed text, trimmed.
	 */
	private String getImageName()
	{
		return isDefaultImageName ? operationArgs.getDefaultImageName().get() : imageNameText.getText().trim();
	}
	
	/**
	 * Copies the widget values into operationArgs. Optional sections are copied only when their
	 * checkbox is selected, and blank size fields are skipped rather than parsed. It relies on
	 * dialogChanged having rejected malformed sizes, because the MemorySize constructor is used
	 * here without a guard.
	 */
	void fillOperationArgs()
	{
		operationArgs.setImageName(getImageName());
		
		if (buildFileCombo != null)
			operationArgs.setBuildFile(new Path(buildFileCombo.getCombo().getText()));
		
		// In create-project mode there is no CPU combo, so the CPU comes from the supplied
		// platform.
		if (cpuCombo != null)
			operationArgs.setCPU(getValue(cpuCombo, TargetCPU.class));
		else if (buildFileData != null)
			operationArgs.setCPU(buildFileData.getPlatform().cpu());
		
		if (stagingText != null)
		{
			// A blank staging field leaves the staging folder argument untouched.
			if (!isBlank(stagingText.getText()))
				operationArgs.setStagingFolder(new Path(stagingText.getText()));
		}
		
		if ((addIPLCheck != null) && addIPLCheck.getSelection())
		{
			operationArgs.setIPLFile(new Path(iplText.getText()));
			
			if (!isBlank(iplPaddingCombo.getText()))
				operationArgs.setIPLPadding(new MemorySize(iplPaddingCombo.getText()));
		}
		
		if ((addImagesCheck != null) && addImagesCheck.getSelection())
		{
			// Each checked table row is added as an image to combine. The alignment below is not
			// inside the loop body, so it is set once per call.
			for (Object next : imageList.getCheckedElements())
				operationArgs.addImageToCombine((EFSImage) next);
				
				if (!isBlank(imageAlignCombo.getText()))
					operationArgs.setImageAlignment(new MemorySize(imageAlignCombo.getText()));
		}
		
		// The ROM section is created in both modes, so finalProcessingCheck needs no null check.
		if (finalProcessingCheck.getSelection())
		{
			if (!isBlank(romOffsetText.getText()))
				operationArgs.setROMOffset(new MemorySize(romOffsetText.getText()));
			
			if (!isBlank(romSizeText.getText()))
				operationArgs.setROMSize(new MemorySize(romSizeText.getText()));
			
			operationArgs.setROMFormat(getValue(romFormatCombo, RecordFormatKind.class));
		}
	}
	
	/**
	 * Checks the sections in page order and reports only the first problem found;
	 * updateError(null) at the end clears the message once everything passes.
	 */
	void dialogChanged()
	{
		if (!initialized)
			// do not attempt validation before the UI is built
			return;
		
		if (isBlank(imageNameText.getText()))
		{
			updateError("No image name specified.");
			return;
		}
		
		if ((buildFileCombo != null) && isBlank(buildFileCombo.getCombo().getText()))
		{
			updateError("No build file specified.");
			return;
		}
		
		if ((stagingText != null) && !isBlank(stagingText.getText()))
		{
			if (!checkResource(stagingText.getText(), "Staging location", IContainer.class))
				return;
		}
		
		if ((addIPLCheck != null) && addIPLCheck.getSelection())
		{
			if (isBlank(iplText.getText()))
			{
				updateError("No IPL file specified.");
				return;
			} else if (!checkSize(iplPaddingCombo.getText()))
			{
				updateError("Malformed IPL padding size specified.");
				return;
			}
		}
		
		if ((addImagesCheck != null) && addImagesCheck.getSelection())
		{
			if (!checkSize(imageAlignCombo.getText()))
			{
				updateError("Malformed image alignment specified.");
				return;
			} else
			{
				// The page's own image name is seeded first, so a checked filesystem image that
				// reuses it is reported. For example, main name "ifs" plus a checked image named
				// "ifs" gives "Duplicate image name: ifs.".
				Set<String> imageNames = Sets.newHashSet();
				imageNames.add(getImageName());
				
				for (Object next : imageList.getCheckedElements())
				{
					EFSImage image = (EFSImage) next;
					
					if (isBlank(image.getImageName()))
					{
						updateError("Combined filesystem image must have a name.");
						return;
					} else if (!imageNames.add(image.getImageName()))
					{
						updateError(bind("Duplicate image name: {0}.", image.getImageName()));
						return;
					}
				}
			}
		}
		
		if (finalProcessingCheck.getSelection())
		{
			if (!checkSize(romOffsetText.getText()))
			{
				updateError("Malformed ROM offset specified.");
				return;
			} else if (!checkSize(romSizeText.getText()))
			{
				updateError("Malformed ROM size specified.");
				return;
			}
		}
		
		updateError(null);
	}

	/**
	 * A blank size counts as valid because each size field is optional. Otherwise the text must
	 * parse as a MemorySize, and any exception from the constructor marks it malformed.
	 */
	private boolean checkSize(String sizeSpec)
	{
		boolean result = true;
		
		if (!isBlank(sizeSpec))
			try
			{
				new MemorySize(sizeSpec);
			} catch (Exception e)
			{
				result = false;
			}
		
		return result;
	}

	/**
	 * Resolves the path against the project's parent, so it expects a workspace-absolute path such
	 * as "/proj/install" as produced by the browse dialogs. On failure it reports the error itself
	 * and returns false, so callers just return. A project must already be set.
	 */
	private boolean checkResource(String path, String role,
				Class<? extends IResource> type)
	{
		boolean result = true;
		IResource res = getProject().getParent().findMember(new Path(path));
		
		if (res == null)
		{
			updateError(bind("{0} does not exist in the workspace.", role));
			result = false;
		} else if (!type.isInstance(res))
		{
			updateError(bind("{0} is not a folder.", role, type.isAssignableFrom(IFile.class) ? "file" : "folder"));
			result = false;
		}
		
		return result;
	}

	/**
	 * The UIFactory is created with a callback that runs dialogChanged on each control change,
	 * which keeps the error message current while the user types.
	 */
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);
		
		factory = UIFactory.on(parent, new Block<Control>() {
			public void apply(Control input)
			{
				dialogChanged();
			}});
		
		factory.composite(1);
		
		// section 1: build file name (and build file, unless creating a project)
		// section 2: optional IPL
		createBuildFileSection();
		createIPLSection();
		
		if (!createProjectMode)
			// section 3: combine images
			createCombineImagesSection();
		
		// section 4: emit ROM image
		createFinalProcessingSection();
		
		// The CPU is guessed only after the build-file section has created cpuCombo. In
		// create-project mode updateCPU returns at once.
		updateCPU(getProject());
		
		// Validation is enabled only now that every section's widgets exist; the first
		// dialogChanged call then shows the initial state.
		initialized = true;
		dialogChanged();
		
		// This pop returns the composite opened by factory.composite(1), which becomes the page's
		// control.
		setControl(factory.pop());
		
		factory.pop();
	}
	
	/**
	 * Scans the project's makefile tree for CPU-named folders. Exactly one CPU found selects it
	 * and locks the combo. Several found selects the first in enum order and leaves the combo
	 * editable. None found leaves the selection alone and enables the combo.
	 */
	private void updateCPU(IProject project)
	{
		if (cpuCombo == null) return;
		
		final Set<TargetCPU> cpus = EnumSet.noneOf(TargetCPU.class);
		
		try
		{
			// Member flags of 0 visit only regular members. Returning false from visit prunes that
			// container's subtree, which is how the search avoids folders that are not part of the
			// makefile tree.
			project.accept(new IResourceProxyVisitor() {
				
				private boolean done;

				public boolean visit(IResourceProxy proxy) throws CoreException
				{
					boolean result = true;
					
					if (!done)
					{
						// The project itself is visited first, so a project root without a
						// makefile or common.mk stops the whole search and finds no CPUs.
						if (proxy.getType() != IResource.FILE)
						{
							IContainer folder = (IContainer) proxy.requestResource();
							// A folder holding common.mk is treated as the build root: its CPU
							// folders are collected here and its subtree is not visited again.
							if (folder.findMember("common.mk") != null)
							{
								// this is a build folder; find the CPU subfolders now and stop
								findCPUFolders(folder);
								result = false;
							} else if (!hasMakefile(folder))
								// don't descend into folders without makefiles
								result = false;
						} // else it's a file; leave result = true
					} else
						result = false;
					
					return result;
				}

				private boolean hasMakefile(IContainer container)
				{
					return (container.findMember("Makefile") != null)
							|| (container.findMember("makefile") != null);
				}

				// Recurses only into non-CPU subfolders that contain a makefile. A subfolder whose
				// name is a CPU key is recorded and not descended into.
				private void findCPUFolders(IContainer container) throws CoreException
				{
					for (IContainer next : Iterables.filter(Arrays.asList(container.members()), IContainer.class))
					{
						TargetCPU cpu = TargetCPU.forKey(next.getName());
						if (!cpu.isNull())
						{
							cpus.add(cpu);
							
							// Once two distinct CPUs are known the answer can no longer be a
							// single CPU, so done makes the visitor prune every remaining folder.
							done = cpus.size() > 1;
							continue;
						} else if (hasMakefile(next))
							findCPUFolders(next);
						
						if (done)
							break;
					}
				}}, 0);
		} catch (CoreException e)
		{
			UIPlugin.error("Error searching project for target CPUs.", e);
		}
		
		// For example, a build folder with one CPU subfolder gives a set of size 1, so that CPU is
		// selected and the combo is disabled because there is no choice to make.
		if (cpus.size() == 1)
		{
			cpuCombo.setSelection(new StructuredSelection(getOnlyElement(cpus)));
			cpuCombo.getControl().setEnabled(false);
		} else
		{
			// EnumSet iterates in enum declaration order, so element 0 is the CPU declared first
			// in TargetCPU.
			if (!cpus.isEmpty())
				cpuCombo.setSelection(new StructuredSelection(get(cpus, 0)));
			
			cpuCombo.getControl().setEnabled(true);
		}
	}

	/**
	 * A three-column grid: label, field spanning two columns, or label, field and browse button
	 * for staging.
	 */
	private void createBuildFileSection()
	{
		factory.section("Build Image", 3);
		
		factory.label("Image name:");
		// Any edit from the user drops out of default-name mode, so later default-name changes no
		// longer overwrite the typed name.
		imageNameText = span(2, factory.text(getImageName(), new Block<String>() {
			public void apply(String input)
			{
				isDefaultImageName = false;
			}}));
		imageNameText.setToolTipText("Enter the root of the generated IFS image file name");
		
		if (!createProjectMode)
		{
			factory.label("Build file:");
			// Only IFS build files are offered, but the combo is writeable, so any typed path is
			// accepted as long as it is not blank.
			buildFileCombo = span(2, factory.combo(images,
					new Predicate<EFSImage>() {

						public boolean apply(EFSImage input) {
							if(input.getKind() == ImageKind.IFS)
								return true;
							else
								return false;
						}}, UIFactory.WRITEABLE));
			buildFileCombo.setInput(getProject());
			buildFileCombo.getControl().setToolTipText("Enter or select an mkifs build file");
			buildFileCombo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element)
				{
					return ((EFSImage) element).getBuildFile().getFullPath().toString();
				}});
			// The initial text is a plain name, not a workspace path; fillOperationArgs turns
			// whatever text remains into a Path.
			buildFileCombo.getCombo().setText("build");
			
			factory.label("CPU:");
			// NO_NULL keeps an empty entry out of the CPU choices, so getValue in
			// fillOperationArgs reads an actual CPU.
			cpuCombo = span(2, factory.combo(TargetCPU.class, UIFactory.NO_NULL));
			cpuCombo.getControl().setToolTipText("Select the target CPU architecture");
		}
		
		factory.label("Staging:");
		stagingText = factory.text(getInitialStagingDir());
		stagingText.setToolTipText("Enter or select an optional root search directory (for staging or install)");
		
		stagingBrowse = factory.button("Browse...", new Block<Button>() {
			public void apply(Button input)
			{
				browseStagingDir();
			}});
		
		factory.pop();
	}
	
	/**
	 * Runs each time the page is shown, so the default image name and the BSP-forced staging
	 * folder reflect arguments set on earlier pages.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		
		if (visible)
		{
			if ((imageNameText != null) && isDefaultImageName)
				// refresh the default name only while the user hasn't edited it
			{
				String defaultName = operationArgs.getDefaultImageName().get();
				if (!isBlank(defaultName))
				{
					imageNameText.setText(defaultName);
					// The flag is set back to true after setText so the page stays in default-name
					// mode even though the text was rewritten.
					isDefaultImageName = true;
				}
			}
			
			BSPProjectRegistry bspReg = BSPProjectRegistry.getInstance();
			boolean canChooseStaging = true;
			IProject bsp = null;
			
			// In create-project mode the BSP is the supplied source BSP. Otherwise it is the
			// current project, but only if that project exists and is registered as a BSP.
			if (buildFileData != null)
				// create project mode
				bsp = buildFileData.getSourceBSP();
			else if (getProject().exists() && bspReg.isBSP(getProject()))
				bsp = getProject();
			
			if (bsp != null)
			{
				// the staging folder is forced to the install folder of the BSP,
				// so the user can't change it
				IFolder installFolder = bspReg.getInstallFolder(bsp);

				if (installFolder != null)
				{
					canChooseStaging = false;
					stagingText.setText(installFolder.getFullPath().toString());
				}
			}
			
			stagingText.setEnabled(canChooseStaging);
			stagingBrowse.setEnabled(canChooseStaging);
		}
	}

	/**
	 * Returns the full path of the "install" folder in the project of the current selection, or
	 * null when there is no selected resource or no such folder.
	 */
	private String getInitialStagingDir() {
		String result = null;
		
		// guess the project for the selected resource; looking for an "install"
		// subfolder
		IResource res = getResourceFromSelection();
		if (res != null)
		{
			IProject project = res.getProject();
			IContainer install = project.getFolder("install");
			
			if (install.exists())
				result = install.getFullPath().toString();
		}
		
		return result;
	}

	/**
	 * The checkbox heads the section, and tieEnablement links it to the IPL text, browse button
	 * and padding combo so they are enabled only while it is checked.
	 */
	private void createIPLSection()
	{
		addIPLCheck = getCheckbox(factory.checkSection("Combine image with IPL",
				false, 3));
		
		factory.label("IPL file:");
		iplText = factory.text(null);
		iplText.setToolTipText("Enter or select the IPL image to combine with the IFS");
		
		Button iplBrowse = factory.button("Browse...", new Block<Button>() {
			public void apply(Button input)
			{
				browseIPLFile();
			}});
			
		factory.label("Pad IPL to:");
		// Offers the powers of two from getCommonAlignments; the combo is writeable, so any size
		// text can be entered and is checked by checkSize.
		iplPaddingCombo = span(2, factory.combo(getCommonAlignments(),
				UIFactory.INCLUDE_NULL, UIFactory.WRITEABLE));
		iplPaddingCombo.setToolTipText("Enter or select the padded IPL size (mkrec -ffull -s<size>), e.g., 16k, 1M");
		
		tieEnablement(addIPLCheck, iplText, iplBrowse, iplPaddingCombo);
		factory.pop();
	}

	/**
	 * Two-column section whose table lists the project's build files with a known kind; the user
	 * checks rows and may rename their images in column 1.
	 */
	private void createCombineImagesSection()
	{
		addImagesCheck = getCheckbox(factory.checkSection(
				"Combine image with filesystems", false, 2));
		
		span(2, factory.label("Select file system images to include in the combined image:"));
		
		// NO_FILTER shows every row from getElements, unlike the build-file combo, which keeps
		// only IFS files.
		imageList = factory.checkTable(images, UIFactory.NO_FILTER);
		imageList.setInput(getProject());
		span(2, getLayoutControl(imageList));
		
		// Only the image-name column is editable; edits are written straight into the EFSImage row
		// and then revalidated.
		imageList.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property)
			{
				return ImagesDataSource.PROP__IMAGE_NAME.equals(property);
			}

			public Object getValue(Object element, String property)
			{
				EFSImage image = (EFSImage) element;
				// Returns the displayed label text for the column being edited, so the text editor
				// opens on the current image name.
				return ImagesDataSource.PROP__IMAGE_NAME.equals(property) ?
						images.getLabel(image, 1) : images.getLabel(image, 0);
			}

			public void modify(Object element, String property, Object value)
			{
				if (ImagesDataSource.PROP__IMAGE_NAME.equals(property))
				{
					// JFace may pass the table Item rather than the row element to modify, so the
					// item's data is unwrapped to reach the EFSImage.
					if (element instanceof Item)
						element = ((Item) element).getData();
					
					((EFSImage) element).setImageName(String.valueOf(value));
					imageList.update(element, null);
					dialogChanged();
				}
			}});
		
		// Column 0 gets no editor, matching canModify; only column 1 can be edited in place.
		imageList.setCellEditors(new CellEditor[] {null, new TextCellEditor(imageList.getTable())});
		
		factory.label("Align to:");
		imageAlignCombo = factory.combo(getCommonAlignments(),
				UIFactory.INCLUDE_NULL, UIFactory.WRITEABLE);
		imageAlignCombo.setToolTipText("Enter or select the alignment size (mkimage -b<size>), e.g., 16k, 1M");
		
		tieEnablement(addImagesCheck, imageList.getControl(), imageAlignCombo);
		factory.pop();
	}

	/**
	 * Always created, in both modes; offset, size and format are enabled only while the section
	 * checkbox is selected.
	 */
	private void createFinalProcessingSection()
	{
		finalProcessingCheck = getCheckbox(factory.checkSection(
				"Create ROM image", false, 2));
		
		factory.label("Offset:");
		// Starts with an offset of "0x0", which checkSize accepts, so the section passes
		// validation as soon as it is enabled.
		romOffsetText = factory.text("0x0");
		romOffsetText.setToolTipText("Enter offset as hex or size (mkrec -o<offset>), e.g., 0x10000, 64k");
		
		factory.label("Size:");
		romSizeText = factory.text(null);
		romSizeText.setToolTipText("Enter padded ROM image size (mkrec -ffull -s<size>), e.g., 512k, 1M");
		
		factory.label("Format:");
		Map<RecordFormatKind, String> formats = Maps.newEnumMap(RecordFormatKind.class);
		// NONE is shown with an empty label so it reads as no record format in the combo.
		formats.put(RecordFormatKind.NONE, "");
		formats.put(RecordFormatKind.SREC, "Motorola S-Record");
		formats.put(RecordFormatKind.HEX, "Intel Hex Record");
		formats.put(RecordFormatKind.BINARY, "Binary");
		
		romFormatCombo = factory.combo(formats);
		romFormatCombo.getControl().setToolTipText("Select record format for the ROM image");
		
		tieEnablement(finalProcessingCheck, romOffsetText, romSizeText, romFormatCombo.getControl());
		
		factory.pop();
	}
	
	/**
	 * A returned result that is not an IFile leaves the IPL text unchanged.
	 */
	private void browseIPLFile()
	{
		String prompt = createProjectMode
				? "Browse available BSPs for an IPL file."
				: "Browse the current project and BSPs for an IPL file.";
		ElementTreeSelectionDialog dlg = createBrowseFileDialog("Browse IPL", prompt,
				iplText.getText());
		
		// 0 is the OK return code of a JFace window, so a cancelled dialog changes nothing.
		if (dlg.open() == 0)
		{
			Object file = dlg.getFirstResult();
			if (file instanceof IFile)
				iplText.setText(((IFile) file).getFullPath().toString());
		}
	}

	/**
	 * Builds a single-selection file browser limited to the current project and matching BSPs,
	 * with dot-named resources hidden.
	 */
	private ElementTreeSelectionDialog createBrowseFileDialog(String title,
			String prompt, String initialSelection)
	{
		BrowseDialogBuilder builder = BrowseDialogBuilder.on(getShell())
				.browseFile()
				.title(title)
				.prompt(prompt)
				.single();
		
		// Both restrictions are applied; the boolean argument is passed as false in both calls.
		builder.restrictTo(inProjectOrBSP(), false);
		builder.restrictTo(notDotResource(), false);
		
		if (!isBlank(initialSelection))
		{
			// omit the leading project segment
			IPath path = new Path(initialSelection).removeFirstSegments(1);
			if (!path.isEmpty())
			{
				IResource res = getProject().findMember(path);
				if (res instanceof IFile)
					builder.select(res);
			}
		}
		
		return builder.build();
	}

	/**
	 * Matches resources whose owning project equals the given one, using a null-tolerant
	 * comparison.
	 */
	private static Predicate<IResource> inProject(final IProject project)
	{
		return new Predicate<IResource>() {

			public boolean apply(IResource input)
			{
				return Objects.equal(input.getProject(), project);
			}};
	}

	/**
	 * Picks which BSPs are browsable. In create-project mode that is the source BSP, or any BSP
	 * targeting the given platform when there is none. Otherwise it is BSPs targeting the selected
	 * CPU, or any BSP when there is no CPU combo.
	 */
	private Predicate<IResource> inProjectOrBSP()
	{
		Predicate<IResource> isBSP;
		
		if (buildFileData != null)
		{
			IProject bsp = buildFileData.getSourceBSP();
			isBSP = (bsp != null) ? inProject(bsp) :
				BSPProjectRegistry.getInstance().isBSPTargeting(buildFileData.getPlatform());
		} else if (cpuCombo != null)
		{
			isBSP = BSPProjectRegistry.getInstance().isBSPTargeting(getValue(cpuCombo, TargetCPU.class));
		} else
			isBSP = BSPProjectRegistry.getInstance().isBSP();
		
		// The current project's own resources are always browsable in addition to the chosen BSPs.
		return Predicates.or(inProject(getProject()), isBSP);
	}
	
	/**
	 * Hides resources whose names start with a dot from the browse dialogs.
	 */
	private Predicate<IResource> notDotResource()
	{
		return new Predicate<IResource>() {

			public boolean apply(IResource input)
			{
				return !input.getName().startsWith(".");
			}};
	}

	/**
	 * Fills the staging field with the chosen container's full workspace path, the form
	 * checkResource later resolves.
	 */
	private void browseStagingDir()
	{
		String prompt = createProjectMode
				? "Browse available BSPs for a staging folder."
				: "Browse the current project and BSPs for a staging folder.";
		ElementTreeSelectionDialog dlg = createBrowseFolderDialog("Browse Staging Folder",
				prompt, stagingText.getText());
		
		if (dlg.open() == 0)
		{
			Object folder = dlg.getFirstResult();
			if (folder instanceof IContainer)
				stagingText.setText(((IContainer) folder).getFullPath().toString());
		}
	}

	/**
	 * Same as createBrowseFileDialog, except that it browses containers and only preselects an
	 * initial entry that resolves to a container in the current project.
	 */
	private ElementTreeSelectionDialog createBrowseFolderDialog(String title,
			String prompt, String initialSelection)
	{
		BrowseDialogBuilder builder = BrowseDialogBuilder.on(getShell())
				.browseContainer()
				.title(title)
				.prompt(prompt)
				.single();
		
		builder.restrictTo(inProjectOrBSP(), false);
		builder.restrictTo(notDotResource(), false);
		
		if (!isBlank(initialSelection))
		{
			// omit the leading project segment
			IPath path = new Path(initialSelection).removeFirstSegments(1);
			if (!path.isEmpty())
			{
				IResource res = getProject().findMember(path);
				if (res instanceof IContainer)
					builder.select(res);
			}
		}
		
		return builder.build();
	}

	/**
	 * Cached after the first call; the list holds 512 and eleven doublings of it, so it runs 512,
	 * 1k, 2k and so on up to 512 × 2^11 = 1M, for twelve entries in all.
	 */
	private List<MemorySize> getCommonAlignments()
	{
		if (commonAlignments == null)
		{
			// powers of two from 512 bytes up to 1M
			commonAlignments = Lists.newArrayListWithCapacity(12);
			MemorySize size = new MemorySize("512");
			commonAlignments.add(size);
			
			for (int i = 0; i < 11; i++)
			{
				size = size.doubled();
				commonAlignments.add(size);
			}
		}
		
		return commonAlignments;
	}

	/**
	 * Set from the "container" argument listener. Many methods read the project without a null
	 * check, so it must be set before the page's controls are created and shown.
	 */
	void setProject(IProject project)
	{
		this.project = project;
	}

	IProject getProject()
	{
		return project;
	}
}
