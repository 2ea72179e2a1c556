/*
 * Builds W3C DOM documents that describe code coverage: a report for any level of the coverage
 * tree, an annotated source listing for one file, a progress snapshot, or a bare error. produceDOM
 * and produceFileSourceDOM wrap their output in a coverage-report root carrying user, machine and
 * generation time, then hand the element to a per-level create method. Those methods nest a
 * session element, a project element, optional folder elements and file or function elements, and
 * each node that is ICoverageData gets a coverage-data child with line counts and a percentage.
 * Progress is divided among SubProgressMonitor slices of the caller's monitor. A CoreException
 * raised while building is caught and written as a coverage-exception element, so a document is
 * still returned.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every method is static and writes into the Document it is given; the only shared state is the
 * builder below.
 */
public class DOMBuilder {
	//a single shared builder is used for all documents
	static DocumentBuilder builder;
	static{
		// The builder is made once when the class loads, and every produce method calls
		// newDocument on it, so all documents share this one factory configuration.
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			builder = dbfactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException ignore) {}
	}

	/**
	 * Accepts any element the createDOM dispatcher recognises. A null monitor is replaced so the
	 * create methods can call it without checks. If the subtree throws a CoreException, the root
	 * holds a coverage-exception element in place of the report body.
	 */
	public static Document produceDOM(ICoverageElement element, IProgressMonitor monitor, String user, String machine) {
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		Document doc = builder.newDocument();
		Element root = createCoverageReport(doc, user, machine);
		doc.appendChild(root);
		try {
			root.appendChild(createDOM(doc, element,monitor));
		} catch (CoreException e) {
			root.appendChild(errorElement(doc,e));
		}
		
		return doc;		
	}
	/**
	 * Same shell as produceDOM, but the body is the file's source text with per-line coverage
	 * instead of a summary tree.
	 */
	public static Document produceFileSourceDOM(ICoverageFile file,IProgressMonitor monitor, String user, String machine){
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		Document doc = builder.newDocument();
		Element root = createCoverageReport(doc,user,machine);
		doc.appendChild(root);
		try {
			root.appendChild(createFileSourceDOM(doc,file,monitor));
		} catch (CoreException e) {
			root.appendChild(errorElement(doc,e));
		}
		return doc;
	}
	
	public static Document produceProgressDOM(String url,String task,String subTask, float percentage) {
		Document doc = builder.newDocument();
		Element root = doc.createElement("coverage-progress");
		addElement(doc, root,"url",url);
		// The fraction is scaled to a percent and shown with at most two decimals, so 0.4567
		// becomes 45.67 and 0.5 becomes 50.
		addElement(doc, root,"percentage",MessageFormat.format("{0,number,#.##}",new Float[] {new Float(percentage*100)}));
		addElement(doc, root,"task",task);
		addElement(doc,root,"subtask",subTask);
		doc.appendChild(root);
		return doc;		
	}
	
	/**
	 * Here the error element is itself the document root, with no coverage-report wrapper.
	 */
	public static Document produceExceptionDOM(Exception e) {
		Document doc = builder.newDocument();
		doc.appendChild(errorElement(doc, e));
		return doc;		
	}
	
	/**
	 * Only the exception message is written; the exception type and stack trace are not.
	 */
	private static Element errorElement(Document doc, Exception e){
		Element root = doc.createElement("coverage-exception");
		Element eMsg = doc.createElement("message");
		eMsg.appendChild(doc.createTextNode(e.getMessage()));
		root.appendChild(eMsg);
		return root;
	}
	
	/**
	 * A null or empty user or machine leaves that attribute out, while the time attribute is set
	 * unconditionally from the current clock in the default DateFormat style.
	 */
	private static Element createCoverageReport(Document doc, String user, String machine){
		Element root = doc.createElement("coverage-report");
		//add user and machine information to the <coverage-report> tag
		if (user != null && user.length() > 0) {
			root.setAttribute("user",user); 
		}
		if (machine != null && machine.length() > 0) {
			root.setAttribute("machine",machine); 
		}		
		//add the time of report generation
		root.setAttribute("time", DateFormat.getInstance().format(new Date(System.currentTimeMillis())));
		return root;
	}

	/**
	 * Because projects are passed where an ICoverageFolder is expected, a project is also a
	 * folder, so the project test must stay ahead of the folder test or projects would be rendered
	 * as folders. An element matching none of the six types yields null.
	 */
	private static Element createDOM(Document doc, ICoverageElement element, IProgressMonitor monitor) throws CoreException {
		if (element instanceof ICoverageModel) {
			return createModelDOM(doc, (ICoverageModel) element,monitor);
		} else if (element instanceof ICoverageSession) {
			return createSessionDOM(doc, (ICoverageSession) element, monitor);
		}else if (element instanceof ICoverageProject) {
			return createProjectDOM(doc, (ICoverageProject) element,monitor);
		} else if (element instanceof ICoverageFolder){
			return createFolderDOM(doc, (ICoverageFolder) element,monitor);
		} else if (element instanceof ICoverageFile){
			return createFileDOM(doc, (ICoverageFile) element,monitor);
		} else if (element instanceof ICoverageFunction){
			return createFunctionDOM(doc, (ICoverageFunction) element,monitor);
		}
		return null;
	}
	
	/**
	 * At model level each session is written only as a summary element; its projects are not
	 * expanded.
	 */
	private static Element createModelDOM(Document doc, ICoverageModel model,IProgressMonitor monitor) throws CoreException{
		ICoverageSession[] session = model.getCoverageSessions();
		monitor.beginTask("Analysing Sessions... ", session.length);
		Element mElem = doc.createElement("sessions");
        for (int i = 0; i < session.length; i++) {
        	monitor.subTask(session[i].getName());
    		monitor.worked(1);
        	mElem.appendChild(createSessionElement(doc,session[i]));
    		monitor.worked(10);
        }
		monitor.done();
		return mElem;
	}
	
	private static Element createSessionDOM(Document doc, ICoverageSession session,IProgressMonitor monitor) throws CoreException{
		ICoverageProject[] project = session.getCoverageProjects();
		// Each project takes five units, one for its own element and coverage and four for its
		// folder listing, so three projects give a task of 15.
		monitor.beginTask("Analysing "+session.getName()+"... ",project.length*5);
		Element sElem = createSessionElement(doc,session);
		Element projects = doc.createElement("projects");
        for (int i = 0; i < project.length; i++) {
        	try{
        		// A failing project is replaced by an error element so the remaining projects
        		// still appear.
        		Element pElem = createProjectElement(doc, project[i],new SubProgressMonitor(monitor,1,4));
        		addFolderList(doc, pElem, project[i], true,new SubProgressMonitor(monitor,4,4));
        		projects.appendChild(pElem);
        	}catch (CoreException e){
        		projects.appendChild(errorElement(doc, e));
        	}
		}
        sElem.appendChild(projects);
		monitor.done();
		return sElem;
	}

	private static Element createProjectDOM(Document doc, ICoverageProject project,IProgressMonitor monitor) throws CoreException{
		// Two units: one for the project element, one for its folder listing. The project is
		// nested inside its session element so the report shows which session it came from.
		monitor.beginTask("Analysing "+project.getName()+"... ",2);
		Element sElem = createSessionElement(doc,project.getSession());
		Element pElem = createProjectElement(doc, project,new SubProgressMonitor(monitor,1,4));
		addFolderList(doc, pElem, project, true,new SubProgressMonitor(monitor,1,4));
		sElem.appendChild(pElem);
		monitor.done();
		return sElem;
	}
	private static Element createFolderDOM(Document doc, ICoverageFolder folder, IProgressMonitor monitor) throws CoreException {
		// Ten units, split as 1 for the project, 8 for the chain of ancestor folders and 1 for the
		// folder's contents.
		monitor.beginTask("Analysing "+folder.getName()+"... ",10);
		Element sElem = createSessionElement(doc, folder.getSession());
		Element pElem = createProjectElement(doc, folder.getProject(), new SubProgressMonitor(monitor,1,4));
		// fElem is the deepest folder element added between the project and this folder, or pElem
		// itself when none is added, and the listing is attached under it.
		Element fElem = addInformativeFolderElements(pElem, folder, new SubProgressMonitor(monitor,8,4));
		addFolderList(doc, fElem, folder, true,new SubProgressMonitor(monitor,1,4));
		sElem.appendChild(pElem);
		monitor.done();
		return sElem;
	}

	private static Element createFileDOM(Document doc, ICoverageFile file, IProgressMonitor monitor) throws CoreException {
		// Ten units: 1 for the project, 1 explicit worked, 1 for the file element and 7 for the
		// function list.
		monitor.beginTask("Analysing "+file.getName()+"... ",10);
		Element sElem = createSessionElement(doc, file.getSession());
		Element pElem = createProjectElement(doc, file.getProject(), new SubProgressMonitor(monitor,1,4));
		sElem.appendChild(pElem);
		monitor.worked(1);
		
		Element fElem = createFileElement(doc, file,new SubProgressMonitor(monitor,1,4));
		addFunctionList(doc,fElem,file,new SubProgressMonitor(monitor,7,4));
		pElem.appendChild(fElem);
		return sElem;
	}
	
	private static Element createFileSourceDOM(Document doc, ICoverageFile file,IProgressMonitor monitor) throws CoreException {
		ICoverageFunction functions[] = file.getFunctionsFromSourceFile(file.getSrcFullPath().toString());
		// The task counts 1 for the project, 1 explicit worked, 1 for the file element and 1 per
		// function found in the source file.
		monitor.beginTask("Analysing "+file.getName()+"... ",functions.length+3);
		Element sElem = createSessionElement(doc, file.getSession());
		Element pElem = createProjectElement(doc, file.getProject(),new SubProgressMonitor(monitor,1,4));
		sElem.appendChild(pElem);
		//create file element and add lines by function
		monitor.worked(1);
		
		Element fElem = createFileElement(doc, file, new SubProgressMonitor(monitor,1,4));
		Element sourceCode = doc.createElement("source");
		
		LineNumberReader f = null;
		try{
			// This first pass only counts lines; numLines later bounds the reads so readLine is
			// not called past the last line.
			f = new LineNumberReader(new FileReader(file.getSrcFullPath().toString()));
			int numLines = 0;
			while(f.readLine()!=null){
				numLines++;
			}
			f.close();
			
			f = new LineNumberReader(new FileReader(file.getSrcFullPath().toString()));
			// Reopening and numbering from 1 makes getLineNumber return the 1-based number of the
			// next line to be read, which is what the lineno attributes and the comparisons with
			// coverage line numbers use.
			f.setLineNumber(1);
			//sort the functions based on start line number
			Arrays.sort(functions, new Comparator() {
			    public int compare(Object e1, Object e2) {
		    	    return (new Integer(((ICoverageFunction)e1).getFunctionInfo().getStartLineNumber())).compareTo(
		    			new Integer(((ICoverageFunction)e2).getFunctionInfo().getStartLineNumber()));
			    }
			  });
			//add the lines of each function in turn so that the order of lines is maintained
			for(int i =0; i<functions.length; i++){
				monitor.subTask(functions[i].getName());
				ICoverageLine[] lines = functions[i].getLines();
				for(int j=0; j<lines.length;j++){
					int startLine = lines[j].getLineNumber();
					try {
						int l;
						//if the current line is less than the given line then read lines
						//up until we reach the starting line
						while((l=f.getLineNumber())<startLine && l <=numLines){
							Element element = addElement(doc,sourceCode,"line",f.readLine());
							element.setAttribute("lineno", Integer.toString(l));
						}
						// Coverage lines beyond the end of the file, where l exceeds numLines,
						// produce no element.
						if(l<=numLines){
							Element element = addElement(doc, sourceCode, "line", f.readLine());
							element.setAttribute("lineno", Integer.toString(l));
							element.setAttribute("covered", Float.toString(lines[j].getCoverage()));
						}
					} catch (IOException e) {
						sourceCode.appendChild(errorElement(doc,e));
						// After a read error the rest of this function's lines are skipped, but
						// later functions still attempt to read.
						break;
					}
				}
				monitor.worked(1);
			}
			try {
				// Lines after the last covered line are copied without coverage for as long as the
				// reader reports more input.
				while(f.ready()){
					int lineNo = f.getLineNumber();
					Element element = addElement(doc,sourceCode,"line",f.readLine());
					element.setAttribute("lineno", Integer.toString(lineNo));
				}
			} catch (IOException e) {
				sourceCode.appendChild(errorElement(doc,e));
			}finally{
				try{
					f.close();
				}catch (IOException ignore) {}
			}
		}catch(Exception e){
			// Any failure, including a missing source file, becomes an error element inside
			// source, and the file element is still attached below.
			sourceCode.appendChild(errorElement(doc,e));
		}finally{
			if(f != null){
				try{
					f.close();
				}catch (IOException ignore) {}
			}
		}
		// appendChild returns the appended file element, so source becomes a child of the file
		// element, not of the project.
		pElem.appendChild(fElem).appendChild(sourceCode);
		return sElem;
	}
	/**
	 * Writes one function's source lines, each with its coverage value, under session, project and
	 * file elements, reading the source text from disk.
	 */
	private static Element createFunctionDOM(Document doc, ICoverageFunction function, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Analysing "+function.getName()+"... ",4);
		Element sElem = createSessionElement(doc, function.getSession());
		Element pElem = createProjectElement(doc, CoverageUtil.getProject(function), new SubProgressMonitor(monitor,1,4));
		sElem.appendChild(pElem);
		//check if the function is not contained in the same source file as the coverage file
		ICoverageFile coverageFile = CoverageUtil.getFile(function);
		//get the file containing the source code
		String sourceFile;
		Element file;
		// When the coverage file's source name differs from the function's source name, the
		// function comes from another file included into it, so that file's path is read and the
		// file element is labelled as embedded.
		if(!coverageFile.getSrcFullPath().lastSegment().equals(getFunctionSrcName(function))){
			//embedded function
			sourceFile = function.getFunctionInfo().getSource();
			file = createEmbeddedFileElement(doc, function, coverageFile, new SubProgressMonitor(monitor,1,4));
		} else {
			sourceFile = coverageFile.getSrcFullPath().toString();
			file = createFileElement(doc, coverageFile,new SubProgressMonitor(monitor,1,4));					
		}
		pElem.appendChild(file);
		pElem = file;
		
		LineNumberReader in = null;
		try{
			in = new LineNumberReader(new FileReader(sourceFile));
		}catch(FileNotFoundException e){
			// A missing source file is rethrown as a CoreException carrying this plugin's
			// identifier, which produceDOM turns into an error element.
			throw new CoreException(new Status(IStatus.ERROR,CoverageUIPlugin.getUniqueIdentifier(),e.getMessage(),e));
		}
		
		Element fElem;
		try{
			fElem = createFunctionElement(doc,function,new SubProgressMonitor(monitor,1,4));
		}catch(CoreException e){
			// The reader is closed here because the finally that closes it belongs to the later
			// try block, which this path never enters.
			try {
				in.close();
			} catch (IOException ignore) {}
			throw e;
		}
		pElem.appendChild(fElem);
		Element sourceCode = doc.createElement("source");
		fElem.appendChild(sourceCode);
		try{
			ICoverageLine[] lines = function.getLines();
			// Numbering from 1 makes getLineNumber the number of the next line to read.
			in.setLineNumber(1);
			try {
				int startLine = function.getLineNumber();
				// A charStart of -1 means no offset is known, so lines are read until the start
				// line. Otherwise the reader skips charStart characters and the counter is set to
				// the start line so later comparisons use file line numbers.
				if(function.getCharStart()==-1){
					//no character offset: advance line by line to the start line
					while(in.getLineNumber() < startLine){
						if(in.readLine()==null){
							break;
						}
					}
				}else{
					in.skip(function.getCharStart());
					in.setLineNumber(startLine);
				}
			} catch (IOException e) {
				sourceCode.appendChild(errorElement(doc, e));
				// Returning here still runs the outer finally, so the reader is closed.
				return sElem;
			}
			for(int j=0; j<lines.length;j++){
				int startLine = lines[j].getLineNumber();
				try {
					int l;
					//if the current line is less than the given line then read lines
					//up until we reach the starting line
					String s;
					// End of file is detected by readLine returning null; l then stays below
					// startLine and the check after the loop stops the listing.
					while((l=in.getLineNumber())<startLine && (s=in.readLine())!=null){
						Element element = addElement(doc, sourceCode, "line", s);
						element.setAttribute("lineno", Integer.toString(l));
					}
					if(l<startLine){
						break;
					}
					Element element = addElement(doc, sourceCode, "line", in.readLine());
					element.setAttribute("lineno", Integer.toString(l));
					element.setAttribute("covered", Float.toString(lines[j].getCoverage()));
					
				} catch (IOException e) {
					sourceCode.appendChild(errorElement(doc, e));
					break;
				}
			}
		}catch (CoreException e) {
			sourceCode.appendChild(errorElement(doc, e));
		}
		finally{
			try {
				in.close();
			} catch (IOException ignore) {}
		}
		return sElem;
	}
	
	/**
	 * The id joins factory id and session id with a dot, so factory id f and session id 7 give
	 * f.7. The comment child is written only for a non-empty comment.
	 */
	private static Element createSessionElement(Document doc, ICoverageSession session) {
		Element sElem = doc.createElement("session");
		
        sElem.setAttribute("id",session.getFactoryID()+"."+session.getID());
        sElem.setAttribute("time",DateFormat.getInstance().format(new Date(session.getStartTime())));
        addElement(doc,sElem,"name",session.getName());
        if(session.getComment().length()>0){
        	addElement(doc,sElem,"comment",session.getComment());
        }
		return sElem;
	}

	/**
	 * done runs in finally, so the caller's slice is consumed even when the coverage calculation
	 * throws.
	 */
	private static Element createProjectElement(Document doc, ICoverageProject project, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Project: "+project.getName(), 4);
		try{
			Element pElem = doc.createElement("project");
			pElem.setAttribute("name",project.getName());
			pElem.setAttribute("location",project.getPathInSessionArea().toOSString());
			addCoverageData(doc,pElem,project,monitor);

			return pElem;
		}finally{
			monitor.done();
		}
	}
	
	/**
	 * Walks up from the folder toward the project and returns the element under which the folder's
	 * contents go. A folder whose parent is the project adds nothing. A folder with siblings gets
	 * its own folder element, appended after its ancestors are handled. A folder that is its
	 * parent's only child gets no element, and the walk resumes at the grandparent unless that is
	 * the project. Ancestors use NullProgressMonitor, so only the requested folder reports
	 * progress.
	 */
	private static Element addInformativeFolderElements(Element parent, ICoverageFolder folder, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(folder.getName(),1);
		try{
			if(folder.getParent() instanceof ICoverageProject){
				return parent;
			}else if(folder.getParent().getChildren().length > 1){
				parent = addInformativeFolderElements(parent, (ICoverageFolder)folder.getParent(),  new NullProgressMonitor());
				Element fElem = parent.getOwnerDocument().createElement("folder");
				fElem.setAttribute("name", folder.getName());
				fElem.setAttribute("location", folder.getPathInSessionArea().toOSString());
				addCoverageData(parent.getOwnerDocument(), fElem,folder,monitor);
				parent.appendChild(fElem);
				return fElem;
			}else{
				if(!(folder.getParent().getParent() instanceof ICoverageProject)){
					parent = addInformativeFolderElements(parent, (ICoverageFolder)folder.getParent().getParent(),  new NullProgressMonitor());
				}
				return parent;
			}
		}finally{
			monitor.done();
		}
	}
	
	/**
	 * Writes only the folder's own name, location and coverage; its children are added separately
	 * by addFolderList.
	 */
	private static Element createFolderElement(Document doc, ICoverageFolder folder,IProgressMonitor monitor) throws CoreException{
		monitor.beginTask(folder.getName(),4);
		try{
			Element fElem = doc.createElement("folder");
			fElem.setAttribute("name", folder.getName());
			fElem.setAttribute("location", folder.getPathInSessionArea().toOSString());
			addCoverageData(doc,fElem,folder,monitor);
			return fElem;
		}finally{
			monitor.done();
		}
	}
	/**
	 * The parameter is declared as ICoverageElement, but the location is read through an
	 * ICoverageFile cast, so callers must pass a file.
	 */
	private static Element createFileElement(Document doc, ICoverageElement file, IProgressMonitor monitor) throws CoreException{
		monitor.beginTask(file.getName(),4);
		try{
			Element fElem = doc.createElement("file");
			fElem.setAttribute("name", file.getName());
			fElem.setAttribute("location",((ICoverageFile)file).getPathInSessionArea().toOSString());
			addCoverageData(doc,fElem,file,monitor);
			return fElem;
		}finally{
			monitor.done();
		}
	}
	
	/**
	 * The name records both the function's own source and the containing coverage file, while
	 * location and coverage data come from the containing file.
	 */
	private static Element createEmbeddedFileElement(Document doc, ICoverageFunction function, ICoverageElement file, IProgressMonitor monitor) throws CoreException{
		monitor.beginTask(function.getName(),4);
		try{
			Element fElem = doc.createElement("file");
			fElem.setAttribute("name", function.getFunctionInfo().getSource() + " included in " + file.getName());
			fElem.setAttribute("location",((ICoverageFile)file).getPathInSessionArea().toOSString());
			addCoverageData(doc,fElem,file,monitor);
			return fElem;
		}finally{
			monitor.done();
		}
	}

	/**
	 * The task length is the number of coverage lines in the function.
	 */
	private static Element createFunctionElement(Document doc, ICoverageFunction function,IProgressMonitor monitor) throws CoreException{
		try{
			monitor.beginTask("Function: "+function.getName(),function.getLines().length);
			Element fElem = doc.createElement("function");
			fElem.setAttribute("name",function.getName());
			addCoverageData(doc,fElem,function,monitor);
			return fElem;
		}finally{
			monitor.done();
		}
	}
	
	/**
	 * Appends the folder's children to parent. A CoreException from getChildren is written as an
	 * error element and the method returns before any progress is started.
	 */
	private static void addFolderList(Document doc, Element parent, ICoverageFolder folder, boolean recurse, IProgressMonitor monitor){
		ICoverageElement element[] = null;
		try {
			element = folder.getChildren();
		} catch (CoreException e) {
			parent.appendChild(errorElement(doc,e));
			return;
		}
		// Two units per child: one for its element and one for its contents or an explicit worked
		// call.
		monitor.beginTask(folder.getName()+"/",element.length*2);
		try{
			Element rElem = null;
			for(int i = 0; i<element.length;i++){
				// A subfolder gets its own element only when it has siblings. If a folder element
				// cannot be built, the error element stands in for it and the recursion still
				// attaches that folder's contents to it.
				if(element[i] instanceof ICoverageFolder && element.length>1){
					try{
						rElem = createFolderElement(doc,(ICoverageFolder)element[i],new SubProgressMonitor(monitor,1,4));
					}catch(CoreException e){
						rElem = errorElement(doc,e);
					}
					if(recurse){
						addFolderList(doc, rElem, (ICoverageFolder) element[i], true, new SubProgressMonitor(monitor,1,4));
					}else{
						monitor.worked(1);
					}
				}else if(element[i] instanceof ICoverageFolder){
					// This branch runs only when the folder is the sole child, so its contents are
					// added straight to parent, flattening the level. rElem is still null here, so
					// nothing extra is appended below.
					addFolderList(doc, parent, (ICoverageFolder) element[i], true, new SubProgressMonitor(monitor,1,4));
				} else {
					try{
						rElem = createFileElement(doc, element[i],new SubProgressMonitor(monitor,1,4));
						monitor.worked(1);
					}catch(CoreException e){
						rElem = errorElement(doc,e);
					}
				}
				if(rElem != null){
					parent.appendChild(rElem);
				}
			}
		}finally{
			monitor.done();
		}
		
	}
	/**
	 * Anything that is not an ICoverageFile is ignored without adding a functions element.
	 */
	private static void addFunctionList(Document doc, Element parent, ICoverageElement file, IProgressMonitor monitor) throws CoreException {
		if(!(file instanceof ICoverageFile)){
			return;
		}
		ICoverageFunction[] functions = ((ICoverageFile)file).getFunctions();
		monitor.beginTask(file.getName(),functions.length);
		Element functionList = doc.createElement("functions");
		//sort the functions based on start line number
		Arrays.sort(functions, new Comparator() {
		    public int compare(Object e1, Object e2) {
		    	    return (new Integer(((ICoverageFunction)e1).getFunctionInfo().getStartLineNumber()))
		    	                    .compareTo(
		    	                    new Integer(((ICoverageFunction)e2).getFunctionInfo().getStartLineNumber()));
		    	  }
		  });
		// Unless the preference allows embedded files, only functions whose source name matches
		// the file's source name are listed.
		boolean showEmbedded = CoveragePreferencePage.showEmbeddedFilesInReport();
		for(int j=0;j<functions.length;j++){
			if (showEmbedded || (((ICoverageFile)file).getSrcFullPath().lastSegment().equals(getFunctionSrcName(functions[j])))) {
				functionList.appendChild(createFunctionElement(doc, functions[j], new SubProgressMonitor(monitor,1,4)));
			}
		}
		parent.appendChild(functionList);
		monitor.done();
	}

	/**
	 * Keeps the text after the last slash, so src/inc/util.h gives util.h; a name with no slash is
	 * returned whole, since lastIndexOf gives -1 and substring starts at 0.
	 */
	private static String getFunctionSrcName(ICoverageFunction function) {
		String functionSrcName = function.getFunctionInfo().getSource();
		return functionSrcName.substring(functionSrcName.lastIndexOf("/")+1);			
	}
	
	/**
	 * Elements that are not ICoverageData get no coverage-data child.
	 */
	private static void addCoverageData(Document doc, Element parent, ICoverageElement element, IProgressMonitor monitor) throws CoreException{
		monitor.subTask("[Calculating Coverage...]");
		if (element instanceof ICoverageData) {
			ICoverageData data = (ICoverageData) element;
            Element coverage = doc.createElement("coverage-data");
            
            ICoverageSummary summary = data.getCoverageSummary(new SubProgressMonitor(monitor,1,2));
            int linesExe = summary.getSourceLinesExecuted();
            int linesTotal = summary.getSourceLines();
            int linesPartialExe = summary.getSourceLinesPartial();
            Element lines = doc.createElement("lines");
            lines.setAttribute("total", Integer.toString(linesTotal));
            lines.setAttribute("fully-executed", Integer.toString(linesExe));
            lines.setAttribute("partial-executed", Integer.toString(linesPartialExe));
            // Example: 10 lines in total, 6 fully and 2 partly executed give 10 - (2 + 6) = 2 not
            // executed.
            lines.setAttribute("not-executed", Integer.toString(linesTotal-(linesPartialExe+linesExe)));
            coverage.appendChild(lines);

            Element code = doc.createElement("code");
            float totalCode = summary.getSourceLines();
            float totalCodeCovered =summary.getSourceLinesExecuted() + summary.getSourceLinesPartial();
            // Partly executed lines count as covered, so the example above gives (6 + 2) / 10 =
            // 0.8, written as 80.
            float percent = totalCodeCovered / totalCode;
            // With no source lines the division is 0/0, which gives NaN, and ?? is written instead
            // of a number.
            if(Float.isNaN(percent)){
            	code.setAttribute("percentage","??");
            }else{
                code.setAttribute("percentage",MessageFormat.format("{0,number,#.##}",new Float[] {new Float(percent*100)}));
            }
            coverage.appendChild(code);
            parent.appendChild(coverage);
		}
	}

	
	/**
	 * Returns the new element so callers can add attributes such as lineno and covered.
	 */
	private static Element addElement(Document doc, Element parent, String elemName, String elemValue){
		Element elem = doc.createElement(elemName);
		elem.appendChild(doc.createTextNode(elemValue));
		parent.appendChild(elem);
		return elem;
	}
	private static final String NAME = "name";
	private static final String LOCATION = "location";
}
