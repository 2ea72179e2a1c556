/*
 * Drives a multi-page wizard that trims or fills out the shared libraries of a system model,
 * either applying the changes or writing an HTML preview report. One options object built from the
 * model file is handed to every page and decides which pages are shown, when Finish is allowed and
 * what finishing does. On Finish the mapping page completes first, then either the preview report
 * is built and opened in a browser, or the enabled pages run inside one command whose diagnostics
 * become the wizard's status. The options are saved afterwards whether or not the run succeeded.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticCommand;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.utils.TemplateInputStream;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class SystemOptimizationWizard extends Wizard {
	/**
	 * Options shared with all pages; its flags choose the pages shown, the actions run and preview
	 * versus apply.
	 */
	private OptimizationSpec spec;

	private BuildFileMappingPage mappingPage;
	private FirstPage firstPage;
	private RemoveUnused removeUnused;
	private AddMissing addMissing;
	private SystemDiet systemDiet;

	public SystemOptimizationWizard(IFile modelFile, SystemModel model) {
		this.spec = OptimizationSpec.getInstance(modelFile);
		spec.setSystemModel(model);
		setWindowTitle("System Optimizer");
	}

	@Override
	public boolean performFinish() {
		boolean result = true;
		// Carries the outcome out of the runnable, since run cannot return a value or throw a
		// checked exception.
		class FinishRunner implements IRunnableWithProgress {
			private IStatus result;
			IStatus getResult() {
				return result;
			}
			private void setResult(IStatus result) {
				this.result = result;
			}
			@Override
			public void run(IProgressMonitor monitor) {
				IStatus result = Status.OK_STATUS;
				try {
					// The mapping page completes before preview or apply, so both work with its
					// settled mappings.
					mappingPage.performFinish(monitor);

					if (spec.isPreviewMode()) {
						// Preview produces no status of its own, so a preview that throws nothing
						// leaves the result OK.
						doPreview(monitor);
					} else {
						result = doDiet(monitor);
					}
				} catch (CoreException e) {
					result = e.getStatus();
				} catch (Exception e) {
					result = UIPlugin.error("Uncaught exception in system optimization.", e);
				} finally {
					setResult(result);
					// Runs in finally, so the options are saved even when the run failed.
					spec.save();
				}
			}
		};

		FinishRunner finish = new FinishRunner();

		try {
			// Not forked and not cancelable, so the runnable executes on the calling UI thread and
			// blocks until done.
			getContainer().run(false, false, finish);
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}

		// Any non-OK result is logged; only ERROR or worse makes Finish return false and keep the
		// wizard open, while warnings still close it after the dialog.
		if (!finish.getResult().isOK()) {
			UIPlugin.log(finish.getResult());
			
			String errdlgTitle;
			if (finish.getResult().getSeverity() >= IStatus.ERROR) {
				result = false;

				errdlgTitle = "System optimization failed.";
			} else {
				errdlgTitle = "System optimization finished with problems.";
			}

			StatusUtil.errorDialog(getWindowTitle(), errdlgTitle, finish.getResult());
		}

		return result;
	}

	@Override
	public boolean canFinish() {
		boolean result = false;

		IWizardPage currentPage = getContainer().getCurrentPage();

		// Because && binds tighter than ||, the last term reads as removeUnused with neither diet
		// nor add enabled, so Finish is offered only on the last enabled action page.
		if ((currentPage == systemDiet)

				|| ((currentPage == addMissing) && !spec.isDietLibraries())

				|| ((currentPage == removeUnused) && !spec.isDietLibraries()) && !spec.isAddMissingLibraries()) {

			result = currentPage.isPageComplete();
		}

		return result;
	}

	IProject getProject() {
		return spec.getProject();
	}

	public Multimap<Image, File> getRemoved() {
		return removeUnused.getCheckedElements();
	}

	public Multimap<Image, File> getAdded() {
		return addMissing.getCheckedElements();
	}

	@Override
	public void addPages() {
		firstPage = new FirstPage("firstPage", spec);
		firstPage.setPageComplete(false);
		addPage(firstPage);

		mappingPage = new BuildFileMappingPage("mappingPage", spec);
		addPage(mappingPage);

		removeUnused = new RemoveUnused("removeUnused", spec);
		removeUnused.setPageComplete(false);
		addPage(removeUnused);

		addMissing = new AddMissing("addMissing", spec);
		addMissing.setPageComplete(false);
		addPage(addMissing);

		systemDiet = new SystemDiet("systemDiet", spec);
		systemDiet.setPageComplete(false);
		addPage(systemDiet);
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		return true;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage next = super.getNextPage(page);

		// filter disabled pages
		while (true) {
			// Pages whose option is off are skipped; super returns null past the last page, which
			// matches none of the tests and ends the loop.
			boolean disabled =
					((next == mappingPage) && !mappingPage.isNeeded())

					|| ((next == removeUnused) && !spec.isRemoveUnusedLibraries())

					|| ((next == addMissing) && !spec.isAddMissingLibraries())

					|| ((next == systemDiet) && !spec.isDietLibraries());

			if (disabled) {
				next = super.getNextPage(next);
			} else {
				break;
			}
		}

		return next;
	}

	void forcePagesUpdate(IWizardPage after) {
		// Marks every list page from the given one to the end as needing an update.
		for (IWizardPage next = after; next != null; next = next.getNextPage()) {
			if (next instanceof ElementListPage) {
				((ElementListPage) next).setNeedsUpdate(true);
			}
		}
	}

	private IStatus doDiet(IProgressMonitor monitor) throws CoreException {
		IStatus result = Status.OK_STATUS;

		// Each action runs only if its option is on and its page reports changes; with none of the
		// three, nothing is executed and OK is returned.
		final boolean doRemove = spec.isRemoveUnusedLibraries() && removeUnused.hasChanges();
		final boolean doAdd = spec.isAddMissingLibraries() && addMissing.hasChanges();
		final boolean doDiet = spec.isDietLibraries() && systemDiet.hasChanges();

		if (doRemove || doAdd || doDiet) {
			final Set<Image> affectedImages = Sets.newLinkedHashSet();
			// The label follows Add/Remove/Reduce order, e.g. add and diet alone give "Add/Reduce
			// Shared Libraries", though execution below removes before adding.
			List<String> actions = Lists.newArrayListWithCapacity(3);

			if (doAdd) {
				actions.add("Add");
			}

			if (doRemove) {
				actions.add("Remove");
			}

			if (doDiet) {
				actions.add("Reduce");
			}

			final String action = Joiner.on('/').join(actions);

			// track operations as a compound to allow undoing them all at
			// once, unless the user has elected to save directly to the
			// file system images
			DiagnosticCommand cmd;

			// Pages return the images they touched, gathered in insertion order so they are saved
			// later in the order first changed.
			cmd = new DiagnosticChangeCommand(spec.getSystemModel()) {
				private final String label = NLS.bind("{0} Shared Libraries", action);

				@Override
				public String getLabel() {
					return label;
				}

				@Override
				protected void doExecute() {
					if (doRemove) {
						// Remove unused libraries
						Iterables.addAll(affectedImages, removeUnused.performFinish(monitor));
					}

					if (doAdd) {
						// Add missing libraries
						Iterables.addAll(affectedImages, addMissing.performFinish(monitor));
					}

					if (doDiet) {
						try {
							// Run the SystemDiet analysis
							Iterables.addAll(affectedImages, systemDiet.performFinish(monitor));
							
							// A diet failure, thrown or reported, is recorded as a diagnostic
							// instead of escaping, so changes already made by remove and add stay
							// in the command.
							if (!systemDiet.getStatus().isOK()) {
								addDiagnostic(BasicDiagnostic.toDiagnostic(systemDiet.getStatus()));
							}
						} catch (CoreException e) {
							addDiagnostic(BasicDiagnostic.toDiagnostic(e.getStatus()));
						}
					}
				}
			};

			EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(spec.getSystemModel());

			// Only on the command stack is the compound undoable; without an editing domain, or
			// when the spec is not an image, it runs directly.
			if ((domain != null) && spec.isImage()) {
				domain.getCommandStack().execute((Command) cmd);
			} else {
				cmd.execute();
			}

			// Images are written back only if the run had no errors and the spec is an image
			// combination; the first failed save throws and stops the loop.
			if ((cmd.getDiagnostic().getSeverity() < IStatus.ERROR) && spec.isImageCombination()) {
				// save the images that were changed
				for (Image next : affectedImages) {
					save(next);
				}
			}

			// The command's combined diagnostic becomes the returned status; an error is thrown so
			// the caller records it.
			result = BasicDiagnostic.toIStatus(cmd.getDiagnostic());
			if (result.getSeverity() >= IStatus.ERROR) {
				throw new CoreException(result);
			}
		}

		return result;
	}

	private void save(Image image) throws CoreException {
		// The build file is saved through the parser adapter already on the image; with no adapter
		// the source document is unknown and the save fails.
		BuildFileParser.Saveable parser = EcoreUtil2.getExistingAdapter(image,
				BuildFileParser.Saveable.class);

		if (parser != null) {
			Diagnostic problems = parser.save();
			if (problems.getSeverity() >= IStatus.ERROR) {
				throw new CoreException(BasicDiagnostic.toIStatus(problems));
			}
		} else {
			throw new CoreException(UIPlugin.error(NLS
					.bind("Cannot save build file: source document for image \"{0}\" is unknown.", image.getName()),
					null));
		}
	}

	private void doPreview(IProgressMonitor monitor) throws CoreException {
		java.io.File reportFile = getReportFile("diet_report.html");
		PrintWriter report = null;

		try {
			// PrintWriter on a File throws FileNotFoundException, an IOException, when the file
			// cannot be created.
			report = new PrintWriter(reportFile);
		} catch (IOException e) {
			throw new CoreException(UIPlugin.error("Could not create report file.", e));
		}

		try {
		report.println("<html>");
		reportHeader(report);
		report.println("<body>");

		report.println("<h1>System Optimization Preview</h1>");

		report.println("<p>Summary of optimizations available for:</p>");
		report.printf("<p class=\"report\">%s</p>%n", spec.getModelFile().getFullPath());

		// Each enabled page appends its own section to the report, in the order remove, add, diet.
		if (spec.isRemoveUnusedLibraries()) {
			removeUnused.report(report, monitor);
		}

		if (spec.isAddMissingLibraries()) {
			addMissing.report(report, monitor);
		}

		if (spec.isDietLibraries()) {
			systemDiet.report(report, monitor);
		}

		report.println("</body>");
		report.println("</html>");
		} finally {
			// Closing in finally flushes the HTML to disk before the browser is asked to open it.
			report.close();
		}

		IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
		try {
			// Opens the report as an editor-area browser with a fixed id, so the page is shown
			// inside the workbench.
			IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR,
					"com.alrarix.tools.ide.systembuilder.ui.browser", "Optimization Preview",
					"Preview of the available system image optimizations");
			browser.openURL(reportFile.toURL());
		} catch (Exception e) {
			throw new CoreException(UIPlugin.error("Could not open report file in browser.", e));
		}
	}

	private java.io.File getReportFile(String filename) {
		java.io.File result;

		java.io.File reportsDir = UIPlugin.getDefault().getStateLocation().append("reports").toFile();
		// A plain file occupying the reports path is deleted and replaced by a directory; the
		// result of mkdir is not checked.
		if (reportsDir.exists() && reportsDir.isDirectory()) {
			// that's fine
		} else {
			reportsDir.delete();
			reportsDir.mkdir();
		}
		// Every report artifact lands in the same directory, so fixed names overwrite the previous
		// run's files.
		result = new java.io.File(reportsDir, filename);

		return result;
	}

	private void reportHeader(PrintWriter report) {
		// A null URL means the stylesheet could not be written, and the page is emitted without a
		// link.
		URL cssURL = generateCSS();

		report.println("<head>");
		report.println("<title>QNX System Optimization Preview</title>");
		if (cssURL != null) {
			report.printf("<link rel=\"stylesheet\" href=\"%s\"/>%n", cssURL);
		}
		report.println("</head>");
	}

	private URL generateCSS() {
		URL result = null;
		URL icon;

		// Template variables for the stylesheet; an icon that fails to extract is left out of the
		// map.
		Map<String, String> variables = Maps.newHashMap();

		icon = extractIcon("IFSImage.gif");
		if (icon != null) {
			variables.put("IFS_ICON", icon.toString());
		}
		icon = extractIcon("EFSImage.gif");
		if (icon != null) {
			variables.put("EFS_ICON", icon.toString());
		}
		icon = extractIcon("ETFSImage.gif");
		if (icon != null) {
			variables.put("ETFS_ICON", icon.toString());
		}
		icon = extractIcon("File_shlib.gif");
		if (icon != null) {
			variables.put("SHLIB_ICON", icon.toString());
		}
		icon = extractIcon("File_obj.gif");
		if (icon != null) {
			variables.put("OBJ_ICON", icon.toString());
		}
		icon = extractIcon("error.gif");
		if (icon != null) {
			variables.put("ERROR_ICON", icon.toString());
		}
		icon = extractIcon("warning.gif");
		if (icon != null) {
			variables.put("WARNING_ICON", icon.toString());
		}

		// The pattern captures the text between double angle brackets with no nested opener, e.g.
		// IFS_ICON from <<IFS_ICON>>, and the lookups come from the variables map.
		TemplateInputStream input = new TemplateInputStream(
				UIPlugin.getDefault().getBundle().getEntry("templates/css/diet_report.css"),
				Functions.forMap(variables), "<<((?:.(?!<<))+)>>");
		java.io.File cssFile = getReportFile("diet_report.css");
		OutputStream output = null;
		try {
			try {
				// If the CSS file cannot be opened for writing, null is returned at once; the
				// finally block still closes the template stream.
				output = new FileOutputStream(cssFile);
			} catch (Exception e) {
				return null;
			}
			byte[] buf = new byte[2048];
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			for (int read = input.read(buf); read >= 0; read = input.read(buf)) {
				output.write(buf, 0, read);
			}

			// Set only after the whole template was copied; an IOException mid-copy leaves null,
			// so no stylesheet is linked.
			result = cssFile.toURL();
		} catch (IOException e) {
			// no stylesheet is linked then
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}

			try {
				input.close();
			} catch (IOException e) {
			}
		}

		return result;
	}

	private URL extractIcon(String filename) {
		URL result = null;
		java.io.File imageFile = getReportFile(filename);
		// The icon is looked up in this plugin's bundle first, then in the edit plugin's bundle
		// under the same path.
		URL imageURL = UIPlugin.getDefault().getBundle().getEntry("icons/full/obj16/" + filename); //$NON-NLS-1$
		if (imageURL == null) {
			imageURL = SystemBuilderEditPlugin.getPlugin().getBundle()
					.getEntry("icons/full/obj16/" + filename); //$NON-NLS-1$
		}

		InputStream input = null;
		OutputStream output = null;
		try {
			try {
				// If neither bundle has the entry, imageURL is null and openStream fails here; the
				// catch turns that into a null result like any other open failure.
				input = imageURL.openStream();
				output = new FileOutputStream(imageFile);
			} catch (Exception e) {
				return result;
			}
			byte[] buf = new byte[2048];
			for (int read = input.read(buf); read >= 0; read = input.read(buf)) {
				output.write(buf, 0, read);
			}

			// A file URL into the reports directory, used by the stylesheet template to reference
			// the copied icon.
			result = imageFile.toURL();
		} catch (IOException e) {
			// don't care
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

}
