/*
 * Builds W3C DOM documents that describe code-coverage results so they can be exported as reports.
 * The public produce* methods create an empty document from the shared static builder, add a
 * "coverage-report" header root and then call createDOM, which picks a create*DOM method by the
 * element's model type. Each create*DOM method rebuilds the ancestor chain session > project >
 * folders > file > function around the selected element, so every report starts at its session,
 * and addCoverageData attaches a "coverage-data" summary at each level. The file-source and
 * function variants also read the source text and emit numbered "line" elements, and coverage
 * lines also carry their coverage value. Progress is split across nested SubProgressMonitors, and
 * CoreExceptions are mostly written in place as "coverage-exception" elements instead of stopping
 * the whole report.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageBlock;
import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalContainer;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageExternalContainer;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMBuilder {

    /**
     * Attribute keys shared by the folder, file and function elements; project elements use the
     * literal "name" instead.
     */
    private static final String NAME = "name";
    private static final String LOCATION = "location";

    /**
     * Document builder used by every produce* method to create new empty documents; it is assigned
     * once, by the static initializer below.
     */
    static DocumentBuilder builder;
    
    static {
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
    }
    
    /**
     * Produce an XML dom for the given coverage element.
     */
    public static Document produceDOM(ICoverageElement element, IProgressMonitor monitor, String user, String machine) {
        // A null monitor is replaced so that the nested create*DOM code can call beginTask, worked
        // and subTask without null checks.
        if (monitor == null)
            monitor = new NullProgressMonitor();
        
        Document document = builder.newDocument();

        // The header root is appended before the body is built, so that even when a CoreException
        // occurs the document still has a coverage-report root that holds the error element.
        Element report = createCoverageReport(document, user, machine);
        document.appendChild(report);
        
        try {
	        // A CoreException from anywhere in the element's subtree ends up here and replaces the
	        // whole body with a single coverage-exception child.
	        report.appendChild(createDOM(document, element, monitor));
        } catch (CoreException e) {
            report.appendChild(errorElement(document, e));
        }
        return document;
    }

    /**
     * Same shape as produceDOM, but the body is the file's full source listing with per-line
     * coverage, built by createFileSourceDOM.
     */
    public static Document produceFileSourceDOM(ICoverageFile file, IProgressMonitor monitor, String user, String machine) {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        
        Document document = builder.newDocument();

        Element report = createCoverageReport(document, user, machine);
        document.appendChild(report);
        
        try {
	        report.appendChild(createFileSourceDOM(document, file, monitor));
        } catch (CoreException e) {
            report.appendChild(errorElement(document, e));
        }
        return document;
    }

    /**
     * Builds a small standalone document that reports progress; it has no coverage-report header.
     */
    public static Document produceProgressDOM(String url, String task,
            String subTask, float percentage) {
        Document document = builder.newDocument();
        Element root = document.createElement("coverage-progress");
        addElement(document, root, "url", url);
        // The percentage arrives as a fraction and is scaled by 100, then formatted with at most
        // two decimals in the default locale, so 0.5 becomes "50" and 0.1234 becomes "12.34".
        addElement(document, root, "percentage", 
                MessageFormat.format("{0,number,#.##}", new Float(percentage * 100)));
        addElement(document, root, "task", task);
        addElement(document, root, "subtask", subTask);
        document.appendChild(root);
        return document;
    }

    /**
     * The error element itself becomes the document root here; this is used when no report could
     * be built at all.
     */
    public static Document produceExceptionDOM(Exception e) {
        Document document = builder.newDocument();
        document.appendChild(errorElement(document, e));
        return document;
    }

    /**
     * Only the exception message is recorded, as a text node under "message"; the exception type
     * and stack trace are left out.
     */
    protected static Element errorElement(Document doc, Exception e) {
        Element element = doc.createElement("coverage-exception");
        Element message = doc.createElement("message");
        message.appendChild(doc.createTextNode(e.getMessage()));
        element.appendChild(message);
        return element;
    }
    
    /**
     * Write the header information for the coverage report.
     */
    protected static Element createCoverageReport(Document document, String user, String machine) {
        // The user and machine attributes are left out when null or empty, while time always holds
        // the moment the report is generated, formatted with the default DateFormat instance
        // (short date and time in the default locale).
        Element root = document.createElement("coverage-report");
        if (user != null && user.length() > 0)
            root.setAttribute("user", user);
        if (machine != null && machine.length() > 0)
            root.setAttribute("machine", machine);
        root.setAttribute("time", DateFormat.getInstance().format(new Date(System.currentTimeMillis())));
        return root;
    }
    
    /**
     * Add selected model items to the coverage document.
     */
    protected static Element createDOM(Document document, ICoverageElement element, IProgressMonitor monitor) throws CoreException {
        // The checks run in a fixed order, so an element that implements more than one of these
        // interfaces is handled by the first match; any other type gives null.
        if (element instanceof ICoverageModel) 
            return createModelDOM(document, (ICoverageModel) element, monitor);
        
        if (element instanceof ICoverageSession)
            return createSessionDOM(document, (ICoverageSession) element, monitor);

        if (element instanceof ICoverageProject)
            return createProjectDOM(document, (ICoverageProject) element, monitor);

        if (element instanceof ICoverageFolder) 
            return createFolderDOM(document, (ICoverageFolder) element, monitor);

        if (element instanceof ICoverageFile) 
            return createFileDOM(document, (ICoverageFile) element, monitor);
 
        if (element instanceof ICoverageExternalFile) 
            return createExternalFileDOM(document, (ICoverageExternalFile) element, monitor);
 
        if (element instanceof ICoverageFunction) 
            return createFunctionDOM(document, (ICoverageFunction) element, monitor);
        
        return null;
    }

    /**
     * Create the DOM sub-tree for a model element.
     */
    protected static Element createModelDOM(Document document, ICoverageModel model, IProgressMonitor monitor) throws CoreException {        
        // Only session summaries are emitted here: each session element comes from
        // createSessionElement, and the method does not descend into projects.
        ICoverageSession[] session = model.getCoverageSessions();
        monitor.beginTask("Analysing Sessions... ", session.length);

        Element mElem = document.createElement("sessions");
        
        for (int i = 0; i < session.length; i++) {
            monitor.subTask(session[i].getName());
            monitor.worked(1);
            mElem.appendChild(createSessionElement(document, session[i]));
            monitor.worked(10);
        }
        
        monitor.done();
        return mElem;
    }    
    
    
    /**
     * Each project gets five units of work: one for the project summary and four for the recursive
     * folder listing.
     */
    protected static Element createSessionDOM(Document document, ICoverageSession session, IProgressMonitor monitor) throws CoreException {
        ICoverageProject[] project = session.getProjects();
        monitor.beginTask("Analysing "+ session.getName() + "... ", project.length * 5);
        Element sElem = createSessionElement(document, session);
        
        Element projects = document.createElement("projects");
        for (int i = 0; i < project.length; i++) {
            try {
                // A CoreException in one project is caught inside the loop and written as an error
                // element among the projects, so the other projects are still listed.
                Element pElem = createProjectElement(document, project[i], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                addFolderList(document, pElem, project[i], true, new SubProgressMonitor(monitor, 4, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                projects.appendChild(pElem);
            } catch (CoreException e) {
                projects.appendChild(errorElement(document, e));
            }
        }
        sElem.appendChild(projects);

        monitor.done();
        return sElem;
    }

    /**
     * Three units of work: the project summary, the folder tree and the external sources.
     */
    protected static Element createProjectDOM(Document document, ICoverageProject project, IProgressMonitor monitor) throws CoreException {        
        monitor.beginTask("Analysing "+ project.getName() + "... ", 3);
        // The project is wrapped in its session element so that the report has the same
        // session-rooted layout as a full session export.
        Element sElem = createSessionElement(document, project.getSession());
        Element pElem = createProjectElement(document, project, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        addFolderList(document, pElem, project, true, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        // The external container is optional; when it is present, its files go into a separate
        // synthetic folder after the regular folder listing.
        ICoverageExternalContainer externalContainer = project.getExternalContainer();
        if (externalContainer != null) {
            addExternalContainerContent(document, pElem, externalContainer, true,
                    new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        }
        sElem.appendChild(pElem);
        monitor.done();
        return sElem;
    }

    /**
     * The ten units are split as one for the project, eight for the folder chain and one for the
     * subtree below the folder.
     */
    protected static Element createFolderDOM(Document document, ICoverageFolder folder, IProgressMonitor monitor) throws CoreException {        
        monitor.beginTask("Analysing "+ folder.getName() + "... ", 10);
        Element sElem = createSessionElement(document, folder.getSession());
        Element pElem = createProjectElement(document, folder.getProject(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        // addCompleteFolderElements appends the folder's whole ancestor chain under the project
        // and returns the innermost folder element, and the subtree listing is added under that
        // element.
        Element fElem = addCompleteFolderElements(pElem, folder, new SubProgressMonitor(monitor, 8, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        addFolderList(document, fElem, folder, true, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        sElem.appendChild(pElem);
        monitor.done();
        return sElem;
    }

    /**
     * Ten units in all: one for the project, one for the folder path (or a direct worked(1) at the
     * project root), one for the file summary and seven for its function list.
     */
    protected static Element createFileDOM(Document document, ICoverageFile file, IProgressMonitor monitor) throws CoreException {
        monitor.beginTask("Analysing "+ file.getName() + "... ", 10);
        
        Element sElem = createSessionElement(document, file.getSession());
        Element pElem = createProjectElement(document, file.getProject(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

        // The project is appended before pElem is reassigned, so the session keeps the project as
        // its child while pElem moves down to the deepest folder.
        sElem.appendChild(pElem);
        
        if (! (file.getParent() instanceof ICoverageProject)) {
            // only add the folder path if we are not in the project root.
            pElem = addCompleteFolderElements(pElem, (ICoverageFolder)file.getParent(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        } else {
            // Reports the folder-path unit directly so that the total still adds up when no folder
            // path is built.
            monitor.worked(1);
        }

        Element fElem = createFileElement(document, file, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        addFunctionList(document, fElem, file, new SubProgressMonitor(monitor, 7, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

        // The file ends up under its deepest folder, or directly under the project when it lies at
        // the project root.
        pElem.appendChild(fElem);
        
        return sElem;
    }

    /**
     * External files are not part of the workspace folder tree, so they are placed under one
     * synthetic folder that uses the external container's default name and an empty location, the
     * same layout addExternalContainerContent produces.
     */
    protected static Element createExternalFileDOM(Document document, ICoverageExternalFile file, IProgressMonitor monitor) throws CoreException {
        monitor.beginTask("Analysing "+ file.getName() + "... ", 10);
        
        Element sElem = createSessionElement(document, file.getSession());
        Element pElem = createProjectElement(document, file.getProject(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

        sElem.appendChild(pElem);
        
        Element externalElement = document.createElement("folder");
        externalElement.setAttribute(NAME, CoverageExternalContainer.getDefaultName()); //$NON-NLS-1$
        externalElement.setAttribute(LOCATION, ""); //$NON-NLS-1$
        pElem.appendChild(externalElement);
        pElem = externalElement;

        Element fElem = createExternalFileElement(document, file, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        addFunctionList(document, fElem, file, new SubProgressMonitor(monitor, 7, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

        pElem.appendChild(fElem);

        return sElem;
    }

    protected static Element createFileSourceDOM(Document document, ICoverageFile file, IProgressMonitor monitor) throws CoreException {
        ICoverageFunction[] functions = file.getFunctions();
        // One unit of work per function, plus three for the project, the folder path and the file
        // summary.
        monitor.beginTask("Analysing "+ file.getName() + "... ", functions.length + 3);
        
        Element sElem = createSessionElement(document, file.getSession());
        Element pElem = createProjectElement(document, file.getProject(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

        sElem.appendChild(pElem);
        
        if (! (file.getParent() instanceof ICoverageProject)) {
            // only add the folder path if we are not in the project root.
            pElem = addCompleteFolderElements(pElem, (ICoverageFolder)file.getParent(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        } else {
            monitor.worked(1);
        }
        
        Element fElem = createFileElement(document, file, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        
        Element sourceCode = document.createElement("source");
        // Reading the file contents may fail with a CoreException.
        try {
            // InputStreamReader without a charset decodes the file's bytes with the platform
            // default charset.
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(file.getContents()));
            // LineNumberReader counts from 0; setting it to 1 makes getLineNumber() the 1-based
            // number of the next line to be read, which is the numbering the coverage lines are
            // compared against.
            reader.setLineNumber(1);
            // Go through the file, line for line and report coverage.
            for (int i = 0; i < functions.length; i++) {
                monitor.subTask(functions[i].getName());
                ICoverageLine[] lines = functions[i].getLines();
                for (int j = 0; j < lines.length; j++) {
                    int startLine = lines[j].getLineNumber();
                    try {
                        int lineNumber;
                        while ((lineNumber = reader.getLineNumber()) < startLine) {
                            String text = reader.readLine();
                            // readLine returns null at end of input; this is treated as an error
                            // because the coverage data points at a line past the end of the file.
                            if (text == null) throw new EOFException("Unexpected end of file");
                            Element element = addElement(document, sourceCode, "line", text);
                            element.setAttribute("lineno", Integer.toString(lineNumber)); 
                        }
                        // lineNumber still holds the value from the last loop test, which is the
                        // number of the line about to be read.
                        Element element = addElement(document, sourceCode, "line", reader.readLine());
                        element.setAttribute("lineno", Integer.toString(lineNumber)); 
                        // The coverage value is written with Float.toString, so full coverage of a
                        // line appears as "1.0".
                        element.setAttribute("covered", Float.toString(lines[j].getCoverage()));
                    } catch (IOException e) {
                        sourceCode.appendChild(errorElement(document, e));
                        // A read failure skips the rest of this function's lines, but the next
                        // function tries again with the same reader.
                        break;
                    }
                }
                monitor.worked(1);
            }
            // Write out the rest of the file.
            try {
                // Source after the last coverage line is appended as plain lines, without
                // coverage, until the reader reports that no more input is ready.
                while (reader.ready()) {
                    Element element = addElement(document, sourceCode, "line", reader.readLine());
                    element.setAttribute("lineno", Integer.toString(reader.getLineNumber())); 
                }
            } catch (IOException e) {
                sourceCode.appendChild(errorElement(document, e));
            } finally {
                try {
                    // Closing the LineNumberReader also closes the wrapped content stream.
                    reader.close();
                } catch (IOException e1) {
                }
            }

        } catch (CoreException e) {
            // A CoreException from getContents or getLines is written inside the source element
            // instead of ending the report.
            sourceCode.appendChild(errorElement(document, e));
        }

        // appendChild returns the node it appended, so this one statement puts the file under its
        // folder (or project) and the source under the file.
        pElem.appendChild(fElem).appendChild(sourceCode);

        
        return sElem;
    }
    
    protected static Element createFunctionDOM(Document document, ICoverageFunction function, IProgressMonitor monitor) throws CoreException {
        // Four units of work: project, folder path, file summary and function summary; the
        // folder-path unit is not used for external files or at the project root.
        monitor.beginTask("Analysing "+ function.getName() + "... ", 4);
        Element sElem = createSessionElement(document, function.getSession());
        Element pElem = createProjectElement(document, CoverageUtil.getProject(function), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        
        sElem.appendChild(pElem);

        Element fElem;
        LineNumberReader reader = null;
        // Whether the function belongs to an external file decides both the folder layout and how
        // its source is opened.
        ICoverageExternalFile externalFile = CoverageUtil.getExternalFile(function);
        if (externalFile != null) {
            Element externalElement = document.createElement("folder");
            externalElement.setAttribute(NAME, CoverageExternalContainer.getDefaultName()); //$NON-NLS-1$
            externalElement.setAttribute(LOCATION, ""); //$NON-NLS-1$
            pElem.appendChild(externalElement);
            pElem = externalElement;

            fElem = createExternalFileElement(document, externalFile, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
            try {
                // External sources are read from the local file system with FileReader in the
                // platform default charset; when the file is not found, the exception is logged
                // and reader stays null, so only an empty source element is produced.
                reader = new LineNumberReader(new FileReader(externalFile.getFile()));
            } catch (FileNotFoundException e) {
                CoverageCorePlugin.log(e);
            }
        } else {
            if (! (CoverageUtil.getFolder(function) instanceof ICoverageProject)) {
                // only add the folder path if we are not in the project root.
                pElem = addCompleteFolderElements(pElem, CoverageUtil.getFolder(function), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
            }

            ICoverageFile coverageFile = CoverageUtil.getFile(function);
            fElem = createFileElement(document, coverageFile, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
            // Workspace sources are read through the IFile contents; a CoreException here is not
            // caught and leaves the method.
            reader = new LineNumberReader(new InputStreamReader(((IFile) coverageFile
					.getResource()).getContents()));
        }

        pElem.appendChild(fElem);
        
        // From here on, pElem is the file element, so the function element is added under it.
        pElem = fElem;

        try {
            fElem = createFunctionElement(document, function, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        } catch (CoreException e) {
            // The reader is already open at this point, so it is closed before the exception is
            // rethrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
            throw e;
        }
        pElem.appendChild(fElem);

        Element sourceCode = document.createElement("source");
        // The source element is attached before any reading, so it is present even when no source
        // could be opened.
        fElem.appendChild(sourceCode);

        if (reader == null) {
            return sElem;
        }

        try {
            ICoverageLine[] lines = function.getLines();

            reader.setLineNumber(1);
            try {
                // position the reader at or shortly before the function start
                int startLine = function.getLineNumber() - 2;
                // A charStart of -1 selects line-wise positioning; any other value is used as a
                // character offset into the file.
                if (function.getCharStart() == -1) {
                    // line method.. read it line wise.
                    while (reader.getLineNumber() < startLine) {
                        // Stops quietly at end of file; the emitting loop below then reports the
                        // unexpected end.
                        if (reader.readLine() == null) break;
                    }
                } else {
                    // offset method.. skip to the character offset.
                    reader.skip(function.getCharStart());
                    reader.setLineNumber(function.getLineNumber());
                }
            } catch (IOException e) {
                sourceCode.appendChild(errorElement(document, e));
                return sElem;
            }

            // Same alignment as in createFileSourceDOM, except that a read error records the error
            // and ends the whole method.
            for (int j = 0; j < lines.length; j++) {
                int lineNumber;
                int startLine = lines[j].getLineNumber();
                try {
                    while ((lineNumber = reader.getLineNumber()) < startLine) {
                        String text = reader.readLine();
                        if (text == null) throw new EOFException("Unexpected end of file");
                        Element element = addElement(document, sourceCode, "line", text);
                        element.setAttribute("lineno", Integer.toString(lineNumber)); 
                    }
                    Element element = addElement(document, sourceCode, "line", reader.readLine());
                    element.setAttribute("lineno", Integer.toString(lineNumber));
                    element.setAttribute("covered", Float.toString(lines[j].getCoverage()));
                } catch (IOException e) {
                    sourceCode.appendChild(errorElement(document, e));
                    // The return runs inside the outer try, so the finally block below still
                    // closes the reader.
                    return sElem;
                }
            }
        } catch (CoreException e) {
            sourceCode.appendChild(errorElement(document, e));
        } finally {
            try {
                // reader cannot be null here, because the null case has already returned above.
                reader.close();
            } catch (IOException e1) {
            }
        }
        
        return sElem;
    }
    
    /**
     * getComment must not return null, since its length is read; an empty comment leaves the
     * comment child out, and the time attribute is the session's start time, not the report time.
     */
    protected static Element createSessionElement(Document document, ICoverageSession session) {
        Element sElem = document.createElement("session");
        sElem.setAttribute("id", session.getID());
        sElem.setAttribute("time", DateFormat.getInstance().format(new Date(session.getStartTime())));
        addElement(document, sElem, "name", session.getName());
        if (session.getComment().length() > 0)
            addElement(document, sElem, "comment", session.getComment());
        return sElem;
    }

    /**
     * Four units of work, one for each sub-monitor that addCoverageData creates; done runs in
     * finally even when a coverage query throws.
     */
    protected static Element createProjectElement(Document document, ICoverageProject project, IProgressMonitor monitor) throws CoreException {
        Element pElem;
        monitor.beginTask("Project: "+ project.getName(), 4);
        try {
            pElem = document.createElement("project");
            pElem.setAttribute("name", project.getName());
            addCoverageData(document, pElem, project, monitor);
	    } finally {
	        monitor.done();
	    }
                
        return pElem;
    }

    /**
     * Works recursively: it first builds the ancestor folders up to, but not including, the
     * project, each appended under the one before, then this folder, and returns the innermost
     * element; for folder a/b/c under project P it builds P > a > b > c and returns c.
     */
    protected static Element addCompleteFolderElements(Element parent, ICoverageFolder folder, IProgressMonitor monitor) throws CoreException {
        Element fElem;
        monitor.beginTask(folder.getName(), 4);
	    try {
            // make the entire folder path, if any of the parent is not added yet.
            if (! (folder.getParent() instanceof ICoverageProject)) {
                // Ancestors get a NullProgressMonitor, so only this folder's four coverage units
                // count, while coverage data is still computed for every level.
                parent = addCompleteFolderElements(parent, (ICoverageFolder)folder.getParent(), new NullProgressMonitor());
            }
            fElem = parent.getOwnerDocument().createElement("folder");
            fElem.setAttribute(NAME, folder.getName());
            fElem.setAttribute(LOCATION, folder.getPath().toString());
            addCoverageData(parent.getOwnerDocument(), fElem, folder, monitor);
                
            // The folder is appended only after its coverage data succeeds, so an exception leaves
            // nothing appended at this level.
            parent.appendChild(fElem);
	    } finally {
	        monitor.done();
	    }
        return fElem;
    }

    /**
     * Unlike addCompleteFolderElements, this neither builds ancestors nor appends the element; the
     * caller appends it.
     */
    protected static Element createFolderElement(Document document, ICoverageFolder folder, IProgressMonitor monitor) throws CoreException {
        Element fElem;
        monitor.beginTask(folder.getName(), 4);
	    try {
            fElem = document.createElement("folder");
            fElem.setAttribute(NAME, folder.getName());
            fElem.setAttribute(LOCATION, folder.getPath().toString());
            addCoverageData(document, fElem, folder, monitor);
	    } finally {
	        monitor.done();
	    }
        return fElem;
    }

    /**
     * The parameter type is ICoverageElement, but the code casts to ICoverageFile and
     * ICoverageData, so callers must pass a workspace coverage file.
     */
    protected static Element createFileElement(Document document, ICoverageElement file, IProgressMonitor monitor) throws CoreException {	    
        Element fElem;
        monitor.beginTask(file.getName(), 4);
	    try {
	        fElem = document.createElement("file");
	        fElem.setAttribute(NAME, file.getName());
	        fElem.setAttribute(LOCATION, ((ICoverageFile)file).getPath().toString());
	        addCoverageData(document, fElem, (ICoverageData)file, monitor);
	    } finally {
	        monitor.done();
	    }
        return fElem;
    }
    
    /**
     * Same as createFileElement, except that the location comes from the external file's full
     * path.
     */
    protected static Element createExternalFileElement(Document document, ICoverageElement file, IProgressMonitor monitor) throws CoreException {	    
        Element fElem;
        monitor.beginTask(file.getName(), 4);
	    try {
	        fElem = document.createElement("file");
	        fElem.setAttribute(NAME, file.getName());
	        fElem.setAttribute(LOCATION, ((ICoverageExternalFile)file).getFullPath().toString());
	        addCoverageData(document, fElem, (ICoverageData)file, monitor);
	    } finally {
	        monitor.done();
	    }
        return fElem;
    }
    
    protected static Element createFunctionElement(Document document, ICoverageFunction function, IProgressMonitor monitor) throws CoreException {
        Element fElem;
	    try {
	        // Only the function summary is built here; its lines are read just to size the task,
	        // and no per-line entries are emitted.
	        monitor.beginTask("Function: " + function.getName(), function.getLines().length * 5);
	        fElem = document.createElement("function");
	        fElem.setAttribute(NAME, function.getName());
	        addCoverageData(document, fElem, function, monitor);
	    } finally {
	        monitor.done();
	    }
        return fElem;
    }

    protected static Element createLineElement(Document document, String line, ICoverageLine cline, IProgressMonitor monitor) {
        Element fElem;
	    try {
	        // Builds a line entry named after the coverage line, with optional source text and a
	        // block-coverage child.
	        monitor.beginTask("Line: " + cline.getName(), 1);
	        fElem = document.createElement("line");
	        fElem.setAttribute("name", cline.getName());
	        if (line != null)
	            fElem.appendChild(addElement(document, fElem, "source", line));
	        addBlockCoverageData(document, fElem, cline);
	    } finally {
	        monitor.done();
	    }
        return fElem;
    }
    
    protected static void addExternalContainerContent(Document document, Element parent, 
            ICoverageExternalContainer externalContainer, boolean recurse, IProgressMonitor monitor) {
        ICoverageElement[] element;
        try {
            // When the children cannot be fetched, an error element is appended to parent and
            // nothing else is added, not even the synthetic folder.
            element = externalContainer.getChildren();
        } catch (CoreException e) {
            parent.appendChild(errorElement(document, e));
            return;
        }
        
        // Two units per child: one for the file summary and one for its function list, or a direct
        // worked(1) when recurse is false.
        monitor.beginTask("External sources", element.length * 2);
        Element externalElement = document.createElement("folder");
        externalElement.setAttribute(NAME, CoverageExternalContainer.getDefaultName()); //$NON-NLS-1$
        externalElement.setAttribute(LOCATION, ""); //$NON-NLS-1$
        parent.appendChild(externalElement);

        try {
            for (int i = 0; i < element.length; i++) {
                Element rElem;
                try {
                    rElem = createExternalFileElement(document, element[i], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                    if (recurse) {
                        addFunctionList(document, rElem, element[i], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                    } else {
                        monitor.worked(1);
                    }
                } catch (CoreException e) {
                    // A failing child is replaced by an error element in the same place, so its
                    // siblings are still listed.
                    rElem = errorElement(document, e);
                }
                externalElement.appendChild(rElem);
            }
        } finally {
            monitor.done();
        }
    }

    protected static void addFolderList(Document document, Element parent, ICoverageFolder folder, boolean recurse, IProgressMonitor monitor) {
        ICoverageElement[] element;
        try {
            element = folder.getChildren();
        } catch (CoreException e) {
            parent.appendChild(errorElement(document, e));
            return;
        }
        
        // Two units per child: one for its summary and one for recursing into it or listing its
        // functions.
        monitor.beginTask(folder.getName() + "/", element.length*2);
        
        try {
            for (int i = 0; i < element.length; i++) {
                Element rElem;
                if (element[i] instanceof ICoverageFolder) {
		            try {
		                rElem = createFolderElement(document, (ICoverageFolder)element[i], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		            } catch (CoreException e) {
		                rElem = errorElement(document, e);
		            }
                    if (recurse) {
                        addFolderList(document, rElem, (ICoverageFolder)element[i], true, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                    } else {
                        monitor.worked(1);
                    }
                } else if (element[i] instanceof ICoverageExternalContainer) {
                    // External containers are left out of the regular listing; createProjectDOM
                    // lists them separately through addExternalContainerContent.
                    continue;
                } else {
                    // Any child that is neither a folder nor an external container is treated as a
                    // workspace file, which the casts in createFileElement and here require.
                    try {
                        rElem = createFileElement(document, element[i], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                        if (recurse) {
                            addFunctionList(document, rElem, (ICoverageFile)element[i], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                        } else {
                            monitor.worked(1);
                        }
                    } catch (CoreException e) {
                        rElem = errorElement(document, e);
                    }
                }
	            parent.appendChild(rElem);
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Only workspace files and external files have functions; any other element leaves parent
     * untouched.
     */
    protected static void addFunctionList(Document document, Element parent, ICoverageElement file, IProgressMonitor monitor) throws CoreException {
        ICoverageFunction[] functions;
        if (file instanceof ICoverageFile) {
            functions = ((ICoverageFile)file).getFunctions();
        } else if (file instanceof ICoverageExternalFile) {
            functions = ((ICoverageExternalFile)file).getFunctions();
        } else {
            return;
        }

        monitor.beginTask(file.getName(), functions.length);
        Element functionList = document.createElement("functions");
        // A CoreException from any function leaves this method, and the partly built functions
        // element is then never appended.
        for (int j = 0; j < functions.length; j++) {
            functionList.appendChild(createFunctionElement(document, functions[j], new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)));
        }
        parent.appendChild(functionList);
        monitor.done();
    }
    
    protected static void addCoverageData(Document document, Element parent, ICoverageData data, IProgressMonitor monitor) throws CoreException {       
        monitor.subTask("[Calculating Coverage...]");
        Element coverage = document.createElement("coverage-data");
        // Each of the four coverage queries gets a one-unit sub-monitor, which is why the callers
        // begin their tasks with 4.
        int linesExe = data.getSourceLinesExecuted(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        int linesTotal = data.getSourceLines(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        int linesPartialExe = data.getSourceLinesPartial(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        
        Element lines = document.createElement("lines");
        lines.setAttribute("total", Integer.toString(linesTotal));
        lines.setAttribute("fully-executed", Integer.toString(linesExe));
        lines.setAttribute("partial-executed", Integer.toString(linesPartialExe));
        // not-executed is derived rather than queried: with 20 lines in total, 12 fully executed
        // and 3 partly executed, it is 20 - (3 + 12) = 5.
        lines.setAttribute("not-executed", Integer.toString(linesTotal - (linesPartialExe + linesExe)));
        coverage.appendChild(lines);
        
        Element code = document.createElement("code");
        float codeExe = data.getCoverageTotal(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        // A NaN total is written as "??"; otherwise the fraction is shown as a percentage with at
        // most two decimals, so 0.756 becomes "75.6".
        if (Float.isNaN(codeExe)) {
            code.setAttribute("percentage", "??");
        } else {
            code.setAttribute("percentage", MessageFormat.format("{0,number,#.##}", new Float(codeExe * 100)));
        }
        coverage.appendChild(code);

        parent.appendChild(coverage);
    }

    protected static void addBlockCoverageData(Document document, Element parent, ICoverageLine line) {
        int blocksTotal = 0;
        int blocksExe = 0;
                
        ICoverageBlock[] block = line.getBlocks();
        blocksTotal += block.length;
        for (int j = 0; j < block.length; j++) {
            if (block[j].hasBeenExecuted()) {
                blocksExe++;
            }
        }

        Element coverage = document.createElement("block-coverage");
        parent.appendChild(coverage);
    }

    /**
     * Creates a child element that holds a single text node, appends it to parent and returns it
     * so that callers can add attributes.
     */
    protected static Element addElement(Document doc, Element parent, String elemName, String elemValue) {
        Element elem = doc.createElement(elemName);
        elem.appendChild(doc.createTextNode(elemValue));
        parent.appendChild(elem);
        return elem;
    }

}
