/*
 * Wizard page for the remove-unused optimization. collectObjects obtains an unused-library finder
 * from the service registry for the spec's project, runs it over the spec's system model and adds
 * its results to the inherited elements so the user can uncheck libraries to keep. This page's
 * exclusions are kept in the spec's unused-library multimap. performFinish deletes the checked
 * files from the model, and report writes them as an HTML list grouped by image.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IDieticianFactory;
import com.alrarix.tools.ide.systembuilder.internal.core.services.ILibraryFinder;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;

import java.io.PrintWriter;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class RemoveUnused extends ElementListPage {
    private static final String message = "The following libraries are not required by any other libraries or binaries in the system.";
    private static final String subtext = 
            "Uncheck any libraries that you wish to retain, for example " +
            "because they have run-time dependencies.";
    
    protected RemoveUnused(String pageName, OptimizationSpec spec) {
        super(pageName, spec);
    }

    protected void collectObjects(IProgressMonitor monitor) {
        IDieticianFactory factory = IServiceRegistry.INSTANCE.getService(IDieticianFactory.class);

        ILibraryFinder unused = factory.createUnusedLibraryFinder(spec.getProject());
        
        IStatus status = unused.execute(spec.getSystemModel(), Collections.emptySet(), monitor);
        
        // IStatus severities rank OK, INFO, WARNING, ERROR, CANCEL in that order, so error and
        // cancel statuses both stop the page while warnings still show the results.
        if (status.getSeverity() >= IStatus.ERROR) {
            // we could not even proceed
            monitor.setCanceled(true);
        } else {
            elements.putAll(unused.getResults());
            
            // Unresolved exporters and importers are passed on to reportProblems but do not
            // prevent the results from being shown.
            reportProblems(unused.getUnresolvedExporters(), unused.getUnresolvedImporters());
        }
    }
    
    @Override
    protected SetMultimap<String, String> getExclusions(OptimizationSpec spec) {
        return spec.getExcludedUnusedLibraries();
    }

    Iterable<? extends Image> performFinish(IProgressMonitor monitor) {
        Multimap<Image, File> libsToRemove = getCheckedElements();
        
        // One work unit per image, not per file: two images holding five libraries give a total of
        // 2.
        monitor.beginTask("Removing unused libraries...", libsToRemove.keySet().size());
        
        for (Image image : libsToRemove.keySet()) {
            for (File next : libsToRemove.get(image)) {
                // EcoreUtil.delete detaches the file from its containing image and drops
                // references to it elsewhere in the model.
                EcoreUtil.delete(next);
            }
            
            monitor.worked(1);
        }
        
        monitor.done();
        
        // The key set holds only images with at least one checked file, so it lists exactly the
        // images that were changed.
        return libsToRemove.keySet();
    }

    void report(PrintWriter report, IProgressMonitor monitor) {
        Multimap<Image, File> libsToRemove = getCheckedElements();
        
        // With nothing checked, neither the heading nor the list is written and the monitor is
        // never started.
        if (!libsToRemove.isEmpty()) {
            monitor.beginTask("Reporting unused libraries...", libsToRemove.keySet().size());
            
            report.println("<h2>Unused Libraries</h2>");
            report.println(
                    "<p>The following shared libraries are not required by any other binaries in the " +
                    "image filesystem and may be removed from the respective image buildfiles.</p>");
            
            report.println("<ul class=\"images\">");
            
            for (Image image : libsToRemove.keySet()) {
                // The image kind's literal becomes the CSS class of the item, and each image opens
                // a nested list that is closed after its files.
                report.printf("<li class=\"%s\">%s%n<ul class=\"images\">%n", image.getKind().getLiteral(), image.getName());
                
                for (File next : libsToRemove.get(image)) {
                    // A file with a target path is shown as target = source; otherwise it is shown
                    // by its source path alone.
                    if (next.isSetTargetPath()) {
                        report.printf("<li class=\"shlib\">%s = %s</li>%n", next.getTargetPath(), next.getSourcePath());
                    } else {
                        report.printf("<li class=\"shlib\">%s</li>%n", next.getSourcePath());
                    }
                }
                
                report.println("</ul></li>");
                monitor.worked(1);
            }
            
            report.println("</ul>");

            monitor.done();
        }
    }

    protected String getDialogMessage() {
        return message;
    }

    protected String getSubtext() {
        return subtext;
    }
}
