/*
 * Finds libraries that binaries in the system model need but that their images lack, lists them
 * per image for the user to check, then adds the checked ones to the image models and writes an
 * HTML report of them. collectObjects runs a missing-library finder and fills the page's element
 * map; performFinish and report both read the checked entries back from that map. When the project
 * preference for auto-adding required libraries is on, each checked library also goes through an
 * incremental finder. Its results are added to the image, or listed under that library in the
 * report.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.alrarix.tools.ide.systembuilder.internal.core.preferences.CorePreferences;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IDieticianFactory;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ILibraryFinder;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;

import java.io.PrintWriter;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.events.SelectionEvent;

public class AddMissing
	extends ElementListPage
{
	private static final String message =
			"The following additional libraries are required by other libraries or " +
			"binaries in the system.";
	private static final String subtext =
			"Check the libraries that you wish to add to the respective image.";
	
	public AddMissing(String pageName, OptimizationSpec spec)
	{
		super(pageName, spec);
	}

	@Override
	protected void collectObjects(IProgressMonitor monitor)
	{
		IDieticianFactory factory =
				IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);
		ILibraryFinder missing = factory.createMissingLibraryFinder(spec.getProject());
		Collection<File> toBeRemoved = ((SystemOptimizationWizard) getWizard())
				.getRemoved().values();
		// The finder gets the values of the wizard's removal map along with the system model.
		IStatus status = missing.execute(spec.getSystemModel(), toBeRemoved, monitor);
		
		// An error or worse cancels the monitor, so the list stays empty and no problems are
		// reported. Warnings still fill the list.
		if(status.getSeverity() >= IStatus.ERROR) {
			monitor.setCanceled(true);
		}
		else {
			elements.putAll(missing.getResults());
			reportProblems(missing.getUnresolvedExporters(), missing.getUnresolvedImporters());
		}
	}

	/**
	 * The base page gets its exclusions from the spec's excluded missing libraries, keyed by
	 * string.
	 */
	@Override
	protected SetMultimap<String, String> getExclusions(OptimizationSpec spec)
	{
		return spec.getExcludedMissingLibraries();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	@Override
	public void widgetSelected(SelectionEvent e) {}
	
	/**
	 * Returns the key set of the checked multimap, so each touched image appears once, however
	 * many libraries were added to it.
	 */
	Iterable<? extends Image> performFinish(IProgressMonitor monitor)
	{
		Multimap<Image, File> libsToAdd = getCheckedElements();
		SubMonitor sub = SubMonitor.convert(monitor, 
									"Adding missing libraries...",
									libsToAdd.size());

		IDieticianFactory factory =
				IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);
		// Simple mode means the auto-add preference is off: only the checked libraries themselves
		// are added.
		boolean simpleMode = !CorePreferences.isAutoAddRequiredLibraries(spec.getProject());
		
		// update the model
		for(Image image : libsToAdd.keySet()) {
			EList<Element> elements = image.getModel().getElement();
			// Every checked library is in the image before the requirements of any are found, so
			// none of them is found missing and added again.
			elements.addAll(libsToAdd.get(image));
			
			if(simpleMode) {
				sub.worked(1);
			}
			else {
				for(File next : libsToAdd.get(image)) {
					// A fresh finder is made for each library. Its results for this image are
					// appended after the checked ones, so if checked libA needs libB, the list
					// gains libA and then libB.
					ILibraryFinder.Incremental finder = factory.createIncrementalMissingLibraryFinder(spec.getProject());
					IStatus status = finder.execute(next, image, sub.newChild(1));
					// Warnings and errors are only logged. The loop goes on and still adds
					// whatever the finder returned.
					if(status.getSeverity() >= IStatus.WARNING) {
						UIPlugin.log(status);
					}
					elements.addAll(finder.getResults().get(image));
				}
			}
		}
		
		sub.done();
		return libsToAdd.keySet();
	}
	
	/**
	 * Writes nothing at all when no library is checked. Otherwise it writes one list item per
	 * image, classed by the image kind's literal. Under it comes one shlib item per checked
	 * library, as "target = source" when a target path is set, else just the source path.
	 */
	void report(PrintWriter report, IProgressMonitor monitor)
	{
		Multimap<Image, File> libsToAdd = getCheckedElements();
		
		if(!libsToAdd.isEmpty()) {
			SubMonitor sub = SubMonitor.convert(monitor, 
					"Reporting missing libraries...",
					libsToAdd.size());
			
			report.println("<h2>Additional Required Libraries</h2>");
			report.println("<p>The following shared libraries are required by other binaries " +
											"in the image filesystem and should be added to the " +
											"respective image buildfiles.</p>");
			report.println("<ul class=\"images\">");
			
			boolean simpleMode = !CorePreferences.isAutoAddRequiredLibraries(spec.getProject());
			IDieticianFactory factory =
					IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);
			
			for(Image image : libsToAdd.keySet()) {
				report.printf("<li class=\"%s\">%s%n<ul class=\"images\">%n",
								image.getKind().getLiteral(),
								image.getName());
				
				for(File next : libsToAdd.get(image)) {
					if(next.isSetTargetPath()) {
						report.printf("<li class=\"shlib\">%s = %s",
								next.getTargetPath(),
								next.getSourcePath());
					}
					else {
						report.printf("<li class=\"shlib\">%s", next.getSourcePath());
					}
					
					if(simpleMode) {
						report.println("</li>");
						sub.worked(1);
						continue;
					}
					
					// The same incremental finder as in performFinish is used, so the report lists
					// the libraries that finishing would pull in too.
					ILibraryFinder.Incremental finder = factory.createIncrementalMissingLibraryFinder(spec.getProject());
					IStatus status = finder.execute(next, image, sub.newChild(1));
					if(status.getSeverity() >= IStatus.WARNING) {
						UIPlugin.log(status);
					}
					
					// With no results the item closes at once. Otherwise a nested list is opened
					// and closed together with the item.
					if(finder.getResults().isEmpty()) {
						report.println("</li>");
						continue;
					}
					
					report.println();
					report.println("<ul>");
					
					for(File required : finder.getResults().get(image)) {
						if(required.isSetTargetPath()) {
							report.printf("<li>%s = %s</li>%n",
										required.getTargetPath(),
										required.getSourcePath());
						}
						else {
							report.printf("<li>%s</li>%n", required.getSourcePath());
						}
					}
					
					report.println("</ul></li>");
				}
				
				report.println("</ul>");
			}
			
			report.println("</ul>");
			
			sub.done();
		}
	}
	
	/**
	 * Text shown at the top of the page, with getSubtext supplying the line below it.
	 */
	@Override
	protected String getDialogMessage()
	{
		return message;
	}

	@Override
	protected String getSubtext()
	{
		return subtext;
	}
}
