/*
 * Extends the CDT error parser manager so that every external marker it generates also raises a
 * running maximum severity, which callers can read after a build through getSeverityLevel. All
 * constructors pass straight to the base class, and the maximum changes only inside
 * generateExternalMarker.
 */
package com.alrarix.tools.ide.qde.core.internal.errorparsers;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/*
 * Error parser manager that keeps track of the highest severity of the
 * markers generated during a build.
 */
public class QnxErrorParserManager extends ErrorParserManager{
    
    /**
     * Starts at zero and only grows; nothing here resets it, so one instance reports the worst
     * severity seen over its whole life.
     */
    protected int maxSeverity = 0;
    
    public QnxErrorParserManager(ACBuilder builder) {
        super(builder);
    }

    public QnxErrorParserManager(IProject project, IMarkerGenerator markerGenerator, String[] parserIDs) {
        super(project, markerGenerator, parserIDs);
    }

    public QnxErrorParserManager(IProject project, IMarkerGenerator markerGenerator) {
        super(project, markerGenerator);
    }

    public QnxErrorParserManager(IProject project, IPath workingDirectory, IMarkerGenerator markerGenerator, String[] parserIDs) {
        super(project, workingDirectory, markerGenerator, parserIDs);
    }
    
    public void generateExternalMarker(IResource file, int lineNumber, String desc, int severity, String varName, IPath externalPath) {
        ProblemMarkerInfo problemInfo = 
            new ProblemMarkerInfo(file, lineNumber, desc, severity, varName, externalPath);
        // A warning arriving after an error leaves the error value in place, since warning
        // severities are numerically lower.
        if(problemInfo.severity > maxSeverity){
            maxSeverity = problemInfo.severity;
        }
        super.generateExternalMarker(file, lineNumber, desc, severity, varName, externalPath);
    }
    
    public int getSeverityLevel(){
        return maxSeverity;
    }
}
